/*
 * Supplies a fixed set of four advertisement banners to a Gallery-style view, where each position
 * is backed by matching entries in parallel arrays: an image URL, a link URL and a link type. The
 * constructor fills in defaults that point at the server's upload/ad/ folder. Callers replace
 * these through the setters and read a tapped banner's link and type back by position. Each row's
 * image is fetched asynchronously by the shared image loader, and a bundled drawable is shown
 * while loading or on failure.
 */
package cn.mivanix.android.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.mivanix.android.R;
import cn.mivanix.android.custom.Constants;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class AdImageAdapter extends BaseAdapter
{
    private Context context;
    /**
     * Only its length is read here, and that length fixes the item count at four; img, url and
     * type must each hold at least that many entries.
     */
    private int[] bg;
    private String[] img;
    private String[] ad;
    private String[] url;
    private int[] type;
	private ImageLoader imageLoader= ImageLoader.getInstance();    
	DisplayImageOptions options ;
    public AdImageAdapter(Context context)
    {
        bg = new int[]{
                R.drawable.ad_default_1,
                R.drawable.ad_default_2,
                R.drawable.ad_default_3,
                R.drawable.ad_default_4};
        
        //广告图片文件名
        this.context = context;
		ad= new String[4];
		ad[0]="ad_default_1.png";
		ad[1]="ad_default_2.png";
		ad[2]="ad_default_3.png";
		ad[3]="ad_default_4.png";
		
		//默认广告图片地址
		img= new String[4];
		img[0]=Constants.HTTP+"upload/ad/"+"ad_default_1.png";
		img[1]=Constants.HTTP+"upload/ad/"+"ad_default_2.png";
		img[2]=Constants.HTTP+"upload/ad/"+"ad_default_3.png";
		img[3]=Constants.HTTP+"upload/ad/"+"ad_default_4.png";
		
		//链接地址
        url= new String[4];
        url[0]="http://www.school-portal.example";
        url[1]="http://www.school-portal.example";
        url[2]="http://www.school-portal.example";
        url[3]="http://www.school-portal.example";
        
        //链接类型
        type= new int[4];
        type[0]=0;
        type[1]=0;
        type[2]=0;
        type[3]=0;
        // Initializes the process-wide loader singleton with default settings each time an adapter
        // is built; this must happen before getView asks the loader to display anything.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this.context));
        
    }
    
    @Override
    public int getCount()
    {
        // Returns 4, so positions 0 to 3 index directly into img, url and type.
        return bg.length;
    }
    
    /**
     * 获取广告链接地址
     * @param index
     * @return
     */
    public String getItemUrl(int index){
    	return url[index];
    }
    
    /**
     * 设置广告链接地址
     * @param urla
     */
    public void setItemUrl(String[] urla){
    	// Copies exactly the first four entries. A shorter array throws
    	// ArrayIndexOutOfBoundsException after partly overwriting, and any extra entries are
    	// ignored; the same holds for the image and type setters.
    	url[0]=urla[0];
        url[1]=urla[1];
        url[2]=urla[2];
        url[3]=urla[3];
    }
    /**
     * 设置广告图片
     * @param imga
     */
    public void setItemImg(String[] imga){
    	img[0]=imga[0];
        img[1]=imga[1];
        img[2]=imga[2];
        img[3]=imga[3];
    }
    /**
     * 设置广告链接类型
     * @param typea
     */
    public void setItemType(int[] typea){
    	type[0]=typea[0];
        type[1]=typea[1];
        type[2]=typea[2];
        type[3]=typea[3];
    }
    
    /**
     * 获取广告链接类型
     * @param index
     * @return
     */
    public int getItemType(int index){
    	return type[index];
    }
    
    @Override
    public Object getItem(int position)
    {
        // Returns the position itself rather than banner data; callers look up a banner's link
        // through getItemUrl and getItemType.
        return position;
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
		// A new ImageView is built on every call and convertView is never reused, so each row
		// shown creates a fresh view and a new load request.
		ImageView iv_ad = new ImageView(context);
        iv_ad.setLayoutParams(new Gallery.LayoutParams(
                        Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
        iv_ad.setScaleType(ImageView.ScaleType.FIT_XY);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ad_default_2)        //图片加载期间显示的图片
		.showImageForEmptyUri(R.drawable.ad_default_2) //图片URL地址为空时显示的图片
		.showImageOnFail(R.drawable.ad_default_2)      //当加载失败时（如服务器不存在此地址404错误），显示的图片
		.cacheInMemory(true)                         //很重要，启用内存缓存
		.cacheOnDisc(true)                           //很重要，启用硬盘缓存
		.bitmapConfig(Bitmap.Config.RGB_565)         //根据对图片的质量的不同，来显示不同的色差
		.build();
        // Loads img[position] into the view. An empty URL or a failed fetch falls back to
        // ad_default_2, and memory and disk caching avoid refetching banners already seen.
        imageLoader.displayImage(img[position],iv_ad,options,null);
        return iv_ad;
        
        
    }
}

/*
 * Adapts a list of notice entries to rows of the bbt_list_item layout, each row showing the
 * entry's date, a fixed title and the entry's content. It keeps the caller's list object, so
 * additions made by the owning activity appear after notifyDataSetChanged, and refreshData swaps
 * in a different list. Row views are recycled through a ViewHolder stored in each view's tag.
 */
package cn.mivanix.android.bbt;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mivanix.android.R;
import cn.mivanix.android.tool.BbtInfo;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class BbtMsgViewAdapter extends BaseAdapter {

	private static final String TAG = BbtMsgViewAdapter.class.getSimpleName();
	
	public interface IMsgViewType
	{
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}
		
	private Context ctx;


	private List<BbtInfo> coll;

	private LayoutInflater mInflater;

	/**
	 * coll must not be null, because getCount and getView read it without a check.
	 */
	public BbtMsgViewAdapter(Context context, List<BbtInfo> coll) {
		ctx = context;
		this.coll = coll;
		mInflater = LayoutInflater.from(context);
	}
	public void refreshData(List<BbtInfo> coll){
		this.coll = coll;
		this.notifyDataSetChanged();
	}
	

	public int getCount() {
		return coll.size();
	}

	public Object getItem(int position) {
		return coll.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	
	public View getView(int position, View convertView, ViewGroup parent) {
		BbtInfo entity = coll.get(position);

		ViewHolder viewHolder = null;
		// A new row is inflated only when no recycled view is passed in; otherwise the holder
		// saved in the tag supplies the three text views without another findViewById.
		if (convertView == null) {
			
				convertView = mInflater.inflate(R.layout.bbt_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tvSendDate = (TextView) convertView.findViewById(R.id.tv_bbt_date);
				viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_bbt_title);
				viewHolder.tvContent= (TextView)convertView.findViewById(R.id.tv_bbt_content);
				convertView.setTag(viewHolder);
				
		}
		else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_stub)        //图片加载期间显示的图片
		.showImageForEmptyUri(R.drawable.ic_empty) //图片URL地址为空时显示的图片
		.showImageOnFail(R.drawable.ic_error)      //当加载失败时（如服务器不存在此地址404错误），显示的图片
		.cacheInMemory(true)                       //很重要，启用内存缓存
		.cacheOnDisc(true)                         //很重要，启用硬盘缓存
		.displayer(new RoundedBitmapDisplayer(5))  //设置图片为圆角
		.bitmapConfig(Bitmap.Config.RGB_565)       //根据对图片的质量的不同，来显示不同的色差
		.build();
				
		viewHolder.tvSendDate.setText(entity.getBbt_date());
		// Every row gets the same fixed title; only the date and content change from entry to
		// entry.
		viewHolder.tvTitle.setText("班班通");
		viewHolder.tvContent.setText(entity.getBbt_content());
		
		return convertView;
	}

	/**
	 * Caches a row's three text views; it is attached with setTag when the row is first inflated.
	 */
	static class ViewHolder {
		public TextView tvSendDate;
		public TextView tvTitle;
		public TextView tvContent;

	}

	
}

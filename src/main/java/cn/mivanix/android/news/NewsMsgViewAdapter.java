/*
 * Feeds a list view of news rows, each showing a date and up to three slots that pair a summary
 * text with a thumbnail. getView inflates the row layout only when no recycled view is passed in,
 * caches its child views in a ViewHolder kept as the view's tag, and then binds the NewsMsgEntity
 * at that position. Tapping a slot's container, image or text starts NewsWebViewActivity with that
 * slot's URL under the extra key "url". The backing list is replaced through refreshData, and
 * every count and lookup reads it directly.
 */
package cn.mivanix.android.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mivanix.android.R;
import cn.mivanix.android.debug.Debug;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * Description: 信息展示适配器
 */
public class NewsMsgViewAdapter extends BaseAdapter {
    private static final String TAG = NewsMsgViewAdapter.class.getSimpleName();

    /**
     * Held by reference, not copied; getCount, getItem, getItemViewType and getView all index into
     * it, so it must be non-null before the list view first asks for rows.
     */
    private List<NewsMsgEntity> coll;
    private Context ctx;
    private LayoutInflater mInflater;

    /**
     * Each slot is reachable both by array index, which the fill loop uses, and by numbered field,
     * which the click setup uses; both point at the same view objects.
     */
    static class ViewHolder {
        public TextView tvNewsDate;
        public TextView tvNews[];
        public TextView tvNews1;
        public TextView tvNews2;
        public TextView tvNews3;
        public RelativeLayout rlNews[];
        public RelativeLayout rlNews1;
        public RelativeLayout rlNews2;
        public RelativeLayout rlNews3;
        public ImageView ivNews[];
        public ImageView ivNews1;
        public ImageView ivNews2;
        public ImageView ivNews3;
    }
    
    /**
     * These are the values getItemViewType returns, and they stay within 0 to getViewTypeCount() -
     * 1, which the base adapter requires.
     */
    public interface IMsgViewType {
        int IMVT_COM_MSG = 0;// 收到的信息
        int IMVT_TO_MSG = 1;// 发送的信息
    }

    /**
     * After the notify, the list view asks getCount and getView again, so rows reflect the new
     * list.
     */
    public void refreshData(List<NewsMsgEntity> coll) {
        this.coll = coll;
        this.notifyDataSetChanged();
    }

    public NewsMsgViewAdapter(Context context, List<NewsMsgEntity> coll) {
        ctx = context;
        this.coll = coll;
        mInflater = LayoutInflater.from(ctx);
    }

    public int getCount() {
        return coll.size();
    }

    public Object getItem(int position) {
        return coll.get(position);
    }

    /**
     * Because the id is just the position, it does not stay with an item after refreshData
     * reorders the list.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * The entity's boolean flag picks the type: true gives 0 and false gives 1. The list view only
     * hands back convertViews of the same type, even though both types inflate the same layout.
     */
    public int getItemViewType(int position) {
        NewsMsgEntity entity = coll.get(position);

        if (entity.getMsgType()) {
            return IMsgViewType.IMVT_COM_MSG;
        } else {
            return IMsgViewType.IMVT_TO_MSG;
        }
    }

    /**
     * This must stay equal to the number of distinct values getItemViewType can return.
     */
    public int getViewTypeCount() {
        return 2;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final NewsMsgEntity entity = coll.get(position);

        ViewHolder viewHolder = null;
        // A null convertView means there is no recycled row, so the layout is inflated and its
        // children are looked up once; otherwise the holder saved on the view is reused.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.news_list_item, null);

            viewHolder = new ViewHolder();
            viewHolder.tvNews = new TextView[3];
            viewHolder.ivNews = new ImageView[3];
            viewHolder.rlNews = new RelativeLayout[3];
            
            viewHolder.tvNewsDate  = (TextView)convertView.findViewById(R.id.tv_news_date);
            viewHolder.tvNews[0] = viewHolder.tvNews1  = (TextView)convertView.findViewById(R.id.tv_news_1);
            viewHolder.tvNews[1] = viewHolder.tvNews2  = (TextView)convertView.findViewById(R.id.tv_news_2);
            viewHolder.tvNews[2] = viewHolder.tvNews3  = (TextView)convertView.findViewById(R.id.tv_news_3);
            viewHolder.ivNews[0] = viewHolder.ivNews1  = (ImageView)convertView.findViewById(R.id.iv_news_1);
            viewHolder.ivNews[1] = viewHolder.ivNews2  = (ImageView)convertView.findViewById(R.id.iv_news_2);
            viewHolder.ivNews[2] = viewHolder.ivNews3  = (ImageView)convertView.findViewById(R.id.iv_news_3);
            viewHolder.rlNews[0] = viewHolder.rlNews1  = (RelativeLayout)convertView.findViewById(R.id.rl_news_1);
            viewHolder.rlNews[1] = viewHolder.rlNews2  = (RelativeLayout)convertView.findViewById(R.id.rl_news_2);
            viewHolder.rlNews[2] = viewHolder.rlNews3  = (RelativeLayout)convertView.findViewById(R.id.rl_news_3);

            // Saving the holder on the view lets later binds of this recycled row skip the
            // findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // These options are rebuilt on every getView call. They show the stub while loading,
        // ic_empty for an empty URI and ic_error on failure. They cache in memory and on disk,
        // round the corners with radius 5, and decode as RGB_565 at 2 bytes per pixel.
        DisplayImageOptions options = new DisplayImageOptions.Builder()  
                .showStubImage(R.drawable.ic_stub)        // 设置图片下载期间显示的图片  
                .showImageForEmptyUri(R.drawable.ic_empty)  // 设置图片Uri为空或是错误的时候显示的图片  
                .showImageOnFail(R.drawable.ic_error)  // 设置图片加载或解码过程中发生错误显示的图片         
                .cacheInMemory(true)  // 设置下载的图片是否缓存在内存中  
                .cacheOnDisc(true)    // 设置下载的图片是否缓存在SD卡中
                .displayer(new RoundedBitmapDisplayer(5)) // 设置成圆角图片  
                .bitmapConfig(Bitmap.Config.RGB_565)  // 设置图片的主要配置，
                .build();                                 // 创建配置过得DisplayImageOption对象  
        
        viewHolder.tvNewsDate.setText(entity.getDate());
        // Number of slots filled. It must be between 0 and 3, because each holder array has three
        // slots. The slots past it are hidden, so a recycled row shows none of its last item's.
        int count = entity.getCount();
 
        // For example, with count 2, slots 0 and 1 get their text and start an asynchronous image
        // load, and the next loop shows containers 0 and 1 and hides container 2.
        for (int i = 0; i < count; i++) {
            viewHolder.tvNews[i].setText(entity.getSummary(i));
            NewsActivity.imageLoader.displayImage(entity.getPic(i), viewHolder.ivNews[i], options, null);
        } 
        for (int i = 0; i < 3; i++) {
            viewHolder.rlNews[i].setVisibility(i < count ? View.VISIBLE : View.GONE);
        }

        // Listeners are set again on every bind, which replaces those from the row's previous
        // item, so a recycled row opens the URL of the entity bound now. Slots hidden with GONE
        // take no taps.
        viewHolder.rlNews1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Debug.println("viewHolder.rlNews[0].setOnClickListener");

                Intent intent = new Intent();
                Bundle extras = new Bundle();
                // NewsWebViewActivity reads this key in onCreate.
                extras.putString("url", entity.getUrl(0));
                intent.putExtras(extras);
                intent.setClass(ctx, NewsWebViewActivity.class);        
                ctx.startActivity(intent);  
            }          
        });
        
        viewHolder.rlNews2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Debug.println("viewHolder.rlNews[1].setOnClickListener");
                
                Intent intent = new Intent();
                Bundle extras = new Bundle();
                extras.putString("url", entity.getUrl(1));
                intent.putExtras(extras);
                intent.setClass(ctx, NewsWebViewActivity.class);        
                ctx.startActivity(intent);  
            }          
        });
        
        viewHolder.rlNews3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Debug.println("viewHolder.rlNews[2].setOnClickListener");
                
                Intent intent = new Intent();
                Bundle extras = new Bundle();
                extras.putString("url", entity.getUrl(2));
                intent.putExtras(extras);
                intent.setClass(ctx, NewsWebViewActivity.class);        
                ctx.startActivity(intent);  
            }          
        });
        
        // Each image repeats its container's handler with the same index, so a tap on the
        // thumbnail opens the same page.
        viewHolder.ivNews1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Debug.println("viewHolder.rlNews[0].setOnClickListener");

                Intent intent = new Intent();
                Bundle extras = new Bundle();
                extras.putString("url", entity.getUrl(0));
                intent.putExtras(extras);
                intent.setClass(ctx, NewsWebViewActivity.class);        
                ctx.startActivity(intent);  
            }          
        });
        
        viewHolder.ivNews2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Debug.println("viewHolder.rlNews[1].setOnClickListener");
                
                Intent intent = new Intent();
                Bundle extras = new Bundle();
                extras.putString("url", entity.getUrl(1));
                intent.putExtras(extras);
                intent.setClass(ctx, NewsWebViewActivity.class);        
                ctx.startActivity(intent);  
            }          
        });
        
        viewHolder.ivNews3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Debug.println("viewHolder.rlNews[2].setOnClickListener");
                
                Intent intent = new Intent();
                Bundle extras = new Bundle();
                extras.putString("url", entity.getUrl(2));
                intent.putExtras(extras);
                intent.setClass(ctx, NewsWebViewActivity.class);        
                ctx.startActivity(intent);  
            }          
        });

        // Each text view also repeats its container's handler, so a tap on any part of a slot
        // opens that slot's URL.
        viewHolder.tvNews1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Debug.println("viewHolder.rlNews[0].setOnClickListener");

                Intent intent = new Intent();
                Bundle extras = new Bundle();
                extras.putString("url", entity.getUrl(0));
                intent.putExtras(extras);
                intent.setClass(ctx, NewsWebViewActivity.class);        
                ctx.startActivity(intent);  
            }          
        });
        
        viewHolder.tvNews2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Debug.println("viewHolder.rlNews[1].setOnClickListener");
                
                Intent intent = new Intent();
                Bundle extras = new Bundle();
                extras.putString("url", entity.getUrl(1));
                intent.putExtras(extras);
                intent.setClass(ctx, NewsWebViewActivity.class);        
                ctx.startActivity(intent);  
            }          
        });
        
        viewHolder.tvNews3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Debug.println("viewHolder.rlNews[2].setOnClickListener");
                
                Intent intent = new Intent();
                Bundle extras = new Bundle();
                extras.putString("url", entity.getUrl(2));
                intent.putExtras(extras);
                intent.setClass(ctx, NewsWebViewActivity.class);        
                ctx.startActivity(intent);  
            }          
        });

        // The view returned here is the one the list view may pass back later as convertView.
        return convertView;
    }
}

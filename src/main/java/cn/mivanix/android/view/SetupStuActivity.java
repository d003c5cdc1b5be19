/*
 * Shows the learner list as a grid and routes taps to edit, delete or add screens. onCreate sets
 * the layout, looks up views and the DataBaseHelper, attaches listeners, and then calls initData.
 * initData fills the static mDataArrays from the database only when it is empty, then wraps it in
 * a new StuListAdapter. A tap opens SetupStuInfoActivity with type 1 and the position, a
 * long-press opens ComDelItemActivity with type 0, and the add button opens SetupStuInfoActivity
 * or LoginActivity depending on WelcomeActivity.isLogin. The list lives in static fields, so a
 * result code of 100 only redraws the grid from it without querying the database again.
 */
package cn.mivanix.android.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.mivanix.android.R;
import cn.mivanix.android.base.BaseActivity;
import cn.mivanix.android.base.BaseApplication;
import cn.mivanix.android.custom.Constants;
import cn.mivanix.android.interfaces.IBaseActivity;
import cn.mivanix.android.sqlite.DataBaseHelper;
import cn.mivanix.android.tool.StuListItem;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明 修改学员信息
 */
public class SetupStuActivity extends BaseActivity implements IBaseActivity,
        View.OnClickListener, RatingBar.OnRatingBarChangeListener {

    private Button mBtnBack;
  
    private GridView mGridView;

	/**
	 * Static, so the entries outlive this activity instance and are shared by every instance and
	 * by any class that reaches the field.
	 */
	public static List<StuListItem> mDataArrays = new ArrayList<StuListItem>();
	/**
	 * Replaced on every initData call, so it always points at the adapter of the newest instance.
	 */
	public static StuListAdapter mStuListAdapter;
	/**
	 * True between onResume and onPause, i.e. while this screen is in the foreground.
	 */
	public static boolean oncreat = false;
	Handler handler;
	private DataBaseHelper mDataBaseHelper;
	private LinearLayout set_stu_info_layout_add_stu_btn;
	private ImageButton mBtnSend;
    
    /*列表长按监听事件*/
    private AdapterView.OnItemLongClickListener mGridViewOnItemLongLsn = new AdapterView.OnItemLongClickListener() {
 		@Override
 		public boolean onItemLongClick(AdapterView<?> parent, View view,
 				int position, long id) {
 			// The bundle carries type 0 and the grid position of the pressed entry; request code
 			// 100 brings the answer back to onActivityResult.
 			Intent intent = new Intent();
 			Bundle bundle = new Bundle();		
 			bundle.putInt("type", 0);
 			bundle.putInt("position", position);
 			intent.putExtras(bundle);
 			intent.setClass(SetupStuActivity.this, ComDelItemActivity.class);
 			startActivityForResult(intent,100);
 			
 			// Returning true consumes the long-press, so the item click listener does not also
 			// fire for the same touch.
 			return true;
 		}
     };

    //grid监听事件
     private AdapterView.OnItemClickListener  mGridViewOnItemLsn = new AdapterView.OnItemClickListener() {

 		@Override
 		public void onItemClick(AdapterView<?> arg0, View v, int position,
 				long arg3) {
 			
 			
 			// Sends type 1 with the tapped position, in contrast to the type 0 and position 0 sent
 			// by onClickAdd.
 			Intent intent = new Intent();	
 		    Bundle bundle = new Bundle();
 		    bundle.putInt("type",1);
 	     	bundle.putInt("position", position);
 	    	intent.putExtras(bundle);
 		    intent.setClass(SetupStuActivity.this, SetupStuInfoActivity.class);
 		    
 		   startActivityForResultBase(intent,100);
 		}
 		
 	};    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.set_stu_info_layout);
        // findViewById must run before setListener and initData, because those use mBtnBack,
        // mGridView and mDataBaseHelper, which stay null until it runs.
        init();
        findViewById();
        setListener();
        initData();
        // Configures the shared ImageLoader singleton with default settings on every create.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        
    }
   

    @Override
    public void init() {
    }

    public void initData(){
    	
    	// Loads only when the static list is empty, so a later visit reuses the entries already
    	// held; an empty database result leaves it empty and the next create queries again.
    	if(mDataArrays.size() == 0){
    		List<StuListItem> mStuInfoList;
    		
    		// With login info the user's id is passed; without it, -1 is passed.
    		if(BaseApplication.getLoginInfo() != null){
    			mStuInfoList = mDataBaseHelper.getStuInfoListByStuId(0, BaseApplication.getLoginInfo().getUserId());	
    		} else{
    			mStuInfoList = mDataBaseHelper.getStuInfoListByStuId(0, -1);
    		}
    		
			if(mStuInfoList != null){
	    		for(int i=0; i<mStuInfoList.size(); i++){
	    			// Each row's seven fields are copied into a fresh StuListItem rather than
	    			// adding the returned objects themselves.
	    			StuListItem item = new StuListItem();
	    			item.setId(mStuInfoList.get(i).getId());
	    			item.setName(mStuInfoList.get(i).getName());
	    			item.setHead(mStuInfoList.get(i).getHead());
	    			item.setSex(mStuInfoList.get(i).getSex());
	    			item.setAge(mStuInfoList.get(i).getAge());
	    			item.setRel(mStuInfoList.get(i).getRel());
	    			item.setTel(mStuInfoList.get(i).getTel());
	    			mDataArrays.add(item);
	    		}
    		}
    	}
		 // A new adapter wraps the same static list each time, and notifyDataSetChanged makes the
		 // grid redraw from it.
		 mStuListAdapter = new StuListAdapter(this, mDataArrays);
	     mGridView.setAdapter(mStuListAdapter);
	     mStuListAdapter.notifyDataSetChanged();

    }
    
    protected void findViewById(){
        mBtnBack = (Button) this.findViewById(R.id.set_stu_info_layout_btn_back);
        mGridView = (GridView) this.findViewById(R.id.set_stu_info_layout_stu_gridview);
        // The add control is a LinearLayout, so it shares onClick with the back button and is told
        // apart by view id.
        set_stu_info_layout_add_stu_btn=(LinearLayout) this.findViewById(R.id.set_stu_info_layout_add_stu_btn);
        
        // Created here so that initData, which runs after this method, can query it.
        mDataBaseHelper = new DataBaseHelper(this);
        
    }

    protected void setListener(){
        
        mBtnBack.setOnClickListener(this);
        mGridView.setOnItemClickListener(mGridViewOnItemLsn);
		mGridView.setOnItemLongClickListener(mGridViewOnItemLongLsn);
		set_stu_info_layout_add_stu_btn.setOnClickListener(this);
    }
    
   private void onClickAdd(){
	// isLogin is the static flag set by WelcomeActivity's server check. When it is false,
	// LoginActivity is opened with type 1 through plain startActivity, so no result returns here
	// afterwards.
	if(WelcomeActivity.isLogin){
	    Intent intent = new Intent();	
	    Bundle bundle = new Bundle();
	    bundle.putInt("type",0);
     	bundle.putInt("position", 0);
    	intent.putExtras(bundle);
	    intent.setClass(this, SetupStuInfoActivity.class);
	    startActivityForResultBase(intent,100);

	}else{
		Intent loginIntent = new Intent(SetupStuActivity.this, LoginActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type", 1);
		loginIntent.putExtras(bundle);
		startActivity(loginIntent);
	}
}
    /**
     * 获取返回请求
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
    	super.onActivityResult(requestCode, resultCode, intent);
		// Only result code 100 triggers a redraw, whatever the request code; the grid is redrawn
		// from mDataArrays as it stands, not reloaded.
		if(resultCode==100){
			mStuListAdapter.notifyDataSetChanged();
		}
    }

    @Override
    protected void onStop(){
        super.onStop();   
    }
    
    @Override
    protected void onResume() {
        super.onResume(); 
        
        MobclickAgent.onPageStart("SetupStuActivity");
        MobclickAgent.onResume(this);
        
        oncreat = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("SetupStuActivity");
        MobclickAgent.onPause(this);

        oncreat = false;
    }

    @Override
    public void refresh(Object... param) {
    }
    

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        
    }

    @Override
    public void onClick(View v){		
    	// Dispatches on view id; ids other than back and add fall through and are ignored.
    	switch (v.getId()){
            case R.id.set_stu_info_layout_btn_back:
                finish();
            	break;
            case R.id.set_stu_info_layout_add_stu_btn:
            	onClickAdd();
            	break;
        }
    }
    
	/**
	 * ImageLoader.getInstance returns a process-wide singleton, so this is the same loader
	 * WelcomeActivity holds.
	 */
	public static  ImageLoader imageLoader =ImageLoader.getInstance();
	/**
	 * Holds the list by reference, so changes made to mDataArrays show after notifyDataSetChanged
	 * without calling refreshData.
	 */
	public class StuListAdapter extends BaseAdapter{
    	private final String TAG = StuListAdapter.class.getSimpleName();
    	private List<StuListItem> coll;
    	private Context ctx;
    	private LayoutInflater mInflater;
    	
    	public StuListAdapter(Context context, List<StuListItem> coll) {
    		ctx = context;
    		this.coll = coll;
    		mInflater = LayoutInflater.from(context);
    	}

    	/**
    	 * Swaps in another list and redraws at once.
    	 */
    	public void refreshData(List<StuListItem> coll) {
    		this.coll = coll;
    		notifyDataSetChanged();
    	}

    	public int getCount() {
    		return coll.size();
    	}

    	public Object getItem(int position) {
    		return coll.get(position);
    	}

    	public long getItemId(int position) {
    		// The item id is the grid position, not the learner's stored id.
    		return position;
    	}
    	
        public int getViewTypeCount() {
            return 2;
        }

    	public View getView(int position, View convertView, ViewGroup parent) {
    		ViewHolder viewHolder = null;
    		final StuListItem item = coll.get(position);
    		// A recycled view already carries its ViewHolder in its tag, so inflating and view
    		// lookups happen only for new views.
    		if (convertView == null) {
    			convertView = mInflater.inflate(R.layout.set_stu_info_layout_gridview_item_layout,null);
    			viewHolder = new ViewHolder();
    			viewHolder.tvName = (TextView)convertView.findViewById(R.id.set_stu_info_layout_gridview_item_layout_name_text);
    			viewHolder.tvID = (TextView)convertView.findViewById(R.id.set_stu_info_layout_gridview_item_layout_id_text);
    			viewHolder.ivHead = (ImageView)convertView.findViewById(R.id.set_stu_info_layout_gridview_item_layout_head_img);
    			convertView.setTag(viewHolder);
    		} else {
    			viewHolder = (ViewHolder) convertView.getTag();
    		}

    		viewHolder.tvName.setText(item .getName());
    		// For example, an item whose id is 42 shows "ID:42".
    		viewHolder.tvID.setText("ID:"+item .getId());
    		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_stub) //设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.ic_empty)  //设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.ic_error)  //设置图片加载或解码过程中发生错误显示的图片
			.cacheInMemory(true)  //设置下载的图片是否缓存在内存中
			.cacheOnDisc(true)  //设置下载的图片是否缓存在SD卡中
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build(); //创建配置过得DisplayImageOption对象
    		// The URL is Constants.HTTP, then "upload/head/", then the item's head value; a head
    		// of "a.png" loads HTTP + "upload/head/a.png". Placeholders cover loading, an empty
    		// URI and a failed load.
    		imageLoader.displayImage(Constants.HTTP +"upload/head/"+item .getHead(), viewHolder.ivHead, options,null);
    		// Registering a listener makes the head image clickable, so a tap on the picture is
    		// taken here and does nothing instead of reaching the grid's item click.
    		viewHolder.ivHead.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                }
            });
    		
    		return convertView;
    	}

    	/**
    	 * Caches the three child views of one grid cell so getView can skip findViewById on
    	 * recycled cells.
    	 */
    	class ViewHolder {
    		public TextView tvName;
    		public TextView tvID;
    		public ImageView ivHead;


    	}

    }

}

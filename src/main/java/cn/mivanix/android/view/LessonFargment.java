/*
 * Shows the user's courses in one list under three tabs: added classes, applied lessons with their
 * coupon codes, and collected lessons. Each tab is backed by a static list that other screens also
 * use, and by a BaseAdapter that wraps that same list object. onCreateView binds the views, loads
 * each list from the local database when it is empty, and starts a repeating TaskTimer; each tick
 * launches FindStatusAsynTask while any applied lesson exists. That task sends the applied lessons
 * to the server and merges the returned videos, dropped applications and opened classes into the
 * lists and the database. The sync button runs SyncInfoAsynTask, which replaces every list with
 * the server's copy, and both tasks start ReloginAsynTask through _handler when no cookie is
 * stored or the server answers "0".
 */
package cn.mivanix.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.mivanix.android.R;
import cn.mivanix.android.base.BaseApplication;
import cn.mivanix.android.base.BaseFragment;
import cn.mivanix.android.custom.Constants;
import cn.mivanix.android.debug.Debug;
import cn.mivanix.android.interfaces.IBaseActivity;
import cn.mivanix.android.service.MainService;
import cn.mivanix.android.sqlite.DataBaseHelper;
import cn.mivanix.android.tool.AddLessonItem;
import cn.mivanix.android.tool.ApplyLessonItem;
import cn.mivanix.android.tool.ClassItem;
import cn.mivanix.android.tool.CollectLessonItem;
import cn.mivanix.android.tool.IDoTimerTaskTracker;
import cn.mivanix.android.tool.StuListItem;
import cn.mivanix.android.tool.TaskTimer;
import cn.mivanix.android.tool.TempStuStatus;
import cn.mivanix.android.tool.Util;

import com.huyi.zxing.CaptureActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the tracker of its own TaskTimer, so the timer's callbacks arrive at DoTimerTask
 * and OnDoTimerTaskHandle at the end of this class.
 */
public class LessonFargment extends BaseFragment implements IBaseActivity,IDoTimerTaskTracker {
	/**
	 * Created in findViewById, so it is null until onCreateView has run; initData and both
	 * background tasks read and write through it.
	 */
	private DataBaseHelper mDataBaseHelper;
	/**
	 * Static, so it outlives any one view and is shared with other classes. initData reloads it
	 * from the database only when it is empty, so a recreated fragment keeps the items already in
	 * memory. AddInfoAdapter wraps this exact list object, so once it is bound, changes belong on
	 * the UI thread and need notifyDataSetChanged.
	 */
	public static List<AddLessonItem> mItemArraysAdd = new ArrayList<AddLessonItem>();
	/**
	 * Only FindStatusAsynTask appends to it, once for each class that is not yet in
	 * mItemArraysAdd.
	 */
	public static List<ClassItem> mItemArraysClass = new ArrayList<ClassItem>();
	public static List<ApplyLessonItem> mItemArraysApply = new ArrayList<ApplyLessonItem>();
	public static List<CollectLessonItem> mItemArraysCollect = new ArrayList<CollectLessonItem>();
	/**
	 * Static adapters that every onCreateView replaces with new ones over the same static lists;
	 * the background tasks and click handlers reach them through these fields.
	 */
	public static AddInfoAdapter mAddInfoAdapter;
	public static ApplyInfoAdapter mApplyInfoAdapter;
	public static CollectInfoAdapter mCollectInfoAdapter;
	/**
	 * Video entries arrive in the status reply and are merged by video id, so one video never
	 * appears twice here.
	 */
	public static List<AddInfoActivity.VideoInfoItem> mItemArraysVideo = new ArrayList<AddInfoActivity.VideoInfoItem>();
	
	private Bundle mBundle;
	private ImageButton refreshBtn,syncBtn;
	private TextView hasAdd,hasApply,hasCollect;
	private ListView mListView;
	/**
	 * Static and shared across instances. It picks which adapter the list shows and which static
	 * list the item clicks index into; setTab or the bundle constructor can change it before the
	 * view exists, and initData then applies it.
	 */
	public static int tab = 0;	// 0：已添加的课程 1：已获取的优惠券 2：学员收藏的课程
	
	/**
	 * The shared loader that the three adapters use to fetch row images; onCreateView configures
	 * it.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();

	private FindStatusAsynTask mFindStatusAsynTask;
	private ReloginAsynTask mReloginAsynTask;
	private SyncInfoAsynTask mSyncInfoAsynTask;
	
	/**
	 * Static, and replaced each time onCreateView runs; onDestroyView pauses whichever timer is
	 * current.
	 */
	public static TaskTimer timerGetAddStatus = null;
	
	/**
	 * Each endpoint is Constants.HTTP followed by a path. FIND_STATUS_URL is polled by the timer
	 * task, DATA_URL is used to log in again, and SYNC_INFO_URL pulls the full account.
	 */
	private final String FIND_STATUS_URL = Constants.HTTP + "app/test/findStatus";
	private final String DATA_URL = Constants.HTTP + "app/test/regist";
	private final String SYNC_INFO_URL = Constants.HTTP + "app/test/syncInfo";
	
	/**
	 * Set on the background thread by FindStatusAsynTask whenever it merges a class, then read and
	 * reset on the UI thread in that task's onPostExecute.
	 */
	private boolean isAdd = false;
	private int resultType = -1;
	/**
	 * Collects the names of classes merged during one status poll. onPostExecute toasts each name
	 * and then empties the list.
	 */
	private List<String> currentAddClass = new ArrayList<String>();
	
	/**
	 * Leaves mBundle null and the static tab unchanged.
	 */
	public LessonFargment() {
	}
	
	/**
	 * Hands the application, activity and context to BaseFragment and keeps the context; tab keeps
	 * whatever value it already had.
	 */
	public LessonFargment(BaseApplication application, Activity activity,
			Context context)  {
		super(application, activity, context);
		mContext = context;
	}
	
	/**
	 * The bundle must be non-null because its "tab" value is read at once and overwrites the
	 * static tab for every instance. A bundle without that key gives 0, the added-classes tab.
	 */
	public LessonFargment(BaseApplication application, Activity activity,
			Context context, Bundle bundle)  {
		super(application, activity, context);
		mBundle = bundle;
		mContext = context;
		tab = mBundle.getInt("tab");
	}

	@Override
	public void init() {
		
	}
	@Override
	public void refresh(Object... param) {
		
	}
	public static String[] msgDate = { "新目标8级英语下册","考研复试","司法考试VIP班","PHP基础学习","财务必修课","公务员考试"};

	public static String[] msgMsg = { "新东方", "新东方","中华考试培训机构","新发展","腾飞培训","航博公考"};

	/**
	 * The order matters. findViewById creates the views and the database helper, setListener needs
	 * those views, and initData needs both the views and the helper. The image loader is set up
	 * before the list lays out its rows, and the timer starts last, once the lists and adapters it
	 * works on exist.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = inflater.getContext();
		MobclickAgent.onError(mContext);
		
		// Inflated without attaching to the container, because the framework attaches the returned
		// view itself.
		mView = inflater.inflate(R.layout.lesson_fragment_layout, container, false);
		
		MainService.addFragment(this);
		MainService.addActivity((Activity)mContext);
		
		findViewById();
		setListener();
		initData();
		
		// Uses the default configuration. Every adapter's getView calls displayImage on this
		// loader, so it has to be ready before the first row is drawn.
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		
		// Each call builds a new timer with this fragment as tracker, and the static field drops
		// the old one. The period is set to 25 * 1000 = 25000 before the timer is stopped and
		// started again.
		timerGetAddStatus = new TaskTimer(this);
		timerGetAddStatus.setPeriod(25 * 1000);
		if(timerGetAddStatus != null){
			timerGetAddStatus.stopTimer();
			timerGetAddStatus.startTimer();
		}
		
		return mView;
	}
	
	/**
	 * Only stores the index; no view changes until initData runs or a tab label is clicked.
	 */
	public static void setTab(int index)
	{
		tab = index;
	}
	
	/**
	 * Resolves the header buttons, the three tab labels and the list from the inflated view. It
	 * also creates the database helper that initData and the tasks depend on, so it must run
	 * before either.
	 */
	protected void findViewById() {
		refreshBtn = (ImageButton)findViewById(R.id.lesson_fragment_layout_refresh_btn);
		hasAdd = (TextView)findViewById(R.id.lesson_fragment_layout_has_add_btn);
		hasApply = (TextView)findViewById(R.id.lesson_fragment_layout_has_apply_btn);
		hasCollect = (TextView)findViewById(R.id.lesson_fragment_layout_has_collect_btn);
		mListView = (ListView)findViewById(R.id.lesson_fragment_layout_listview);
		mDataBaseHelper = new DataBaseHelper(mContext);
		syncBtn = (ImageButton)findViewById(R.id.lesson_fragment_layout_sync_btn);
	}
	
	/**
	 * Binds every click, item-click and long-click handler. The views must already be resolved, or
	 * these calls would hit null fields.
	 */
	protected void setListener() {
		refreshBtn.setOnClickListener(refreshBtnLsn);
		hasAdd.setOnClickListener(hasAddLsn);
		hasApply.setOnClickListener(hasApplyLsn);
		hasCollect.setOnClickListener(hasCollectLsn);
		mListView.setOnItemClickListener(mListViewOnItemLsn);
		mListView.setOnItemLongClickListener(mListViewOnItemLongLsn);
		syncBtn.setOnClickListener(syncBtnLsn);
	}
	
	/**
	 * For each category (added, applied, collected), the database is read only when the static
	 * list is empty, so items already in memory win over stored rows. Rows are filtered by the
	 * logged-in user's id, or by -1 when nobody is logged in. Each row is copied field by field
	 * into a new item, the adapter is rebuilt over the static list, and the tab switch at the end
	 * picks the adapter to show.
	 */
	private void initData()
	{
		if (mItemArraysAdd.size()==0)
		{
			List<AddLessonItem> mAddLessonItemList;
			// The user id comes from the login info when it exists; otherwise -1 is passed as the
			// owner filter.
			if(BaseApplication.getLoginInfo() != null)
				mAddLessonItemList = mDataBaseHelper.getAddLessonListByClassId(0, BaseApplication.getLoginInfo().getUserId());
			else
				mAddLessonItemList = mDataBaseHelper.getAddLessonListByClassId(0, -1);
			
			// A null result from the helper leaves the list empty instead of throwing.
			if(mAddLessonItemList != null)
			{
				// A new AddLessonItem is built from each stored row and filled with its values one
				// by one before it joins the shared list.
				for (int i = 0; i < mAddLessonItemList.size(); i++)
				{
					AddLessonItem item=new AddLessonItem();
					item.setStuname(mAddLessonItemList.get(i).getStuname());
					item.setClassId(mAddLessonItemList.get(i).getClassId());
					item.setClassname(mAddLessonItemList.get(i).getClassname());
					item.setLessonId(mAddLessonItemList.get(i).getLessonId());
					item.setLessonname(mAddLessonItemList.get(i).getLessonname());
					item.setOrgid(mAddLessonItemList.get(i).getOrgid());
					item.setOrgname(mAddLessonItemList.get(i).getOrgname());
					item.setTeacherid(mAddLessonItemList.get(i).getTeacherid());
					item.setTeachername(mAddLessonItemList.get(i).getTeachername());
					item.setTeachertel(mAddLessonItemList.get(i).getTeachertel());
					item.setTeacherhead(mAddLessonItemList.get(i).getTeacherhead());
					item.setManagername(mAddLessonItemList.get(i).getManagername());
					item.setManagertel(mAddLessonItemList.get(i).getManagertel());
					item.setContactname(mAddLessonItemList.get(i).getContactname());
					item.setStarttime(mAddLessonItemList.get(i).getStarttime());
					item.setEndtime(mAddLessonItemList.get(i).getEndtime());
					item.setHeadname(mAddLessonItemList.get(i).getHeadname());
					item.setUserId(mAddLessonItemList.get(i).getUserId());
					mItemArraysAdd.add(item);
				}
			}
		}
		
		// Bound at once so the list has an adapter even when tab holds a value the switch below
		// does not handle.
		mAddInfoAdapter=new AddInfoAdapter(mContext, mItemArraysAdd);
		mListView.setAdapter(mAddInfoAdapter);
		

		// Same load-if-empty rule as above, for applications and their coupon data.
		if (mItemArraysApply.size()==0)
		{
			List<ApplyLessonItem> mApplyLessonItemList;
			if(BaseApplication.getLoginInfo() != null)
				mApplyLessonItemList = mDataBaseHelper.getApplyLessonListByLessonId(0, BaseApplication.getLoginInfo().getUserId());
			else
				mApplyLessonItemList = mDataBaseHelper.getApplyLessonListByLessonId(0, -1);
			
			if(mApplyLessonItemList != null)
			{
				for (int i = 0; i < mApplyLessonItemList.size(); i++)
				{
					ApplyLessonItem item=new ApplyLessonItem();
					
					item.setStudentid(mApplyLessonItemList.get(i).getStudentid());
					item.setLessonid(mApplyLessonItemList.get(i).getLessonid());
					item.setLessonname(mApplyLessonItemList.get(i).getLessonname());
					item.setOrgname(mApplyLessonItemList.get(i).getOrgname());
					item.setStuname(mApplyLessonItemList.get(i).getStuname());
					item.setContactname(mApplyLessonItemList.get(i).getContactname());
					item.setApplytime(mApplyLessonItemList.get(i).getApplytime());
					item.setEndtime(mApplyLessonItemList.get(i).getEndtime());
					item.setAddress(mApplyLessonItemList.get(i).getAddress());
					item.setTeachername(mApplyLessonItemList.get(i).getTeachername());
					item.setTel(mApplyLessonItemList.get(i).getTel());
					item.setType(mApplyLessonItemList.get(i).getType());
					item.setFree(mApplyLessonItemList.get(i).getFree());
					item.setHeadname(mApplyLessonItemList.get(i).getHeadname());
					item.setUserid(mApplyLessonItemList.get(i).getUserid());
					item.setMoney(mApplyLessonItemList.get(i).getMoney());
					item.setPrice(mApplyLessonItemList.get(i).getPrice());
					item.setPay(mApplyLessonItemList.get(i).getPay());
					mItemArraysApply.add(item);
				}
			}
		}
		
		// Built over the shared list but not bound; only tab 1 or the applied-tab click shows it.
		mApplyInfoAdapter=new ApplyInfoAdapter(mContext, mItemArraysApply);
		
		// Same load-if-empty rule, for collected lessons, which keep only id, name, image,
		// organisation and owner.
		if (mItemArraysCollect.size()==0)
		{
			List<CollectLessonItem> mCollectLessonItemList;
			if(BaseApplication.getLoginInfo() != null)
				mCollectLessonItemList = mDataBaseHelper.getCollectLessonListByLessonId(0, BaseApplication.getLoginInfo().getUserId());
			else
				mCollectLessonItemList = mDataBaseHelper.getCollectLessonListByLessonId(0, -1);
			
			if(mCollectLessonItemList != null)
			{
				for (int i = 0; i < mCollectLessonItemList.size(); i++)
				{
					CollectLessonItem item=new CollectLessonItem();
					item.setLessonId(mCollectLessonItemList.get(i).getLessonId());
					item.setLessonname(mCollectLessonItemList.get(i).getLessonname());
					item.setLessonHead(mCollectLessonItemList.get(i).getLessonHead());
					item.setOrgname(mCollectLessonItemList.get(i).getOrgname());
					item.setUserId(mCollectLessonItemList.get(i).getUserId());
					mItemArraysCollect.add(item);
				}
			}
		}
		
		mCollectInfoAdapter=new CollectInfoAdapter(mContext, mItemArraysCollect);
		
		
		// The selected tab's label gets one background color and the other two share a second
		// color, the same scheme the three tab click handlers use. Values other than 0, 1 and 2
		// leave the added-classes adapter bound.
		switch (tab) {
		case 0:
			hasAdd.setBackgroundColor(Color.parseColor("#1abb9a"));
			hasApply.setBackgroundColor(Color.parseColor("#c0c4cd"));
			hasCollect.setBackgroundColor(Color.parseColor("#c0c4cd"));
			mListView.setAdapter(mAddInfoAdapter);
			break;
		case 1:
			hasAdd.setBackgroundColor(Color.parseColor("#c0c4cd"));
			hasApply.setBackgroundColor(Color.parseColor("#1abb9a"));
			hasCollect.setBackgroundColor(Color.parseColor("#c0c4cd"));
			mListView.setAdapter(mApplyInfoAdapter);
			break;
		case 2:
			hasAdd.setBackgroundColor(Color.parseColor("#c0c4cd"));
			hasApply.setBackgroundColor(Color.parseColor("#c0c4cd"));
			hasCollect.setBackgroundColor(Color.parseColor("#1abb9a"));
			mListView.setAdapter(mCollectInfoAdapter);
			break;
		default:
			break;
		}
	}
	/**
	 * A holder of four strings. It is a non-static inner class, so creating one needs a
	 * LessonFargment instance, and its date setter is spelled setdate while the getter is getDate.
	 */
	public class AddInfoItem 
	{
		private String head;
		private String name;
		private String msg;
		private String date;
		
		public void setHead(String head)
		{
			this.head = head;
		}
		
		public String getHead()
		{
			return head;
		}
		
		public void setName(String name)
		{
			this.name = name;
		}
		
		public String getName()
		{
			return name;
		}
		
		public void setMsg(String msg)
		{
			this.msg = msg;
		}
		
		public String getMsg()
		{
			return msg;
		}
		
		public void setdate(String date)
		{
			this.date = date;
		}
		
		public String getDate()
		{
			return date;
		}
	}
	
	/**
	 * A static nested holder with the same fields plus an id and a free string; its date setter is
	 * likewise spelled setdate.
	 */
	public static class ApplyInfoItem 
	{
		private String id;
		private String head;
		private String free;
		private String name;
		private String msg;
		private String date;
		
		public void setId(String id)
		{
			this.id = id;
		}
		
		public String getId()
		{
			return id;
		}
		
		public void setHead(String head)
		{
			this.head = head;
		}
		
		public String getHead()
		{
			return head;
		}
		
		public void setFree(String free)
		{
			this.free = free;
		}
		
		public String getFree()
		{
			return free;
		}
		
		public void setName(String name)
		{
			this.name = name;
		}
		
		public String getName()
		{
			return name;
		}
		
		public void setMsg(String msg)
		{
			this.msg = msg;
		}
		
		public String getMsg()
		{
			return msg;
		}
		
		public void setdate(String date)
		{
			this.date = date;
		}
		
		public String getDate()
		{
			return date;
		}
	}
	
	/**
	 * A static nested holder of four strings with the same setdate spelling.
	 */
	public static class CollectInfoItem 
	{
		private String head;
		private String name;
		private String msg;
		private String date;
		
		public void setHead(String head)
		{
			this.head = head;
		}
		
		public String getHead()
		{
			return head;
		}
		
		public void setName(String name)
		{
			this.name = name;
		}
		
		public String getName()
		{
			return name;
		}
		
		public void setMsg(String msg)
		{
			this.msg = msg;
		}
		
		public String getMsg()
		{
			return msg;
		}
		
		public void setdate(String date)
		{
			this.date = date;
		}
		
		public String getDate()
		{
			return date;
		}
	}
	
	/**
	 * Shows the added classes. It holds the list by reference, so the shared static list and this
	 * adapter always see the same items, and getItemId returns the row position.
	 */
	public class AddInfoAdapter extends BaseAdapter 
	{
		private List<AddLessonItem> coll;
		private Context ctx;
		private LayoutInflater mInflater;

		public AddInfoAdapter(Context context, List<AddLessonItem> coll)
		{
			ctx = context;
			this.coll = coll;
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Swaps the wrapped list for the one passed in and redraws; from then on the adapter shows
		 * that list, not the one it was built with.
		 */
		public void refreshData(List<AddLessonItem> coll) {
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
			return position;
		}

		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * The first call for a recycled slot inflates the row and keeps its child views in a
		 * ViewHolder tag. Later calls reuse that tag, so findViewById runs only once per row view
		 * while scrolling.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			AddLessonItem item;
			item = coll.get(position);

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.lesson_details_has_add_item_layout, null);
				viewHolder = new ViewHolder();
				viewHolder.tvStuName = (TextView) convertView.findViewById(R.id.lesson_details_item_has_add_item_layout_stu_name);
				viewHolder.tvOrgName = (TextView) convertView.findViewById(R.id.lesson_details_item_has_add_item_layout_organization_name);
				viewHolder.tvLessonName = (TextView) convertView.findViewById(R.id.lesson_details_item_has_add_item_layout_lesson_name);
				viewHolder.ivHead = (ImageView) convertView.findViewById(R.id.lesson_details_item_has_add_item_layout_img);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Rebinds every field on each call, because a recycled row still shows the previous
			// item's values.
			viewHolder.tvStuName.setText(item.getStuname());
			viewHolder.tvOrgName.setText(item.getOrgname());
			viewHolder.tvLessonName.setText(item.getLessonname());
			
			// The options are rebuilt on every call and give stub, empty and error images, memory
			// and disk caching, and corners rounded with radius 5.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.ic_stub) // 设置图片下载期间显示的图片
					.showImageForEmptyUri(R.drawable.ic_empty) // 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.ic_error) // 设置图片加载或解码过程中发生错误显示的图片
					.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
					.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
					.displayer(new RoundedBitmapDisplayer(5)) // 设置成圆角图片
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build(); // 创建配置过得DisplayImageOption对象

			// The URL is Constants.HTTP plus "upload/head/" plus the item's head name. For example
			// "a.png" gives Constants.HTTP + "upload/head/a.png", and a null name is concatenated
			// as the text "null".
			imageLoader.displayImage(Constants.HTTP + "upload/head/" + item.getHeadname(), viewHolder.ivHead, options);

			return convertView;
		}

		class ViewHolder {
			public TextView tvOrgName;
			public TextView tvLessonName;
			public TextView tvStuName;
			public ImageView ivHead;
		}
	}
	
	/**
	 * Shows the applied lessons, using the same reference, position-id and view-holder pattern as
	 * AddInfoAdapter, plus a coupon label.
	 */
	public class ApplyInfoAdapter extends BaseAdapter 
	{  
		private List<ApplyLessonItem> coll;
		private Context ctx;  
		private LayoutInflater mInflater;  

		public ApplyInfoAdapter(Context context, List<ApplyLessonItem> coll) 
		{  
			ctx = context;  
			this.coll = coll;
			mInflater = LayoutInflater.from(context);  
		}  

		public void refreshData(List<ApplyLessonItem> coll) 
		{  
			this.coll = coll;  
			notifyDataSetChanged();  
		}  
		
		public int getCount() 
		{  
			return coll.size();  
		}  
		
		public Object getItem(int position) 
		{  
			return coll.get(position);  
		}  
		
		public long getItemId(int position) 
		{  
			return position;  
		}  
		
		public int getViewTypeCount() 
		{  
			return 2;  
		}  
		
		/**
		 * Inflates the apply row layout once per recycled view and stores its five child views,
		 * the coupon label among them, in the tag.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) 
		{  
			ViewHolder viewHolder = null;   
			ApplyLessonItem item;
			item = coll.get(position);

			if (convertView == null) 
			{  
				convertView = mInflater.inflate(R.layout.lesson_details_has_apply_item_layout, null);  
				viewHolder = new ViewHolder();  
				viewHolder.tvStuName = (TextView) convertView.findViewById(R.id.lesson_details_item_has_apply_item_layout_stu_name);
				viewHolder.tvOrgName = (TextView) convertView.findViewById(R.id.lesson_details_item_has_apply_item_layout_organization_name);
				viewHolder.tvLessonName = (TextView) convertView.findViewById(R.id.lesson_details_item_has_apply_item_layout_lesson_name);
				viewHolder.tvFree = (TextView) convertView.findViewById(R.id.lesson_details_item_has_apply_item_layout_coupon_num);
				viewHolder.ivHead = (ImageView) convertView.findViewById(R.id.lesson_details_item_has_apply_item_layout_img);
				convertView.setTag(viewHolder);  
			} 
			else 
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Both the student name and the free value are shown after a fixed label. A free value
			// of "X" shows as the coupon label followed by X.
			viewHolder.tvStuName.setText("学员 ：" + item.getStuname());
			viewHolder.tvOrgName.setText(item.getOrgname());
			viewHolder.tvLessonName.setText(item.getLessonname());
			viewHolder.tvFree.setText("优惠码：" + item.getFree());
			
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_stub) // 设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.ic_empty) // 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.ic_error) // 设置图片加载或解码过程中发生错误显示的图片
			.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
			.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
			.displayer(new RoundedBitmapDisplayer(5)) // 设置成圆角图片
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build(); // 创建配置过得DisplayImageOption对象

			// The row image URL comes from the item's head name under "upload/head/", in the same
			// way as AddInfoAdapter.
			imageLoader.displayImage(Constants.HTTP + "upload/head/" + item.getHeadname(), viewHolder.ivHead, options);

			return convertView;
		}

		class ViewHolder 
		{  
			public TextView tvOrgName;
			public TextView tvLessonName;
			public TextView tvStuName;
			public TextView tvFree;
			public ImageView ivHead;
		} 
	}
	
	/**
	 * Shows the collected lessons and reuses the added-class row layout and its view ids.
	 */
	public class CollectInfoAdapter extends BaseAdapter 
	{
		private List<CollectLessonItem> coll;
		private Context ctx;
		private LayoutInflater mInflater;

		public CollectInfoAdapter(Context context, List<CollectLessonItem> coll) 
		{
			ctx = context;
			this.coll = coll;
			mInflater = LayoutInflater.from(context);
		}

		public void refreshData(List<CollectLessonItem> coll) 
		{
			this.coll = coll;
			notifyDataSetChanged();
		}

		public int getCount() 
		{
			return coll.size();
		}

		public Object getItem(int position) 
		{
			return coll.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public int getViewTypeCount() 
		{
			return 2;
		}

		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			ViewHolder viewHolder = null;
			CollectLessonItem item;
			item = coll.get(position);
			if (convertView == null) 
			{
				// The row comes from the added-class layout, so the same ids are looked up; the
				// name field is hidden further down.
				convertView = mInflater.inflate(R.layout.lesson_details_has_add_item_layout, null);
				viewHolder = new ViewHolder();
				viewHolder.tvStuName = (TextView) convertView.findViewById(R.id.lesson_details_item_has_add_item_layout_stu_name);
				viewHolder.tvOrgName = (TextView) convertView.findViewById(R.id.lesson_details_item_has_add_item_layout_organization_name);
				viewHolder.tvLessonName = (TextView) convertView.findViewById(R.id.lesson_details_item_has_add_item_layout_lesson_name);
				viewHolder.ivHead = (ImageView) convertView.findViewById(R.id.lesson_details_item_has_add_item_layout_img);
				convertView.setTag(viewHolder);
			} 
			else 
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Collected lessons have no student, so the name field is hidden. INVISIBLE still
			// keeps its space in the row.
			viewHolder.tvStuName.setVisibility(View.INVISIBLE);
			viewHolder.tvOrgName.setText(item.getOrgname());
			viewHolder.tvLessonName.setText(item.getLessonname());
			
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_stub) // 设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.ic_empty) // 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.ic_error) // 设置图片加载或解码过程中发生错误显示的图片
			.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
			.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
			.displayer(new RoundedBitmapDisplayer(5)) // 设置成圆角图片
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build(); // 创建配置过得DisplayImageOption对象

			// The image name comes from the lesson's own head field instead of a person's.
			imageLoader.displayImage(Constants.HTTP + "upload/head/" + item.getLessonHead(), viewHolder.ivHead, options);

			return convertView;
		}

		class ViewHolder
		{
			public TextView tvOrgName;
			public TextView tvLessonName;
			public TextView tvStuName;
			public ImageView ivHead;
		}
	}
	/**
	 * Opens the scanner activity with request code 0. The result comes back to onActivityResult,
	 * which only passes it to the superclass.
	 */
	private View.OnClickListener refreshBtnLsn=new View.OnClickListener() {
		public void onClick(View v) {
			Intent openCameraIntent = new Intent(mContext,CaptureActivity.class);
			startActivityForResult(openCameraIntent, 0);
		}
	};
	
	/**
	 * When logged in, a new sync task runs each time, because an AsyncTask can execute only once.
	 * Otherwise the login screen opens with type 1.
	 */
	private View.OnClickListener syncBtnLsn = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			if(WelcomeActivity.isLogin)
			{
				mSyncInfoAsynTask = new SyncInfoAsynTask();
				mSyncInfoAsynTask.execute();
			}
			else
			{
				Intent intent = new Intent(mContext, LoginActivity.class);
				Bundle bundle = new Bundle();
		    	bundle.putInt("type", 1);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	};

	/**
	 * Selects the added-classes tab: it stores index 0 so item clicks read mItemArraysAdd,
	 * recolors the labels and rebinds the list.
	 */
	private View.OnClickListener hasAddLsn=new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			tab = 0;
			hasAdd.setBackgroundColor(Color.parseColor("#1abb9a"));
			hasApply.setBackgroundColor(Color.parseColor("#c0c4cd"));
			hasCollect.setBackgroundColor(Color.parseColor("#c0c4cd"));
			mListView.setAdapter(mAddInfoAdapter);
		}
	};
	
	/**
	 * Selects the applied-lessons tab: index 1, so clicks read mItemArraysApply.
	 */
	private View.OnClickListener hasApplyLsn=new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			tab = 1;
			hasAdd.setBackgroundColor(Color.parseColor("#c0c4cd"));
			hasApply.setBackgroundColor(Color.parseColor("#1abb9a"));
			hasCollect.setBackgroundColor(Color.parseColor("#c0c4cd"));
			mListView.setAdapter(mApplyInfoAdapter);
		}
	};
	
	/**
	 * Selects the collected-lessons tab: index 2, so clicks read mItemArraysCollect.
	 */
	private View.OnClickListener hasCollectLsn=new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			tab = 2;
			hasAdd.setBackgroundColor(Color.parseColor("#c0c4cd"));
			hasApply.setBackgroundColor(Color.parseColor("#c0c4cd"));
			hasCollect.setBackgroundColor(Color.parseColor("#1abb9a"));
			mListView.setAdapter(mCollectInfoAdapter);
		}
	};

	/**
	 * A long press opens ComDelItemActivity with request code 100, the row position and a type
	 * that depends on the tab. The type is 3 for added, 2 for applied and 1 for collected. Without
	 * a login it opens the login screen with type 1 instead.
	 */
	private AdapterView.OnItemLongClickListener mListViewOnItemLongLsn = new AdapterView.OnItemLongClickListener() 
	{
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
			int position, long arg3)
		{
			Intent intent  = null;
			Bundle bundle;
			switch (tab) 
			{
			case 0:
				if(WelcomeActivity.isLogin)
				{
					intent = new Intent();
			    	bundle = new Bundle();
					bundle.putInt("type", 3);
					bundle.putInt("position", position);
					intent.putExtras(bundle);
					intent.setClass(mContext, ComDelItemActivity.class);
					startActivityForResult(intent, 100);
				}
				else
				{
					intent = new Intent(mContext, LoginActivity.class);
					bundle = new Bundle();
			    	bundle.putInt("type", 1);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				break;
			case 1:
				if(WelcomeActivity.isLogin)
				{
					intent = new Intent();
			    	bundle = new Bundle();
					bundle.putInt("type", 2);
					bundle.putInt("position", position);
					intent.putExtras(bundle);
					intent.setClass(mContext, ComDelItemActivity.class);
					startActivityForResult(intent, 100);
				}
				else
				{
					intent = new Intent(mContext, LoginActivity.class);
					bundle = new Bundle();
			    	bundle.putInt("type", 1);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				break;
			case 2:
				if(WelcomeActivity.isLogin)
				{
					intent = new Intent();
			    	bundle = new Bundle();
					bundle.putInt("type", 1);
					bundle.putInt("position", position);
					intent.putExtras(bundle);
					intent.setClass(mContext, ComDelItemActivity.class);
					startActivityForResult(intent, 100);
				}
				else
				{
					intent = new Intent(mContext, LoginActivity.class);
					bundle = new Bundle();
			    	bundle.putInt("type", 1);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
			// Returning true consumes the long press, so the normal item click does not follow it.
			return true;
		}
	};
	
	/**
	 * The position indexes the static list of the current tab. Those are the same lists the shown
	 * adapter wraps, as long as the adapter for the tab is the one bound.
	 */
	private AdapterView.OnItemClickListener mListViewOnItemLsn=new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
			Bundle bundle;
			Intent contectIntent;
			switch (tab) {
			case 0:
				bundle = new Bundle();
				AddLessonItem item = mItemArraysAdd.get(position);
				bundle.putInt("lessonId", item.getLessonId());
				bundle.putString("lessonname", item.getLessonname());
				bundle.putString("orgname", item.getOrgname());
				bundle.putString("stuname", item.getStuname());
				bundle.putString("contactname", item.getContactname());
				bundle.putString("starttime", item.getStarttime());
				bundle.putString("endtime", item.getEndtime());
				bundle.putString("classname", item.getClassname());
				bundle.putString("teachertel", item.getTeachertel());
				bundle.putString("teachername", item.getTeachername());
				bundle.putString("managertel", item.getManagertel());
				bundle.putString("managername", item.getManagername());
				bundle.putInt("classId", item.getClassId());
				// The base class's startActivity(Class, Bundle) opens the class details with the
				// item's lesson, class, teacher and manager fields.
				startActivity(AddInfoActivity.class, bundle);
				break;
			case 1:
				bundle = new Bundle();
				// Opens the application details with its coupon, payment, price and student id.
				ApplyLessonItem addItem = mItemArraysApply.get(position);
				bundle.putInt("lessonId", addItem.getLessonid());
				bundle.putString("lessonname", addItem.getLessonname());
				bundle.putString("orgname", addItem.getOrgname());
				bundle.putString("stuname", addItem.getStuname());
				bundle.putString("contactname", addItem.getContactname());
				bundle.putString("applytime", addItem.getApplytime());
				bundle.putString("endtime", addItem.getEndtime());
				bundle.putString("free", addItem.getFree());
				bundle.putString("address", addItem.getAddress());
				bundle.putString("tel", addItem.getTel());
				bundle.putString("teachername", addItem.getTeachername());
				bundle.putString("money", addItem.getMoney());
				bundle.putString("price", addItem.getPrice());
				bundle.putInt("pay", addItem.getPay());
				bundle.putInt("studentid", addItem.getStudentid());
				startActivity(ApplyInfoActivity.class, bundle);
				break;
			case 2:
				bundle = new Bundle();
				// The orgId extra is the lesson's status followed by "&collect". It is
				// "apply&collect" when the lesson is also applied, "add&collect" when it is only
				// added, and "&collect" otherwise. The web screen opens with request code 100.
				String lessonStatus = checkLessonStatus(mItemArraysCollect.get(position).getLessonId());
				bundle.putString("orgId", lessonStatus + "&collect");
				bundle.putInt("lessonId", mItemArraysCollect.get(position).getLessonId());
				bundle.putInt("orgType", 1);
				contectIntent = new Intent(mContext, LessonWebActivity.class);
				contectIntent.putExtras(bundle);
				startActivityForResultBase(contectIntent, 100);
				break;
			}
		}
	};
	
	/**
	 * When the sliding menu is showing, the host activity is finished; otherwise the menu is
	 * opened.
	 */
	public void onBackClick()
	{
		if(isMenuShow())
		{
			((Activity)mContext).finish();
		}
		else
		{
			showSlidingMenu();
		}
	}
	
	public void onMenuClick()
	{
		
	}
	
	/**
	 * Applied lessons are checked before added ones, so a lesson in both lists gives "apply". The
	 * first match ends the search, and an id in neither list gives the empty string.
	 */
	private String checkLessonStatus(int lessonId)
	{
		for(int i=0; i < mItemArraysApply.size(); i++)
		{
			if(mItemArraysApply.get(i).getLessonid() == lessonId)
				return "apply";
		}
		
		for(int i=0; i < mItemArraysAdd.size(); i++)
		{
			if(mItemArraysAdd.get(i).getLessonId() == lessonId)
				return "add";
		}
		
		return "";
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Returns 1 when a cookie is stored. Otherwise it returns 0 and sends message 0 to _handler,
	 * which starts a relogin on the handler's thread. The background tasks call it first and stop
	 * when it returns 0.
	 */
	public int isCookieNull()
	{
		int isLogin = 0;
		if(Util.getPreference("cookie") == null)
		{
			Message msg = new Message();
			msg.what = 0;
			Bundle bundle = new Bundle();
			bundle.putString("typeid", "111111");
			msg.setData(bundle);
			_handler.sendMessage(msg);
		}
		else
			isLogin = 1;
		
		return isLogin;
	}
	
	/**
	 * Builds "name=value;" for every cookie the client received whose name and value are both
	 * non-empty, and stores the result as the "cookie" preference. Cookies A=1 and B=2 give
	 * "A=1;B=2;", and a cookie with an empty value is skipped. The tasks send this preference back
	 * as their Cookie header.
	 */
	private void getCookie(DefaultHttpClient httpClient) 
	{
		List<Cookie> cookies = httpClient.getCookieStore().getCookies();
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < cookies.size(); i++)
		{
			Cookie cookie = cookies.get(i);
			String cookieName = cookie.getName();
			String cookieValue = cookie.getValue();
			if (!TextUtils.isEmpty(cookieName) && !TextUtils.isEmpty(cookieValue)) 
			{
			    sb.append(cookieName + "=");
			    sb.append(cookieValue + ";");
			}
		}
		
		Util.savePreference("cookie", sb.toString());
	}
	
	/**
	 * Created as a field, so it runs on the looper of the thread that built the fragment; the
	 * background tasks use it to reach that thread. Only what == 0 does anything, by starting a
	 * relogin, and the 1 that ReloginAsynTask sends falls to default.
	 */
	public Handler _handler=new Handler()
	{
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			msg.getData().getString("typeid");
			switch (msg.what) 
			{
			case 0:
				mReloginAsynTask = new ReloginAsynTask();
				mReloginAsynTask.execute();
				break;
			
			default:
				break;
			}
		}
	};
	
	/**
	 * Logs in again from the saved username and password and, on HTTP 200, replaces the stored
	 * cookie with the new session's cookies. The failed request that led here is not retried; the
	 * next poll or sync uses the new cookie.
	 */
	class ReloginAsynTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... arg0) {
			try 
			{				
				HttpParams parms;
				parms = new BasicHttpParams();
				parms.setParameter("charset", "UTF-8");
				// Both the connection and the socket read give up after 8000 ms. A timeout throws
				// into the catch below, so no cookie is saved.
				HttpConnectionParams.setConnectionTimeout(parms, 8000);
				HttpConnectionParams.setSoTimeout(parms, 8000);
				DefaultHttpClient httpclient = new DefaultHttpClient(parms);
				HttpPost httppost = new HttpPost(DATA_URL);
				JSONObject obj  = new JSONObject();
				obj.put("username", Util.getPreference("username"));
				obj.put("password", Util.getPreference("password"));
				
				JSONArray arr = new JSONArray();
				// The tag is the current year and month as six digits in yyyyMM form, from a
				// calendar built with the China locale. It is sent as the only entry of the "tags"
				// array.
				CharSequence currentDateTime1= DateFormat.format("yyyyMM", Calendar.getInstance(Locale.CHINA));
				arr.put(currentDateTime1);
				obj.put("tags", arr);
				
				List<NameValuePair> params1 = new ArrayList<NameValuePair>();
				//用户注册_信息注册
				params1.add(new BasicNameValuePair("registerinfo",obj.toString())); 
				httppost.setEntity(new UrlEncodedFormEntity(params1, "UTF-8"));								
				HttpResponse response = null;
				response=httpclient.execute(httppost); 
				StatusLine status = response.getStatusLine();
				int code = status.getStatusCode();  
	 			// Cookies are saved only on status 200; any other status is dropped without a
	 			// message, and the old cookie preference stays.
	 			if(code == 200)
	 			{
	 				getCookie(httpclient);
					Message msg = new Message();
					msg.what = 1;
					Bundle bundle = new Bundle();
					bundle.putString("typeid", "111111");
					msg.setData(bundle);
					_handler.sendMessage(msg);
	 			}
			} 
			catch (Exception e) 
			{
	    		e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{

		}
	}
	
	/**
	 * Polls the server for the state of every applied lesson. It merges the reply into the static
	 * lists and the database, then announces newly opened classes in onPostExecute.
	 */
	class FindStatusAsynTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... arg0) 
		{
			// Without a cookie the poll ends here, and isCookieNull has already queued a relogin,
			// so the next timer tick can try again.
			if(isCookieNull() == 0)
				return null;
			 
			try 
			{				
				HttpParams parms = new BasicHttpParams();
				parms.setParameter("charset", "UTF-8");
				HttpConnectionParams.setConnectionTimeout(parms, 8000);
				HttpConnectionParams.setSoTimeout(parms, 8000);
				HttpClient httpclient = new DefaultHttpClient(parms);
				HttpPost httppost = new HttpPost(FIND_STATUS_URL);
				httppost.setHeader("Cookie", Util.getPreference("cookie"));
				
				// The body lists one {studentid, lessonid} pair for each applied item, inside
				// {"type":"0","data":[...]}, sent as the findStatus form field. No applied items
				// gives an empty data array, but the timer only starts the task when the list is
				// non-empty.
				JSONArray jsonArray = new JSONArray();
				JSONObject obj;
				for(int i = 0; i < mItemArraysApply.size(); i++)
				{
					obj = new JSONObject();
					obj.put("studentid", mItemArraysApply.get(i).getStudentid());
					obj.put("lessonid", mItemArraysApply.get(i).getLessonid());
					jsonArray.put(obj);
				}
				
				JSONObject jsonObject  = new JSONObject();
				jsonObject.put("type", "0");
				jsonObject.put("data", jsonArray);
				
				List<NameValuePair> params1 = new ArrayList<NameValuePair>();
				params1.add(new BasicNameValuePair("findStatus",jsonObject.toString())); 
				httppost.setEntity(new UrlEncodedFormEntity(params1, "UTF-8"));								
				HttpResponse response = null;
				String strResult;
				JSONObject jsonOb;
				response=httpclient.execute(httppost); 
	 			StatusLine status = response.getStatusLine();
	 			int code = status.getStatusCode();
				if (code == 200) 
				{
					// The body is trimmed before comparing, so "0" with surrounding whitespace
					// still counts as the session-expired answer that triggers a relogin.
					strResult = EntityUtils.toString(response.getEntity()).trim();
					Log.i("LessonFargment", "strResult = " + strResult);
					if("0".equals(strResult))
					{
						Message msg = new Message();
						msg.what = 0;
						Bundle bundle = new Bundle();
						bundle.putString("typeid", "111111");
						msg.setData(bundle);
						_handler.sendMessage(msg);
					}
					else
					{
						jsonOb = new JSONObject(strResult);
						List<TempStuStatus> mTempStuStatus = new ArrayList<TempStuStatus>();
						try 
						{
							// The value is discarded, but a reply without "type" throws here and
							// skips all three arrays.
							jsonOb.getInt("type");
							// The arrays are handled in order: video, data, classes. A missing
							// array or field throws into the catch and stops the work there, and
							// changes from the arrays before it stay in place.
							JSONArray jsonVideoArray = jsonOb.getJSONArray("video");
							if(jsonVideoArray.length() > 0)
							{
								for(int i = 0; i < jsonVideoArray.length(); i++)
								{
									JSONObject Obj = jsonVideoArray.getJSONObject(i);
									
									int videoid = Obj.getInt("videoid");
									int lessonid = Obj.getInt("lessonid");
									String thumb = Obj.getString("thumb");
									String icon = Obj.getString("icon");
									String videoUrl = Obj.getString("videoUrl");
									String title = Obj.getString("title");
									String descr = Obj.getString("descr");
									
									AddInfoActivity.VideoInfoItem item = new AddInfoActivity.VideoInfoItem();
									item.setId(videoid);
									item.setLessonid(lessonid);
									item.setImg(thumb);
									item.setIcon(icon);
									item.setUrl(videoUrl);
									item.setTitle(title);
									item.setDesc(descr);

									// Merges by video id. An existing entry is overwritten in
									// place; only an id that is not yet in the list is appended,
									// so repeated polls never duplicate a video.
									boolean bIsFindVideo = false;
									for(int k = 0; k < mItemArraysVideo.size(); k++)
									{
										AddInfoActivity.VideoInfoItem mItem = mItemArraysVideo.get(k);
										if(mItem.getId() == videoid)
										{
											mItem.setId(videoid);
											mItem.setLessonid(lessonid);
											mItem.setImg(thumb);
											mItem.setIcon(icon);
											mItem.setUrl(videoUrl);
											mItem.setTitle(title);
											mItem.setDesc(descr);
											bIsFindVideo = true;
											break;
										}
									}
									
									if(!bIsFindVideo)
										mItemArraysVideo.add(item);
								}
							}
								
							// Each entry is the server's status for one student and lesson pair,
							// kept in a local TempStuStatus list.
							JSONArray jsonDataArray = jsonOb.getJSONArray("data");
							if(jsonDataArray.length() > 0)
							{
								for(int i = 0; i < jsonDataArray.length(); i++)
								{
									JSONObject Obj = jsonDataArray.getJSONObject(i);
									int studentid = Obj.getInt("studentid");
									int lessonid = Obj.getInt("lessonid");
									int classid = Obj.getInt("classid");
									int stuCode = Obj.getInt("code");
									String contactname = Obj.getString("contactname");
									String stuname = Obj.getString("stuname");
									String headname = Obj.getString("headname");
									TempStuStatus tss = new TempStuStatus();
									tss.setCode(stuCode);
									tss.setStudentid(studentid);
									tss.setLessonid(lessonid);
									tss.setClassid(classid);
									tss.setContactname(contactname);
									tss.setStuname(stuname);
									tss.setHeadname(headname);
									mTempStuStatus.add(tss);
									
									// Code 0 deletes the application. Every other code is only
									// recorded in the local list.
									switch(stuCode)
									{
									case 0:
										// The database row is removed on this background thread
										// right away, while the list change is posted to the UI
										// thread.
										mDataBaseHelper.clearApplyLessonListByStuIdAndLessonId(studentid, lessonid);
										// the list is bound to the shown adapter: it changes on the UI thread
										_handler.post(new Runnable()
										{
											public void run()
											{
												for(int k = 0; k < mItemArraysApply.size(); k++)
												{
													if(mItemArraysApply.get(k).getLessonid() == lessonid
														&& mItemArraysApply.get(k).getStudentid() == studentid)
													{
														// Decrementing k after removing keeps the loop on
														// the element that shifted into that slot. For
														// example, with two matches at indexes 0 and 1,
														// removing at 0 moves the second match to 0, k
														// returns to 0, and that match is removed too.
														mItemArraysApply.remove(k--);
													}
												}
												mApplyInfoAdapter.notifyDataSetChanged();
											}
										});
										// This continues the loop over data entries, skipping the
										// switch's break.
										continue;
									default:
										break;
											
									}				
								}
							}
							
							// Each returned class either updates the added item with the same
							// class id or becomes a new added item. Either way it is written to
							// the database, its name is queued for a toast, and isAdd is set.
							JSONArray jsonRetArray = jsonOb.getJSONArray("classes");
							if(jsonRetArray.length() > 0)
							{
								for(int i = 0; i < jsonRetArray.length(); i++)
								{
									JSONObject Obj = jsonRetArray.getJSONObject(i);
									String lessonname = Obj.getString("lessonname");
									String orgname = Obj.getString("orgname");
									String endtime = Obj.getString("endtime");
									String starttime = Obj.getString("starttime");
									String classname = Obj.getString("classname");
									String teachertel = Obj.getString("teachertel");
									String teachername = Obj.getString("teachername");
									String managername = Obj.getString("managername");
									String managertel = Obj.getString("managertel");
									int lessonid = Obj.getInt("lessonid");
									int classid = Obj.getInt("classid");
									String classhead = Obj.getString("classhead");
									int orgid = Obj.getInt("orgid");
									int teacherid = Obj.getInt("teacherid");
									String teacherhead = Obj.getString("teacherhead");
									
									boolean bIsFindClass = false;
									// Matching is by class id only, and the first matching item is
									// the one updated.
									for(int k = 0; k < mItemArraysAdd.size(); k++)
									{
										AddLessonItem mItem = mItemArraysAdd.get(k);
										if(mItem.getClassId() == classid)
										{
											mItem.setLessonname(lessonname);
											mItem.setOrgname(orgname);
											mItem.setEndtime(endtime);
											mItem.setStarttime(starttime);
											mItem.setClassname(classname);
											mItem.setTeachertel(teachertel);
											mItem.setTeachername(teachername);
											mItem.setManagername(managername);
											mItem.setManagertel(managertel);
											mItem.setLessonId(lessonid);
											mItem.setClassId(classid);
											mItem.setHeadname(classhead);
											mItem.setOrgid(orgid);
											mItem.setTeacherid(teacherid);
											mItem.setTeacherhead(teacherhead);
											
											ClassItem item = new ClassItem();
											item.SetClassId(classid);
											item.SetClassName(classname);
											item.SetTeacherId(teacherid);
											item.SetTeacherName(teachername);
											item.SetTeacherTel(teachertel);
											item.SetTeacherHead(teacherhead);
											int userId = 0;
											String userName = "";
											String userHead = "";
											JSONArray jsonArrayClass;
											JSONObject classObj;
											// The users array is required. Each user joins the
											// ClassItem and is stored in the database under this
											// class id.
											jsonArrayClass = Obj.getJSONArray("users");
											if(jsonArrayClass.length() > 0) 
											{
												for(int j = 0; j < jsonArrayClass.length(); j++)
												{
													classObj = jsonArrayClass.getJSONObject(j);
													userId = classObj.getInt("userid");
													userName = classObj.getString("nickname");
													userHead = classObj.getString("head");
													item.AddClassUser(userId, userName, userHead);
													mDataBaseHelper.addClassUser(classid, userId, userName, userHead);
												}
											}
											
											int stuId = 0;
											String stuName = "";
											String contactName = "";
											String newStuName = "";
											// The stus array is required, but an empty one leaves
											// the item's earlier student names and contact
											// unchanged.
											JSONArray jsonArrayStu = Obj.getJSONArray("stus");
											if(jsonArrayStu.length() > 0) {
												// stus lists all of them again: the names are rebuilt, not appended twice
												mItem.setStuname(null);
												for(int j = 0; j < jsonArrayStu.length(); j++)
												{
													JSONObject stuObj = jsonArrayStu.getJSONObject(j);
													stuId = stuObj.getInt("studentid");
													stuName = stuObj.getString("stuname");
													contactName = stuObj.getString("contactname");
													// Names are joined with commas in reply order, so
													// students A and B give "A,B". The contact name ends
													// as that of the last student in the array.
													newStuName = mItem.getStuname();
													if(newStuName == null)
														mItem.setStuname(stuName);
													else
														mItem.setStuname(newStuName + "," + stuName);
													mItem.setContactname(contactName);
													item.AddClassStu(stuId, stuName, contactName);
													mDataBaseHelper.addClassStu(classid, stuId, stuName, contactName);
												}
											}
											
											// The merged item is written back under the logged-in
											// user's id, or -1 when there is no login info.
											mDataBaseHelper.addAddLesson(mItem.getStuname(), mItem.getLessonId(),
												mItem.getLessonname(), mItem.getOrgid(), mItem.getOrgname(),
												mItem.getContactname(), mItem.getStarttime(), mItem.getEndtime(),
												mItem.getClassId(), mItem.getClassname(), mItem.getTeacherid(), 
												mItem.getTeachername(), mItem.getTeachertel(), mItem.getTeacherhead(),
												mItem.getManagername(), mItem.getManagertel(), mItem.getHeadname(),
												BaseApplication.getLoginInfo() != null ? BaseApplication.getLoginInfo().getUserId() : -1);
											isAdd = true;
											
											currentAddClass.add(classname);
											
											bIsFindClass = true;
											break;
										}
									}
									
									// No added item has this class id, so a new one is built from
									// the same fields and from the users and stus arrays.
									if(!bIsFindClass)
									{
										AddLessonItem addItem = new AddLessonItem();
										addItem.setLessonname(lessonname);
										addItem.setOrgname(orgname);
										addItem.setEndtime(endtime);
										addItem.setStarttime(starttime);
										addItem.setClassname(classname);
										addItem.setTeachertel(teachertel);
										addItem.setTeachername(teachername);
										addItem.setManagername(managername);
										addItem.setManagertel(managertel);
										addItem.setLessonId(lessonid);
										addItem.setClassId(classid);
										addItem.setHeadname(classhead);
										addItem.setOrgid(orgid);
										addItem.setTeacherid(teacherid);
										addItem.setTeacherhead(teacherhead);
										
										ClassItem item = new ClassItem();
										item.SetClassId(classid);
										item.SetClassName(classname);
										item.SetTeacherId(teacherid);
										item.SetTeacherName(teachername);
										item.SetTeacherTel(teachertel);
										item.SetTeacherHead(teacherhead);
										int userId = 0;
										String userName = "";
										String userHead = "";
										JSONArray jsonArrayClass;
										JSONObject classObj;
										jsonArrayClass = Obj.getJSONArray("users");
										if(jsonArrayClass.length() > 0) 
										{
											for(int j = 0; j < jsonArrayClass.length(); j++)
											{
												classObj = jsonArrayClass.getJSONObject(j);
												userId = classObj.getInt("userid");
												userName = classObj.getString("nickname");
												userHead = classObj.getString("head");
												item.AddClassUser(userId, userName, userHead);
												mDataBaseHelper.addClassUser(classid, userId, userName, userHead);
											}
										}
										
										int stuId = 0;
										String stuName = "";
										String contactName = "";
										String newStuName = "";
										JSONArray jsonArrayStu = Obj.getJSONArray("stus");
										if(jsonArrayStu.length() > 0) {
											// Builds the comma-separated student names from null
											// upward, so the first name is stored alone and each
											// later one is appended after a comma.
											for(int j = 0; j < jsonArrayStu.length(); j++)
											{
												JSONObject stuObj = jsonArrayStu.getJSONObject(j);
												stuId = stuObj.getInt("studentid");
												stuName = stuObj.getString("stuname");
												contactName = stuObj.getString("contactname");
												newStuName = addItem.getStuname();
												if(newStuName == null)
													addItem.setStuname(stuName);
												else
													addItem.setStuname(newStuName + "," + stuName);
												addItem.setContactname(contactName);
												item.AddClassStu(stuId, stuName, contactName);
												mDataBaseHelper.addClassStu(classid, stuId, stuName, contactName);
											}
										}
										
										// the list is bound to the shown adapter: it changes on the UI thread
										_handler.post(new Runnable()
										{
											public void run()
											{
												// The lambda-style capture works because addItem is
												// never reassigned after it is built.
												mItemArraysAdd.add(addItem);
												mAddInfoAdapter.notifyDataSetChanged();
											}
										});
										// No adapter in this class wraps mItemArraysClass, so it
										// is appended directly on the background thread.
										mItemArraysClass.add(item);
										
										mDataBaseHelper.addAddLesson(addItem.getStuname(), addItem.getLessonId(),
											addItem.getLessonname(), addItem.getOrgid(), addItem.getOrgname(),
											addItem.getContactname(), addItem.getStarttime(), addItem.getEndtime(),
											addItem.getClassId(), addItem.getClassname(), addItem.getTeacherid(), 
											addItem.getTeachername(), addItem.getTeachertel(), addItem.getTeacherhead(),
											addItem.getManagername(), addItem.getManagertel(), addItem.getHeadname(),
											BaseApplication.getLoginInfo() != null ? BaseApplication.getLoginInfo().getUserId() : -1);
										isAdd = true;
										
										currentAddClass.add(classname);
									}
								}
							}
						} 
						catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
	  		}
			return null;
		}

		/**
		 * Runs on the UI thread once the poll has finished. When any class was merged, it switches
		 * to the added-classes tab, refreshes both adapters, and toasts each merged class name and
		 * then a points message.
		 */
		@Override
		protected void onPostExecute(Void result) 
		{
			if(isAdd)
			{
				isAdd = false;
				// Resetting tab to 0 matters as well as the colors, because item clicks read the
				// list named by tab.
				tab = 0;
				hasAdd.setBackgroundColor(Color.parseColor("#1abb9a"));
				hasApply.setBackgroundColor(Color.parseColor("#c0c4cd"));
				hasCollect.setBackgroundColor(Color.parseColor("#c0c4cd"));
				mListView.setAdapter(mAddInfoAdapter);
				mAddInfoAdapter.notifyDataSetChanged();
				mApplyInfoAdapter.notifyDataSetChanged();
				// One toast is queued for each merged class name, followed by the points toast, so
				// several classes give several messages in a row.
				for(int i=0; i < currentAddClass.size(); i++)
					Toast.makeText(mContext, currentAddClass.get(i) + "已经开班", Toast.LENGTH_SHORT).show();
				// only announce each newly opened class once
				currentAddClass.clear();
				Toast.makeText(mContext, "通过成功开办您已经获得400积分", Toast.LENGTH_SHORT).show();
				return;
			}
			
			switch (resultType) 
			{
			default:
				break;
			}
		}
	}
	
	/**
	 * Replaces the account's data with the server's full copy. The database is rewritten during
	 * the background work, while the shared in-memory lists change only in onPostExecute and only
	 * when every part parsed.
	 */
	class SyncInfoAsynTask extends AsyncTask<Void, Void, Void> 
	{
		// the new contents, handed to the lists (bound to the shown adapters) on the UI thread
		private List<StuListItem> stus = new ArrayList<StuListItem>();
		private List<CollectLessonItem> collects = new ArrayList<CollectLessonItem>();
		private List<ApplyLessonItem> applies = new ArrayList<ApplyLessonItem>();
		private List<AddLessonItem> adds = new ArrayList<AddLessonItem>();
		/**
		 * Becomes true only after every section of the reply has been handled; onPostExecute
		 * checks it before touching the lists.
		 */
		private boolean isSync = false;
		
		@Override
		protected Void doInBackground(Void... arg0) 
		{
			// With no cookie stored, isSync stays false, so onPostExecute shows the failure toast
			// while the queued relogin runs.
			if(isCookieNull() == 0)
				return null;
			
			try 
			{				
				HttpParams parms = new BasicHttpParams();
				parms.setParameter("charset", "UTF-8");
				HttpConnectionParams.setConnectionTimeout(parms, 8000);
				HttpConnectionParams.setSoTimeout(parms, 8000);
				HttpClient httpclient = new DefaultHttpClient(parms);
				HttpPost httppost = new HttpPost(SYNC_INFO_URL);
				httppost.setHeader("Cookie", Util.getPreference("cookie"));
				
				JSONObject jsonObject  = new JSONObject();
				// The request is just {"type":"0"} in the syncInfo form field, with the stored
				// cookie as the session.
				jsonObject.put("type", "0");
				
				List<NameValuePair> params1 = new ArrayList<NameValuePair>();
				params1.add(new BasicNameValuePair("syncInfo",jsonObject.toString())); 
				httppost.setEntity(new UrlEncodedFormEntity(params1, "UTF-8"));								
				HttpResponse response = null;
				String strResult;
				JSONObject jsonOb;
				response=httpclient.execute(httppost); 
				StatusLine status = response.getStatusLine();
				int code = status.getStatusCode();
				if(code == 200) 
				{
					strResult = EntityUtils.toString(response.getEntity()).trim();
					Debug.println("LessonFargment SyncInfoAsynTask_ strResult: " + strResult.toString());
					
					// As in the status poll, a trimmed body of "0" means the session expired; a
					// relogin is queued, and isSync stays false.
					if("0".equals(strResult))
					{
						Message msg = new Message();
						msg.what = 0;
						Bundle bundle = new Bundle();
						bundle.putString("typeid", "111111");
						msg.setData(bundle);
						_handler.sendMessage(msg);
					}
					else
					{
						jsonOb = new JSONObject(strResult);
						try
						{
							// All six sections are looked up before any write, so a reply missing
							// one of them throws into the catch and leaves the database untouched.
							JSONObject jsonUserInfo = jsonOb.getJSONObject("userinfo");
							JSONArray jsonStuInfoArray = jsonOb.getJSONArray("studentinfo");
							JSONArray jsonCollectInfoArray = jsonOb.getJSONArray("collectinfo");
							JSONArray jsonApplyInfoArray = jsonOb.getJSONArray("apply");
							JSONArray jsonJoinInfoArray = jsonOb.getJSONArray("join");
							JSONArray jsonClassesInfoArray = jsonOb.getJSONArray("classes");
							
							int userid = jsonUserInfo.getInt("userid");		//用户id，
							String mobile = jsonUserInfo.getString("mobile");//手机号，
							String username = jsonUserInfo.getString("username");	//用户账号，
							String head = jsonUserInfo.getString("head");			//头像，
							int age = jsonUserInfo.getInt("age");			//年龄，
							String realname = jsonUserInfo.getString("realname");	//真实姓名
							String nickname = jsonUserInfo.getString("nickname");	//昵称，
							int sex = jsonUserInfo.getInt("sex");			//性别，
							int point = jsonUserInfo.getInt("point");		//积分
							
							// The in-memory login info is updated only when it exists; the
							// database row below is written either way.
							if(BaseApplication.getLoginInfo() != null)	{
								BaseApplication.getLoginInfo().setUserId(userid);
								BaseApplication.getLoginInfo().setUsername(username);
								BaseApplication.getLoginInfo().setHead_icon_url(head);
								BaseApplication.getLoginInfo().setTel(mobile);
								BaseApplication.getLoginInfo().setAge(age);
								BaseApplication.getLoginInfo().setSex(sex);
								BaseApplication.getLoginInfo().setName(realname);
								BaseApplication.getLoginInfo().setNickname(nickname);
								BaseApplication.getLoginInfo().setPoint(point);
							}
							
							
							mDataBaseHelper.addUserInfo(userid, username, "", head, mobile, age, sex, nickname, realname, point, "");
							//先清空学员的数据
							mDataBaseHelper.clearStuInfoListByUserId(userid);
							// The student rows are rebuilt from the reply under the user id that
							// the reply gives. They are collected in stus for SetupStuActivity's
							// list as well as stored.
							if(jsonStuInfoArray.length() > 0)
							{
								for(int i = 0; i < jsonStuInfoArray.length(); i++)
								{
									JSONObject Obj = jsonStuInfoArray.getJSONObject(i);
									int studentid = Obj.getInt("studentid");				//学员id
									String studentname = Obj.getString("name");			//学员姓名
									int studentsex = Obj.getInt("sex");					//学员性别
									int studentage = Obj.getInt("age"); 				//学员年龄
									String studentphone = Obj.getString("phone");		//学员电话
									String studentrelation = Obj.getString("relation");	//学员与家长关系
									String studenthead = Obj.getString("head");		//学员头像
									
									StuListItem item = new StuListItem();
									item.setUserId(userid);
									item.setId(studentid);
									item.setName(studentname);
									item.setSex(studentsex);
									item.setAge(studentage);
									item.setTel(studentphone);
									item.setRel(studentrelation);
									item.setHead(studenthead);
									stus.add(item);
									mDataBaseHelper.addStuInfo(studentid, studentname, studenthead, studentsex, studentage, studentrelation, studentphone, userid);
								}
							}
							else
							{
								Debug.println("jsonStuInfoArray没有数据");
							}
							
							// Collected lessons are cleared and rebuilt the same way. An empty
							// collectinfo array leaves the user with no collected lessons.
							mDataBaseHelper.clearCollectLessonListByUserId(userid);
							if(jsonCollectInfoArray.length() > 0)
							{
								for(int i = 0; i < jsonCollectInfoArray.length(); i++)
								{
									JSONObject Obj = jsonCollectInfoArray.getJSONObject(i);
									int lessonid = Obj.getInt("lessonid");
									String lessonname = Obj.getString("lessonname");
									String lessonhead = Obj.getString("lessonhead");
									String orgname = Obj.getString("orgname");
									CollectLessonItem item = new CollectLessonItem();
									item.setLessonId(lessonid);
									item.setLessonname(lessonname);
									item.setLessonHead(lessonhead);
									item.setOrgname(orgname);
									item.setUserId(userid);
									collects.add(item);
									mDataBaseHelper.addCollectLesson(lessonid, lessonname, lessonhead, orgname, userid);
								}
							}
							else
							{
								Debug.println("jsonCollectInfoArray没有数据");
							}
							
							// Applications are rebuilt with type 0. Their head name is set from
							// lessonhead, so the apply rows show the lesson image.
							mDataBaseHelper.clearApplyLessonListByUserId(userid);
							if(jsonApplyInfoArray.length() > 0)
							{
								for(int i = 0; i < jsonApplyInfoArray.length(); i++)
								{
									JSONObject Obj = jsonApplyInfoArray.getJSONObject(i);
									int studentid = Obj.getInt("studentid");
									int lessonid = Obj.getInt("lessonid");
									String lessonname = Obj.getString("lessonname");
									String lessonhead = Obj.getString("lessonhead");
									String stuname = Obj.getString("stuname");
									String headname = Obj.getString("headname");
									String orgname = Obj.getString("orgname");
									String contactname = Obj.getString("contactname");
									String applytime = Obj.getString("applytime");
									String endtime = Obj.getString("endtime");
									String free = Obj.getString("free");
									
									String money = Obj.getString("money");
									String address = Obj.getString("address");
									String tel = Obj.getString("tel");
									String teachername = Obj.getString("teachername");
									String price = Obj.getString("price");
									int pay = Obj.getInt("pay");
									
									ApplyLessonItem item = new ApplyLessonItem();
									item.setStudentid(studentid);
									item.setLessonid(lessonid);
									item.setLessonname(lessonname);
									item.setOrgname(orgname);
									item.setStuname(stuname);
									item.setContactname(contactname);
									item.setApplytime(applytime);
									item.setEndtime(endtime);
									item.setAddress(address);
									item.setTeachername(teachername);
									item.setTel(tel);
									item.setType(0);
									item.setFree(free);
									item.setHeadname(lessonhead);
									item.setMoney(money);
									item.setUserid(userid);
									item.setPrice(price);
									item.setPay(pay); 
									applies.add(item);
									mDataBaseHelper.addApplyLesson(0, studentid, lessonid, lessonname, orgname,
											stuname, contactname, applytime, endtime, address, teachername, tel, free, lessonhead, money, userid, price, pay);
								}
							}
							else
							{
								Debug.println("jsonApplyInfoArray没有数据");
							}
							
							// Added classes are cleared before the join and classes sections. The
							// classes section alone rebuilds them, so an empty classes array
							// leaves none.
							mDataBaseHelper.clearAddLessonListByUserId(userid);
							
							if(jsonJoinInfoArray.length() > 0)
							{
								for(int i = 0; i < jsonJoinInfoArray.length(); i++)
								{
									JSONObject Obj = jsonJoinInfoArray.getJSONObject(i);
									// These values are only read. A join entry missing any of them
									// throws and ends the sync, with isSync still false.
									Obj.getInt("studentid");
									Obj.getInt("lessonid");
									Obj.getInt("classid");
									Obj.getString("contactname");
									Obj.getString("stuname");
									Obj.getString("headname");
								}
							}
							else
							{
								Debug.println("jsonJoinInfoArray没有数据");
							}
							
							if(jsonClassesInfoArray.length() > 0)
							{
								for(int i = 0; i < jsonClassesInfoArray.length(); i++)
								{
									JSONObject Obj = jsonClassesInfoArray.getJSONObject(i);
									int orgid = Obj.getInt("orgid");	//机构ID
									String orgname = Obj.getString("orgname");	//机构名称
									int lessonid = Obj.getInt("lessonid");		//课程ID
									String lessonname = Obj.getString("lessonname");	//课程名称
									int classid = Obj.getInt("classid");	//班级ID
									String classname = Obj.getString("classname");	//班级名称
									String classhead = Obj.getString("classhead"); 	//班级头像
									String starttime = Obj.getString("starttime"); 	//开始时间
									String endtime = Obj.getString("endtime");		//结束时间
									int teacherid = Obj.getInt("teacherid");		//老师ID
									String teachername = Obj.getString("teachername");	//老师姓名
									String teacherhead = Obj.getString("teacherhead");	//老师头像
									String teachertel = Obj.getString("teachertel");	//老师电话
									String managername = Obj.getString("managername");	//助理姓名
									String managertel = Obj.getString("managertel");	//助理电话
									
									// Each class becomes an added item, and its users and students
									// go into a ClassItem and the database, just as in the status
									// poll. Here the row is stored under the reply's user id.
									AddLessonItem addItem = new AddLessonItem();
									addItem.setLessonname(lessonname);
									addItem.setOrgname(orgname);
									addItem.setEndtime(endtime);
									addItem.setStarttime(starttime);
									addItem.setClassname(classname);
									addItem.setTeachertel(teachertel);
									addItem.setTeachername(teachername);
									addItem.setManagername(managername);
									addItem.setManagertel(managertel);
									addItem.setLessonId(lessonid);
									addItem.setClassId(classid);
									addItem.setHeadname(classhead);
									addItem.setOrgid(orgid);
									addItem.setTeacherid(teacherid);
									addItem.setTeacherhead(teacherhead);
									
									ClassItem item = new ClassItem();
									item.SetClassId(classid);
									item.SetClassName(classname);
									item.SetTeacherId(teacherid);
									item.SetTeacherName(teachername);
									item.SetTeacherTel(teachertel);
									item.SetTeacherHead(teacherhead);
									int user_id = 0;
									String user_nickname = "";
									String user_head = "";
									JSONArray jsonArrayClass;
									JSONObject classObj;
									jsonArrayClass = Obj.getJSONArray("users");
									if(jsonArrayClass.length() > 0) 
									{
										for(int j = 0; j < jsonArrayClass.length(); j++)
										{
											classObj = jsonArrayClass.getJSONObject(j);
											user_id = classObj.getInt("userid");
											user_nickname = classObj.getString("nickname");
											user_head = classObj.getString("head");
											item.AddClassUser(user_id, user_nickname, user_head);
											mDataBaseHelper.addClassUser(classid, user_id, user_nickname, user_head);
										}
									}
									
									int stuId = 0;
									String stuName = "";
									String contactName = "";
									String newStuName = "";
									JSONArray jsonArrayStu = Obj.getJSONArray("stus");
									if(jsonArrayStu.length() > 0) {
										for(int j = 0; j < jsonArrayStu.length(); j++)
										{
											JSONObject stuObj = jsonArrayStu.getJSONObject(j);
											stuId = stuObj.getInt("studentid");
											stuName = stuObj.getString("stuname");
											contactName = stuObj.getString("contactname");
											newStuName = addItem.getStuname();
											if(newStuName == null)
												addItem.setStuname(stuName);
											else
												addItem.setStuname(newStuName + "," + stuName);
											addItem.setContactname(contactName);
											item.AddClassStu(stuId, stuName, contactName);
											mDataBaseHelper.addClassStu(classid, stuId, stuName, contactName);
										}
									}
									
									adds.add(addItem);
									
									mDataBaseHelper.addAddLesson(addItem.getStuname(), addItem.getLessonId(),
										addItem.getLessonname(), addItem.getOrgid(), addItem.getOrgname(),
										addItem.getContactname(), addItem.getStarttime(), addItem.getEndtime(),
										addItem.getClassId(), addItem.getClassname(), addItem.getTeacherid(), 
										addItem.getTeachername(), addItem.getTeachertel(), addItem.getTeacherhead(),
										addItem.getManagername(), addItem.getManagertel(), addItem.getHeadname(),
										userid);
								}
							}
							else
							{
								Debug.println("jsonClassesInfoArray没有数据");
							}
							// Reached only when no section threw.
							isSync = true;
							
						}
						catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				else
					Debug.println("SyncInfoAsynTask网络异常");
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
	  		}
			return null;
	}

		@Override
		protected void onPostExecute(Void result) 
		{
			// a reply that broke off (or none) leaves the lists as they were
			if(!isSync)
			{
				Toast.makeText(mContext, "同步失败,请稍后重试", Toast.LENGTH_SHORT).show();
				return;
			}
			// Each list is cleared and refilled rather than replaced, so the adapters, which hold
			// these same list objects, show the new contents once they are notified.
			SetupStuActivity.mDataArrays.clear();
			SetupStuActivity.mDataArrays.addAll(stus);
			mItemArraysCollect.clear();
			mItemArraysCollect.addAll(collects);
			mItemArraysApply.clear();
			mItemArraysApply.addAll(applies);
			mItemArraysAdd.clear();
			mItemArraysAdd.addAll(adds);
			mCollectInfoAdapter.notifyDataSetChanged();
			mAddInfoAdapter.notifyDataSetChanged();
			mApplyInfoAdapter.notifyDataSetChanged();
			Toast.makeText(mContext, "同步完成", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The timer's work callback does nothing here and returns 0; the work starts from
	 * OnDoTimerTaskHandle.
	 */
	@Override
	public int DoTimerTask(Message msg, String... Params)
	{
		return 0;
	}

	/**
	 * On each timer tick, a new status task starts only when at least one applied lesson exists.
	 * With nothing applied, no request is sent.
	 */
	@Override
	public void OnDoTimerTaskHandle(Message msg)
	{		
		if(mItemArraysApply.size() > 0)
		{
			mFindStatusAsynTask = new FindStatusAsynTask();
			mFindStatusAsynTask.execute();
		}
	}
	
	/**
	 * Pauses the timer when the view goes away, so no status poll starts while there is no list to
	 * update.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		if(timerGetAddStatus != null)
			timerGetAddStatus.pauseTimer();
	}
	
	/**
	 * Starts the analytics page record under the fragment's name; onPause ends the same page, so
	 * the two calls stay paired.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LessonFargment");
	}

	/**
	 * Ends the analytics page record opened in onResume, using the same page name.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LessonFargment");
	}

}

/*
 * Shows stored class notice messages in a pull-to-refresh list and appends new ones that arrive
 * over the push connection. On creation it loads one page of PAGE_COUNT rows from the local
 * database, binds them through BbtMsgViewAdapter and scrolls to the bottom. Pulling the header
 * loads the next page, starting from the last row id seen, and prepends it. While the activity
 * exists it is registered as a push message listener, and incoming notices on the matching channel
 * are appended to the same list the adapter reads.
 */
package cn.mivanix.android.bbt;

import android.app.ActivityManager;
import android.content.Context;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import cn.mivanix.android.R;
import cn.mivanix.android.base.BaseActivity;
import cn.mivanix.android.custom.PullToRefreshView;
import cn.mivanix.android.debug.Debug;
import cn.mivanix.android.interfaces.IBaseActivity;
import cn.mivanix.android.sqlite.DataBaseHelper;
import cn.mivanix.android.tool.BbtInfo;

import com.qualazo.mpn.android.MpnConnectorManager;
import com.qualazo.mpn.android.OnMpnMessageListener;
import com.qualazo.mpn.nio.mutual.DeliverNoticeMessage;
import com.qualazo.mpn.nio.mutual.MinaMessage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BbtListActivity extends BaseActivity implements
		IBaseActivity,View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener,OnMpnMessageListener{
	/**
	 * Number of rows fetched per database page, both on the first load and on each header pull.
	 */
	public static final int PAGE_COUNT = 5;
	
	private Button mBtnBack;
	
	//下拉刷新控件
	PullToRefreshView mPullToRefreshView ;
	//显示列表
	private ListView lv;
	//邦邦条适配器
	private BbtMsgViewAdapter mAdapter;
	//邦邦条数据集
	private List<BbtInfo> mDataArrays = new ArrayList<BbtInfo>();	
	
	String currentFile;
	String currentFileName;
	String contString;
	public static ImageLoader imageLoader= ImageLoader.getInstance();    
	private DataBaseHelper mDataBaseHelper;
	/**
	 * Row id of the last item taken from the most recent page query; it stays null when the first
	 * query returned nothing, which turns off header paging.
	 */
	private Integer lastRowid=null;
	/**
	 * A static flag that is true from onResume until onStop, so other classes can read whether
	 * this screen is showing.
	 */
	public static boolean oncreat=false;
	
	/**
	 * 加载图片显示属性
	 */
	DisplayImageOptions options ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		//设置无标题显示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bbt_list);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		//调用初始化控件函数
		initView();
		//调用初始化数据函数
		initData();
		//设置默认属性
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		MpnConnectorManager manager = MpnConnectorManager.getManager(this);
		manager.registerMessageListener(this);
	}

	public void initView(){		

		//获取下拉刷新控件
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.bbt_pull_refresh_view);
		//显示列表
		lv = (ListView) findViewById(R.id.listview_bbt);
		//返回键
		mBtnBack= (Button)findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);	
		//获取数据封装类
		mDataBaseHelper=new DataBaseHelper(this);
		
	}
	
	/**
	 * Must run after initView, which creates the list view and the database helper used here.
	 */
	public void initData(){

		/**
		 * 获取所有邦邦条集合
		 */
		//本地数据库中的邦邦条集合
		List<BbtInfo> mBbtInfoList = null;

		mBbtInfoList = mDataBaseHelper.getLastBbtList(0, PAGE_COUNT);
		if(mBbtInfoList!=null&&mBbtInfoList.size()!=0){
			Debug.println("mBbtInfoList.size(): " + mBbtInfoList.size());
			for (int i = 0; i < mBbtInfoList.size(); i++) {
				BbtInfo bbtInfo = mBbtInfoList.get(i);
				// Each row is inserted at index 0, which reverses the query order: rows A, B, C
				// become C, B, A. lastRowid ends as C's row id, the starting point for the next
				// page.
				mDataArrays.add(0, bbtInfo);
				lastRowid = bbtInfo.getRowid();
			}
		}
		//设置适配器
		mAdapter = new BbtMsgViewAdapter(this, mDataArrays);
		lv.setAdapter(mAdapter);
		//下拉事件监听
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		
		// Scrolls to the last position so the first-returned row sits at the bottom; resetUnread
		// then marks the table's notices as read because the user is viewing them.
		lv.setSelection(lv.getCount() - 1);
		mDataBaseHelper.resetUnread("bbt_info");
	}

	//监听点击事件
	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	//上拉刷新监听函数
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The footer loads no data; it only dismisses its spinner after 100 ms.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 100);
	}
	//下拉刷新监听函数
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

		//加载系统时间
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(currentTime);
		view.setLastUpdated("更新于：" + dateString);
		//判断是刷新还是更新数据
		if(lastRowid != null){
			// Fetches the next page after lastRowid, prepends it in the same reversed order as
			// initData and advances lastRowid; when no rows come back the list is left as it is.
			List<BbtInfo> bbtInfoList= mDataBaseHelper.getLastBbtList(lastRowid, PAGE_COUNT);
			if(bbtInfoList != null&&bbtInfoList.size() > 0){
				for(int i=0;i<bbtInfoList.size();i++){
		    		BbtInfo bbtInfo = bbtInfoList.get(i);	
		    		mDataArrays.add(0,bbtInfo);
		    		lastRowid = bbtInfo.getRowid();
		    	}
				mAdapter.notifyDataSetChanged();
			}
		}
		// Reached on every path, including when lastRowid is null, so the header spinner always
		// stops.
		mPullToRefreshView.onHeaderRefreshComplete();
	}
	@Override
	public void init() {
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MpnConnectorManager manager = MpnConnectorManager.getManager(this);
		// Unregisters from the shared manager so that a finished activity no longer receives
		// messages.
		manager.removeMessageListener(this);	
	}

	@Override
	public void refresh(Object... param) {
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		oncreat=false;
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BbtListActivity"); //统计页面
		MobclickAgent.onResume(this);
		oncreat=true;
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BbtListActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	public void onMessageReceived(MinaMessage message) {
		// Only "dn" messages are cast to DeliverNoticeMessage, and only those whose channel id is
		// "bbt" become list rows.
		if ( message.getType().equals("dn") ) {
			DeliverNoticeMessage dnm = (DeliverNoticeMessage)message;
			if ( dnm.getCid().equals("bbt") ) {
				processNewBbt(dnm);
			}			
		}
	}

	private void processNewBbt(DeliverNoticeMessage dnm) {
		BbtInfo bbtinfo = new BbtInfo();
		// orid must be numeric, or parseInt throws NumberFormatException. The new item gets no row
		// id, so lastRowid and header paging are unaffected.
		int id = Integer.parseInt(dnm.getOrid());
		String date = dnm.getOrdate();
		bbtinfo.setBbt_id(id);
		bbtinfo.setBbt_date(date);
		bbtinfo.setBbt_content(dnm.getInfo());
		bbtinfo.setTimestamp(dnm.getSubmitTimestamp());
		// Appended at the end, unlike paged rows, which are prepended, so the newest notice
		// appears at the bottom and the list scrolls to it.
		mDataArrays.add(bbtinfo);
		mAdapter.notifyDataSetChanged();
		lv.setSelection(lv.getCount() - 1);
		
		if ( isOnForeground() ) {
			mDataBaseHelper.resetUnread("bbt_info");
		}
	}

	@Override
	public void onConnectionClosed() {
		
	}

	@Override
	public void onConnectionFailed(Exception e) {
		
	}

	@Override
	public void onConnectionSuccessful() {

	}

	@Override
	public void onExceptionCaught(Throwable throwable) {
		
	}

	@Override
	public void onNetworkChanged(NetworkInfo info) {
		
	}

	@Override
	public void onSentFailed(Exception e, MinaMessage message) {

	}

	@Override
	public void onSentSuccessful(MinaMessage message) {

	}
	
	/**
	 * Asks for only the single top task and returns true only when its top activity is this class;
	 * an empty task list yields false.
	 */
	private boolean isOnForeground() {
		ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(1);
		if (taskInfos.size() > 0) {
			String className = BbtListActivity.class.getName();
			if ( taskInfos.get(0).topActivity.getClassName().equals(className) ) {
				return true;
			}			
		}
		return false;
	}
}

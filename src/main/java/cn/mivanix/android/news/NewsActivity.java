/*
 * Shows a list of news items built from database rows and lets the user page further back through
 * the pull-down header. Items pushed over the push connection arrive in pieces; they are buffered
 * until the piece with index 3 arrives, then joined into one entry at the bottom of the list.
 * mDataArrays is shared with the adapter, so each change to it is followed by
 * notifyDataSetChanged. Unread counts for "news_info" are reset when the list first loads, and
 * again when a pushed item arrives while this activity is on top.
 */
package cn.mivanix.android.news;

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
import cn.mivanix.android.interfaces.IBaseActivity;
import cn.mivanix.android.sqlite.DataBaseHelper;
import cn.mivanix.android.tool.NewsInfo;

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

/**
 * Lists news read from the database, adds articles pushed over the MPN connection at the bottom,
 * and pulls further pages through the pull-to-refresh header.
 */
public class NewsActivity extends BaseActivity implements IBaseActivity,
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, OnMpnMessageListener {

	private Button mBtnBack;
	private Button mBtnImg;

	String contString, currentFileName, currentFile;

	private List<NewsMsgEntity> mDataArrays = new ArrayList<NewsMsgEntity>();
	/**
	 * Buffers the notices of one pushed news item until its last piece arrives; processNewNews
	 * reads it, then it is cleared.
	 */
	private final List<DeliverNoticeMessage> newsList = new ArrayList<DeliverNoticeMessage>();
	private NewsMsgViewAdapter mAdapter;
	private ListView lv;
	PullToRefreshView mPullToRefreshView;
	/**
	 * Stays null until initData loads at least one row; while null, the header refresh loads
	 * nothing.
	 */
	private Integer lastRowid = null;
	private DataBaseHelper mDataBaseHelper;

	/**
	 * Static, so every instance shares one loader; onCreate initializes it each time with a
	 * default configuration.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton instance
	DisplayImageOptions options;
	public static final int PAGE_COUNT = 3;// 获取每页的新闻数
	/**
	 * True from onResume until onStop; static, so it is visible without an instance.
	 */
	public static boolean oncreat = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The steps below must keep their order: initView sets the views and helper that initData
		// uses, and the listener is registered last, so pushed messages only arrive once mAdapter
		// exists.
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		// 无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature above must come before setContentView, or Android throws.
		setContentView(R.layout.news_list);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// 初始化视图
		initView();
		// 初始化数据
		initData();
		// Create global configuration and initialize ImageLoader with this configuration
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// 注册新闻消息监听
		MpnConnectorManager.getManager(this).registerMessageListener(this);
	}

	/**
	 * Only finds views and creates the database helper; initData must run after it.
	 */
	public void initView() {
		// 加载Refresh列表
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.news_pull_refresh_view);
		// 获取listview
		lv = (ListView) findViewById(R.id.listview_news);

		// 返回Btn
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
		// 加载图片Btn
		mBtnImg = (Button) findViewById(R.id.btn_img);
		mBtnImg.setOnClickListener(this);
		mDataBaseHelper = new DataBaseHelper(this);
	}

	/**
	 * Each row is inserted at index 0, which reverses the query order: rows A, B, C become C, B,
	 * A, and lastRowid ends as C's rowid, the topmost entry.
	 */
	public void initData() {
		List<NewsInfo> mNewsInfoList = mDataBaseHelper.getLastNewsList(0,
				PAGE_COUNT);
		if (mNewsInfoList != null && mNewsInfoList.size() != 0) {
			for (int i = 0; i < mNewsInfoList.size(); i++) {
				NewsMsgEntity news = new NewsMsgEntity();
				news.setNews_id(mNewsInfoList.get(i).getNew_id());
				news.setDate(mNewsInfoList.get(i).getNews_date());
				news.setSummary(0, mNewsInfoList.get(i).getNews_sum1());
				news.setSummary(1, mNewsInfoList.get(i).getNews_sum2());
				news.setSummary(2, mNewsInfoList.get(i).getNews_sum3());
				news.setPic(0, mNewsInfoList.get(i).getNews_pic1());
				news.setPic(1, mNewsInfoList.get(i).getNews_pic2());
				news.setPic(2, mNewsInfoList.get(i).getNews_pic3());
				news.setUrl(0, mNewsInfoList.get(i).getNews_url1());
				news.setUrl(1, mNewsInfoList.get(i).getNews_url2());
				news.setUrl(2, mNewsInfoList.get(i).getNews_url3());
				mDataArrays.add(0, news);
				lastRowid = mNewsInfoList.get(i).getRowid();
			}
		}
		mAdapter = new NewsMsgViewAdapter(this, mDataArrays);
		lv.setAdapter(mAdapter);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// Scrolls to the last entry, the bottom of the list.
		lv.setSelection(lv.getCount() - 1);
		mDataBaseHelper.resetUnread("news_info");
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled; clicks on mBtnImg reach the default case and do
		// nothing.
		switch (v.getId()) {
		// 返回
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		
		// The footer loads nothing; it only dismisses its spinner after 100 ms.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 100);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

		Date currentTime = new Date();  
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
        String dateString = formatter.format(currentTime);  
        view.setLastUpdated("更新于："+ dateString);
		// 读取指定最近更新新闻
		if (lastRowid != null) {
			// Pages from the rowid of the topmost entry, and each older row is again inserted at
			// index 0, so the new page stacks above the current list.
			List<NewsInfo> mNewsInfoList = mDataBaseHelper.getLastNewsList(
					lastRowid, PAGE_COUNT);
			if (mNewsInfoList != null && mNewsInfoList.size() != 0) {
				for (int i = 0; i < mNewsInfoList.size(); i++) {
					NewsMsgEntity news = new NewsMsgEntity();
					news.setNews_id(mNewsInfoList.get(i).getNew_id());
					news.setDate(mNewsInfoList.get(i).getNews_date());
					news.setSummary(0, mNewsInfoList.get(i).getNews_sum1());
					news.setSummary(1, mNewsInfoList.get(i).getNews_sum2());
					news.setSummary(2, mNewsInfoList.get(i).getNews_sum3());
					news.setPic(0, mNewsInfoList.get(i).getNews_pic1());
					news.setPic(1, mNewsInfoList.get(i).getNews_pic2());
					news.setPic(2, mNewsInfoList.get(i).getNews_pic3());
					news.setUrl(0, mNewsInfoList.get(i).getNews_url1());
					news.setUrl(1, mNewsInfoList.get(i).getNews_url2());
					news.setUrl(2, mNewsInfoList.get(i).getNews_url3());
					mDataArrays.add(0, news);
					lastRowid = mNewsInfoList.get(i).getRowid();
				}
			}
			mAdapter.notifyDataSetChanged();
		}
		// Runs whether or not rows were loaded, so the header spinner always stops.
		mPullToRefreshView.onHeaderRefreshComplete();	
	}

	@Override
	protected void onDestroy() {
		// Removing the listener stops message callbacks from reaching this destroyed activity.
		super.onDestroy();
		// 移除新闻消息监听
		MpnConnectorManager.getManager(this).removeMessageListener(this);
	}

	@Override
	public void init() {

	}

	@Override
	public void refresh(Object... param) {

	}
	
	@Override
	protected void onStop() {
		super.onStop();
		oncreat = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		oncreat=true;
		MobclickAgent.onPageStart("NewsActivity"); //统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NewsActivity");
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onMessageReceived(MinaMessage message) {
		String type = message.getType();
		// Only delivery notices ("dn") on the "news" channel are buffered; other messages are
		// ignored. The "index" parameter must be a numeric String, otherwise the cast or parseInt
		// throws.
		if (type.equals("dn")) {// 投递通知消息
			DeliverNoticeMessage notice = (DeliverNoticeMessage) message;
			String cid = notice.getCid();
			if (cid.equals("news")) {
				newsList.add(notice);
				int newsIndex = Integer.parseInt((String) notice.getParamValue("index"));
				// Pieces with any index other than 3 are only buffered; e.g. pieces with indexes
				// 1, 2, 3 give one item with three slots filled.
				if (newsIndex == 3) {
					// 新闻内容接收完毕
					String newsdate = notice.getOrdate();
					// orid must be a decimal integer string, or parseInt throws.
					int newsid = Integer.parseInt(notice.getOrid());
					processNewNews(newsid, newsdate);
					// Clearing here makes the next item start from an empty buffer.
					newsList.clear();
				}
			}
		}
	}
	
	/**
	 * Buffer position i fills slot i, whatever index parameter that notice carried; past the
	 * entity's three slots, the setters return false and those pieces are dropped.
	 */
	private void processNewNews(int newsid, String newsdate) {
		NewsMsgEntity news = new NewsMsgEntity();
		news.setDate(newsdate);
		news.setNews_id(newsid);
		int size = newsList.size();
		for (int i = 0; i < size; i++) {
			DeliverNoticeMessage notice = newsList.get(i);
			news.setSummary(i, notice.getTitle());
			news.setPic(i, notice.getImgUrl());
			news.setUrl(i, notice.getUrl());
		}
		// The newest item sits at the bottom, where initData puts it.
		mDataArrays.add(news);
		mAdapter.notifyDataSetChanged();
		// Unread counts are reset only while this activity is the top one of the running task.
		if (isOnForeground())
			mDataBaseHelper.resetUnread("news_info");
	}

	/**
	 * The remaining listener callbacks are left empty; only onMessageReceived acts.
	 */
	@Override
	public void onNetworkChanged(NetworkInfo info) {

	}

	@Override
	public void onSentFailed(Exception e, MinaMessage message) {

	}

	@Override
	public void onSentSuccessful(MinaMessage message) {

	}

	@Override
	public void onConnectionClosed() {

	}

	@Override
	public void onConnectionSuccessful() {

	}

	@Override
	public void onConnectionFailed(Exception e) {

	}

	@Override
	public void onExceptionCaught(Throwable throwable) {

	}
	
	/**
	 * getRunningTasks(1) returns at most the top task; the check passes only when that task's top
	 * activity is this class.
	 */
	private boolean isOnForeground() {
		ActivityManager activeManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasksInfo = activeManager.getRunningTasks(1);
		if(tasksInfo.size() > 0){
			String className = NewsActivity.class.getName();
			if (tasksInfo.get(0).topActivity.getClassName().equals(className))
				return true;
		}
		return false;
	}
}

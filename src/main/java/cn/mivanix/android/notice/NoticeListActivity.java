/*
 * Shows the logged-in user's school notices in a pull-to-refresh list, filled in pages from
 * DataBaseHelper and extended live by pushed messages. onCreate builds the views, then initData
 * loads the first page into mDataArrays and binds the adapter, and only after that registers with
 * MpnConnectorManager, so mAdapter exists before any push arrives; onDestroy removes the listener.
 * Pulling the header loads an older page, using lastRowid as the reference point, and puts it at
 * the front. Pushed school notices go at the end. The adapter shares mDataArrays, so each change
 * to the list is followed by notifyDataSetChanged.
 */
package cn.mivanix.android.notice;

import android.app.ActivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import cn.mivanix.android.R;
import cn.mivanix.android.base.BaseActivity;
import cn.mivanix.android.base.BaseApplication;
import cn.mivanix.android.custom.PullToRefreshView;
import cn.mivanix.android.debug.Debug;
import cn.mivanix.android.interfaces.IBaseActivity;
import cn.mivanix.android.sqlite.DataBaseHelper;
import cn.mivanix.android.tool.NoticeInfo;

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

// 消息列表
public class NoticeListActivity extends BaseActivity implements IBaseActivity, View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, OnMpnMessageListener {
	private ListView lv;
	private Button mBtnBack;
	DisplayImageOptions options;
	/**
	 * Number of rows asked of getLastSchoolNoticeList for the first load and for each header pull.
	 */
	public static final int PAGE_COUNT = 5;
	PullToRefreshView mPullToRefreshView;
	/**
	 * Backing list shared with mAdapter: older notices at the front, newer ones at the end.
	 */
	private List<NoticeInfo> mDataArrays = new ArrayList<NoticeInfo>();
	private DataBaseHelper mDataBaseHelper;
	private NoticeListAdapter mAdapter;

	/**
	 * One shared loader for the process; onCreate initializes it with the default configuration
	 * built from this activity.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Set true in onResume and false in onStop, so it is true only while this activity has been
	 * resumed and not yet stopped.
	 */
	public static boolean oncreat = false;
	private boolean isTop = false;
	private int msgIndex = 0;
	String currentFile, currentFileName, contString;

	/** 数据库中最早消息的rowid。用于载入更多消息记录的参考点 */
	private Integer lastRowid = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);// 统计应用出错

		// requestWindowFeature must come before setContentView, or Android rejects it once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notice_list_layout);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// initView must run first, because initData uses lv, mPullToRefreshView and
		// mDataBaseHelper, which initView assigns.
		initView();
		initData();

		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		MpnConnectorManager.getManager(this).registerMessageListener(this);
	}

	public void initView() {
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.notice_pull_refresh_view);
		lv = (ListView) findViewById(R.id.listview_notice);
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
		mDataBaseHelper = new DataBaseHelper(this);
	}

	public void initData() {
		// Passes 0 as the reference point, where onHeaderRefresh passes lastRowid, with the same
		// page size.
		List<NoticeInfo> mNoticeInfoList = mDataBaseHelper.getLastSchoolNoticeList(
				BaseApplication.getLoginInfo().getUserId(), 0, PAGE_COUNT);

		// A null or empty result leaves the list empty and lastRowid null, so later header pulls
		// load nothing.
		if (null != mNoticeInfoList && mNoticeInfoList.size() != 0) {
			Debug.println("mNoticeInfoList.size(): " + mNoticeInfoList.size());
			for (int i = 0; i < mNoticeInfoList.size(); i++) {
				// Copies the display fields into a fresh NoticeInfo; rowid is not copied and is
				// kept only in lastRowid.
				NoticeInfo item = new NoticeInfo();

				item.setNotice_id(mNoticeInfoList.get(i).getNotice_id());
				Debug.println("mNoticeInfoList.get(i).getNotice_id(): "
						+ mNoticeInfoList.get(i).getNotice_id());

				item.setNotice_type(mNoticeInfoList.get(i).getNotice_type());
				Debug.println("mNoticeInfoList.get(i).getNotice_type(): "
						+ mNoticeInfoList.get(i).getNotice_type());

				item.setNotice_date(mNoticeInfoList.get(i).getNotice_date());
				Debug.println("mNoticeInfoList.get(i).getNotice_date(): "
						+ mNoticeInfoList.get(i).getNotice_date());

				item.setNotice_content(mNoticeInfoList.get(i).getNotice_content());
				Debug.println("mNoticeInfoList.get(i).getNotice_content(): "
						+ mNoticeInfoList.get(i).getNotice_content());

				item.setOrg_id(mNoticeInfoList.get(i).getOrg_id());
				Debug.println("mNoticeInfoList.get(i).getOrg_id(): "
						+ mNoticeInfoList.get(i).getOrg_id());

				item.setOrg_name(mNoticeInfoList.get(i).getOrg_name());
				Debug.println("mNoticeInfoList.get(i).getOrg_name(): "
						+ mNoticeInfoList.get(i).getOrg_name());

				item.setOrg_tel(mNoticeInfoList.get(i).getOrg_tel());
				Debug.println("mNoticeInfoList.get(i).getOrg_tel(): "
						+ mNoticeInfoList.get(i).getOrg_tel());

				item.setClass_id(mNoticeInfoList.get(i).getClass_id());
				Debug.println("mNoticeInfoList.get(i).getClass_id(): "
						+ mNoticeInfoList.get(i).getClass_id());

				item.setClass_name(mNoticeInfoList.get(i).getClass_name());
				Debug.println("mNoticeInfoList.get(i).getClass_name(): "
						+ mNoticeInfoList.get(i).getClass_name());

				item.setClass_tel(mNoticeInfoList.get(i).getClass_tel());
				Debug.println("mNoticeInfoList.get(i).getClass_tel(): "
						+ mNoticeInfoList.get(i).getClass_tel());

				item.setAsk_confirm(mNoticeInfoList.get(i).getAsk_confirm());
				item.setIs_confirm(mNoticeInfoList.get(i).getIs_confirm());
				item.setUser_id(mNoticeInfoList.get(i).getUser_id());
				// Overwritten on every pass, so it ends as the rowid of the last row in the query
				// result.
				lastRowid = mNoticeInfoList.get(i).getRowid();
				// Inserting at index 0 reverses the query order: rows r1, r2, r3 become r3, r2,
				// r1.
				mDataArrays.add(0, item);
			}
		}

		mAdapter = new NoticeListAdapter(this, mDataArrays);
		lv.setAdapter(mAdapter);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// Scrolls to the last row, the end where the newest notices sit.
		lv.setSelection(lv.getCount() - 1); // 滚动到列表底部

		// The unread counter is reset only when this activity is the top activity of the most
		// recent task.
		if (isOnForeground())
			mDataBaseHelper.resetUnread("notice_info"); // 重置未读消息计数器
	}

	@Override
	public void init() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void refresh(Object... param) {

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The footer pull loads no data; it only closes the footer spinner 100 ms later.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 100);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// 更新数据
		Date currentTime = new Date();
		// Only feeds the "last updated" label; the query below does not use the time.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(currentTime);

		view.setLastUpdated("更新于：" + dateString);

		// With no reference row from earlier loads, the pull only updates the label and finishes.
		if (null != lastRowid) {
			List<NoticeInfo> mNoticeInfoList = mDataBaseHelper.getLastSchoolNoticeList(
					BaseApplication.getLoginInfo().getUserId(), lastRowid, PAGE_COUNT);

			if (null != mNoticeInfoList && mNoticeInfoList.size() != 0) {
				for (int i = 0; i < mNoticeInfoList.size(); i++) {
					NoticeInfo item = new NoticeInfo();
					item.setNotice_id(mNoticeInfoList.get(i).getNotice_id());
					item.setNotice_type(mNoticeInfoList.get(i).getNotice_type());
					item.setNotice_date(mNoticeInfoList.get(i).getNotice_date());
					item.setNotice_content(mNoticeInfoList.get(i).getNotice_content());
					item.setOrg_id(mNoticeInfoList.get(i).getOrg_id());
					item.setOrg_name(mNoticeInfoList.get(i).getOrg_name());
					item.setOrg_tel(mNoticeInfoList.get(i).getOrg_tel());
					item.setClass_id(mNoticeInfoList.get(i).getClass_id());
					item.setClass_name(mNoticeInfoList.get(i).getClass_name());
					item.setClass_tel(mNoticeInfoList.get(i).getClass_tel());
					item.setAsk_confirm(mNoticeInfoList.get(i).getAsk_confirm());
					item.setIs_confirm(mNoticeInfoList.get(i).getIs_confirm());
					item.setUser_id(mNoticeInfoList.get(i).getUser_id());

					// Same pattern as initData: each row goes in front of what is shown, and
					// lastRowid moves to this page's last row, ready for the next pull.
					lastRowid = mNoticeInfoList.get(i).getRowid();
					mDataArrays.add(0, item);
				}
			}

			// Runs even when the page came back empty, which redraws the unchanged list.
			mAdapter.notifyDataSetChanged();
		}

		// Called on every path so the header spinner always closes.
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the manager stops calling back into this
		// finished activity.
		MpnConnectorManager.getManager(this).removeMessageListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		oncreat = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("NoticeListActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		oncreat = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NoticeListActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onMessageReceived(MinaMessage message) {
		// Only "dn" messages are handled; the cast below relies on that type meaning a
		// DeliverNoticeMessage.
		if (message.getType().equals("dn")) {// 接收到推送通知
			DeliverNoticeMessage notice = (DeliverNoticeMessage) message;
			if (!notice.getCid().equals("school")) {
				return;// 非学校推送的消息
			}

			processNewNotice(notice);
		}
	}

	/**
	 * Puts a pushed notice at the bottom of the list, where the newest sits, without writing it to
	 * the database or changing lastRowid. Only id, date, org name, content and timestamp are set.
	 * Unlike initData, this resets the unread counter without checking the foreground.
	 */
	private void processNewNotice(DeliverNoticeMessage notice) {
		NoticeInfo item = new NoticeInfo();
		// A non-numeric orid makes parseInt throw NumberFormatException, and the notice is not
		// added.
		int noticeId = Integer.parseInt(notice.getOrid());
		String noticedate = notice.getOrdate();

		item.setNotice_id(noticeId);
		item.setNotice_date(noticedate);
		item.setOrg_name(notice.getSname());
		item.setNotice_content(notice.getInfo());
		item.setTimestamp(notice.getSubmitTimestamp());
		// Appended at the end, the newest end of the list, unlike paged rows, which go to the
		// front.
		mDataArrays.add(item);

		mAdapter.notifyDataSetChanged();

		mDataBaseHelper.resetUnread("notice_info"); // 重置未读消息计数器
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
	 * Asks ActivityManager for only the most recent running task and compares its top activity's
	 * class name with this class; an empty task list gives false.
	 */
	private boolean isOnForeground() {
		ActivityManager activeManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasksInfo = activeManager.getRunningTasks(1);

		if (tasksInfo.size() > 0) {
			String className = NoticeListActivity.class.getName();

			if (tasksInfo.get(0).topActivity.getClassName().equals(className)) {
				return true;
			}
		}

		return false;
	}
}

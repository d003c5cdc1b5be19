/*
 * Shows one chat conversation, either a private chat with a single user or the group chat of a
 * class, chosen by the userId extra where 0 means group. onCreate reads the intent extras, binds
 * the views and loads the newest PAGE_COUNT messages from the local database. Pulling the header
 * down loads older pages, using lastRowid as the cursor. Text is sent straight through the MPN
 * connector; an image is first compressed and uploaded over HTTP in SendImgAsynTask, then sent as
 * a message carrying the returned URLs. Each outgoing message appears at once as a placeholder
 * with id 0, which the connector callbacks later fill in or remove. Incoming deliveries for this
 * conversation are appended and, while this screen is the top activity, marked read.
 */
package cn.mivanix.android.chat;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mivanix.android.R;
import cn.mivanix.android.base.BaseActivity;
import cn.mivanix.android.base.BaseApplication;
import cn.mivanix.android.custom.PullToRefreshView;
import cn.mivanix.android.debug.Debug;
import cn.mivanix.android.mpn.Constant;
import cn.mivanix.android.interfaces.IBaseActivity;
import cn.mivanix.android.sqlite.DataBaseHelper;
import cn.mivanix.android.tool.ChatInfo;
import cn.mivanix.android.tool.PictureUtil;
import cn.mivanix.android.tool.Util;
import cn.mivanix.android.view.SetHeadPhotoActivity;

import com.qualazo.mpn.android.MpnConnectorManager;
import com.qualazo.mpn.android.OnMpnMessageListener;
import com.qualazo.mpn.nio.constant.MpnConstant;
import com.qualazo.mpn.nio.mutual.DeliverChatMessage;
import com.qualazo.mpn.nio.mutual.MinaMessage;
import com.qualazo.mpn.nio.mutual.SubmitChatMessage;
import com.qualazo.mpn.nio.mutual.UploadResMessage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The activity registers itself as the MPN message listener in onCreate and removes itself in
 * onDestroy, so the connector callbacks below reach it only between those two points.
 */
public class ChatActivity extends BaseActivity implements IBaseActivity,
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, OnMpnMessageListener {

	/**
	 * Number of rows fetched from the database per page, both on the first load and on each
	 * pull-down.
	 */
	public static final int PAGE_COUNT = 5;
	/**
	 * Static map of image URLs in the conversation, with each URL as both key and value. It is
	 * filled from loaded, sent and received image messages and cleared in initData, so opening
	 * another chat resets it for every instance.
	 */
	public static Map<String, Object> ImgGroups = Util.keysortMap(false);
	
	private ListView lv;

	private EditText mEditTextContent;
	private ImageButton mBtnSend;
	private Button mBtnBack;
	private ImageButton mBtnImg;
	private TextView tv_title;

	private DataBaseHelper mDataBaseHelper;
	/**
	 * Messages in display order, oldest first. Database pages are inserted at index 0, while newly
	 * sent and received messages are appended at the end. The adapter is built over this same
	 * list, so a change only needs notifyDataSetChanged.
	 */
	private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	private ChatMsgViewAdapter mAdapter;

	/**
	 * Path of the picked image, set in onActivityResult before the upload task starts and read by
	 * that task on its background thread.
	 */
	private String mImageTmpPath = "";
	/**
	 * Request code handled in onActivityResult; the image picker itself is started with request
	 * code 101 in onClick.
	 */
	private final int UPLOAD_CAMERA_IMAGE = 2;
	private final String SD_CARD_ROOT = "sdcard";
	private final String SEND_IMG_URL = Constant.SERVER_URL + "chatUpload";

	/**
	 * Written by SendImgAsynTask.doInBackground and read by onPostExecute to decide whether to
	 * drop the pending image entry.
	 */
	private boolean isUpload = false;

	String currentFile; // 当前图片上传时名称IMG_yyyyMMdd_HHmmss
	/**
	 * Set together with currentFile in getUploadImageName, as that name plus the .png suffix.
	 */
	String currentFileName;

	private SendImgAsynTask mSendImgAsynTask;

	// 加载组件 start
	public static ImageLoader imageLoader = ImageLoader.getInstance();

	DisplayImageOptions options;

	// 加载组件end

	String TAG = "ChatActivity";

	private String chatTitle = ""; // 聊天对象姓名
	private int myId;
	private int classId;
	private int userId;
	/**
	 * Row id of the last row in the most recently loaded page, passed as the starting point for
	 * the next older page. It stays null when the first load returned nothing, which makes a
	 * pull-down load nothing.
	 */
	private Integer lastRowid = null;

	PullToRefreshView mPullToRefreshView;
	
	RelativeLayout bar;
	String contString;

	/**
	 * True from onResume until onStop, so it stays true while the activity is paused but not yet
	 * stopped.
	 */
	public static boolean oncreat = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);

		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.chat_xiaohei);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// init must run first because initData reads classId, userId and chatTitle from it.
		// initView must come before initData, which uses tv_title, lv, mPullToRefreshView and
		// mDataBaseHelper.
		init();
		// 组建初始化开始
		initView();
		initData();

		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_stub) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.ic_empty) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ic_error) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.displayer(new RoundedBitmapDisplayer(5)) // 设置成圆角图片
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Initializes the shared static ImageLoader with its default configuration for this
		// context.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		// 加载组件初始化结束
		MpnConnectorManager.getManager(this).registerMessageListener(this);
	}

	public void initView() {
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		lv = (ListView) findViewById(R.id.listview1);
		mBtnSend = (ImageButton) findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(this);

		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
		// 发送正文
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		// 发送图片
		mBtnImg = (ImageButton) findViewById(R.id.btn_img);
		mBtnImg.setOnClickListener(this);

		// The helper is created here, so initData depends on initView having run.
		mDataBaseHelper = new DataBaseHelper(this);
		
		bar = (RelativeLayout) findViewById(R.id.lesson_evaluate_layout_pb);
		// 隐藏进度条布局
		bar.setVisibility(View.GONE);
		tv_title = (TextView) findViewById(R.id.chat_xiaohei_title);

	}

	/**
	 * Loads the first page of history. When userId is nonzero it loads private rows between myId
	 * and userId for this class; otherwise it loads group rows for the class. Both start at offset
	 * 0 and fetch PAGE_COUNT rows. Each row becomes a ChatMsgEntity inserted at index 0, which
	 * reverses the returned order: rows returned as A, B, C end up listed as C, B, A.
	 */
	public void initData() {
		tv_title.setText(chatTitle);
		
		myId = BaseApplication.getLoginInfo().getUserId();

		// Cleared before loading, so the map holds only this conversation's images.
		ImgGroups.clear();
		// uid 是0 群发
		if (userId != 0) {
			List<ChatInfo> mChatInfoList = mDataBaseHelper
					.getPrivateChatInfoListByClassId(classId, myId, userId, 0,
							PAGE_COUNT);
			if (mChatInfoList != null) {
				Debug.println("mChatInfoList.size():  "
						+ mChatInfoList.size());
				for (int i = 0; i < mChatInfoList.size(); i++) {
					// The intermediate ChatInfo copies the row, with the sender head reduced
					// through Util.getHeadFromUrl; a null head is left unset.
					ChatInfo item = new ChatInfo();
					item.setClass_id(mChatInfoList.get(i).getClass_id());
					item.setSend_id(mChatInfoList.get(i).getSend_id());
					item.setSend_name(mChatInfoList.get(i).getSend_name());

					String headFull = mChatInfoList.get(i).getSend_head();
					if (headFull != null) {
						item.setSend_head(Util.getHeadFromUrl(headFull));
					}
					item.setMsg_id(mChatInfoList.get(i).getMsg_id());
					item.setMsg_type(mChatInfoList.get(i).getMsg_type());
					item.setMsg_date(mChatInfoList.get(i).getMsg_date());
					item.setMsg_content(mChatInfoList.get(i).getMsg_content());
					item.setTimestamp(mChatInfoList.get(i).getTimestamp());
					item.setSenderStyle(mChatInfoList.get(i).getSenderStyle());
					item.setThumb(mChatInfoList.get(i).getThumb());
					// Overwritten on every row, so after the loop it holds the row id of the last
					// returned row. onHeaderRefresh passes it in the same argument position as the
					// 0 above.
					lastRowid = mChatInfoList.get(i).getRowid();

					ChatMsgEntity entity = new ChatMsgEntity();
					// Rows whose sender id equals the logged-in user's id are shown as own
					// messages.
					if (item.getSend_id() == myId) {
						entity.setIsSelf(true);
					} else {
						entity.setIsSelf(false);
					}
					entity.setName(item.getSend_name());
					entity.setHead(item.getSend_head());
					entity.setDate(item.getMsg_date());
					entity.setFormat(item.getMsg_type());
					entity.setText(item.getMsg_content());
					entity.setThumb(item.getThumb());
					entity.setId(item.getMsg_id());
					entity.setIsWait(false);
					entity.setTimestamp(item.getTimestamp());
					mDataArrays.add(0, entity);
					// Image messages keep the image URL in their content, and that URL is recorded
					// in ImgGroups.
					if (item.getMsg_type() == MpnConstant.FormatOption.IMAGE) {
						ImgGroups.put(item.getMsg_content(),
								item.getMsg_content());
					}
				}

			}
			// Marks this class's private messages for myId as read up to the current time.
			mDataBaseHelper.markPrivateChatAsReaded(classId, myId,
					System.currentTimeMillis());
		} else {
			// Group variant: the conversion is the same, but rows are selected by classId only.
			List<ChatInfo> mChatInfoList = mDataBaseHelper
					.getGroupChatInfoListByClassId(classId, 0, PAGE_COUNT);
			if (mChatInfoList != null) {
				Debug.println("mChatInfoList.size():  "
						+ mChatInfoList.size());
				int size = mChatInfoList.size();
				for (int i = 0; i < size; i++) {
					ChatInfo item = new ChatInfo();
					item.setClass_id(mChatInfoList.get(i).getClass_id());
					item.setSend_id(mChatInfoList.get(i).getSend_id());
					item.setSend_name(mChatInfoList.get(i).getSend_name());

					String headFull = mChatInfoList.get(i).getSend_head();
					if (headFull != null) {
						item.setSend_head(Util.getHeadFromUrl(headFull));
					}
					item.setMsg_id(mChatInfoList.get(i).getMsg_id());
					item.setMsg_type(mChatInfoList.get(i).getMsg_type());
					item.setMsg_date(mChatInfoList.get(i).getMsg_date());
					item.setMsg_content(mChatInfoList.get(i).getMsg_content());
					item.setTimestamp(mChatInfoList.get(i).getTimestamp());
					item.setSenderStyle(mChatInfoList.get(i).getSenderStyle());
					item.setThumb(mChatInfoList.get(i).getThumb());
					lastRowid = mChatInfoList.get(i).getRowid();

					ChatMsgEntity entity = new ChatMsgEntity();
					if (item.getSend_id() == myId) {
						entity.setIsSelf(true);
					} else {
						entity.setIsSelf(false);
					}
					entity.setName(item.getSend_name());
					entity.setHead(item.getSend_head());
					entity.setDate(item.getMsg_date());
					entity.setFormat(item.getMsg_type());
					entity.setText(item.getMsg_content());
					entity.setId(item.getMsg_id());
					entity.setThumb(item.getThumb());
					entity.setIsWait(false);
					entity.setTimestamp(item.getTimestamp());
					mDataArrays.add(0, entity);
					if (item.getMsg_type() == MpnConstant.FormatOption.IMAGE) {
						ImgGroups.put(item.getMsg_content(),
								item.getMsg_content());
					}
				}

			}
			// Marks this class's group messages as read up to the current time.
			mDataBaseHelper.markGroupChatAsReaded(classId,
					System.currentTimeMillis());
		}

		mAdapter = new ChatMsgViewAdapter(this, mDataArrays);
		lv.setAdapter(mAdapter);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		// Scrolls to the last entry, which is the newest message.
		lv.setSelection(lv.getCount() - 1);
	}

	/**
	 * The send and image actions both require the MPN status to be logged in. Otherwise a toast
	 * asks the user to retry later, and nothing is queued or shown.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_send:
			if (mApplication.getMpnStatus() == Constant.MPN_STATUS_LOGINED) {
				sendText();
			} else {
				Toast.makeText(this, "未连接到消息服务器，请稍候再试!", Toast.LENGTH_LONG).show();

			}
			break;
		case R.id.btn_img:
			if (mApplication.getMpnStatus() == Constant.MPN_STATUS_LOGINED) {
				// 确定图片来源
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("id", 2);
				intent.putExtras(bundle);
				intent.setClass(this, SetHeadPhotoActivity.class);
				startActivityForResult(intent, 101);
			} else {
				Toast.makeText(this, "未连接到消息服务器，请稍候再试!", Toast.LENGTH_LONG).show();
			}

			break;
		default:
			break;
		}
	}

	// 发送普通文字信息
	private void sendText() {
		String contString = mEditTextContent.getText().toString();
		// Only empty text is rejected, so text made only of spaces is still sent.
		if(contString==null||contString.equals("")){
			Toast.makeText(this, "请输入要发送的信息!", Toast.LENGTH_LONG).show();
			return; 
		}
		String myHeadFull = BaseApplication.getLoginInfo().getHead_icon_url();
		String sname = BaseApplication.getLoginInfo().getNickname();

		// The sequence number comes from the application, and the send timestamp is the current
		// time in milliseconds.
		SubmitChatMessage chat = new SubmitChatMessage();
		chat.setTimestamp(System.currentTimeMillis());
		chat.setSn(mApplication.getMessageSn());

		chat.setInfo(mEditTextContent.getText().toString());
		chat.setFormat(MpnConstant.FormatOption.TEXT);
		// Private chats address the peer user and set us to 1; group chats address the class id
		// and set us to 0. Both send classId as an extra parameter.
		if (userId != 0) {
			chat.setCtype(MpnConstant.ChatTypeOption.PRIVATE);
			chat.setRid(String.valueOf(userId));
			chat.setUs(1);
		} else {
			chat.setCtype(MpnConstant.ChatTypeOption.GROUP);
			chat.setRid(String.valueOf(classId));
			chat.setUs(0);
		}

		chat.setParam("classId", String.valueOf(classId));

		// 发送面板
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setDate(getDate());
		entity.setName(sname);// 名字号码
		entity.setIsSelf(true);
		entity.setText("");
		entity.setFormat(MpnConstant.FormatOption.TEXT);
		entity.setId(0);
		entity.setIsWait(true);
		entity.setTimestamp(System.currentTimeMillis());
		entity.setHead(Util.getHeadFromUrl(myHeadFull));

		mDataArrays.add(entity);
		mAdapter.notifyDataSetChanged();// 通知ListView，数据已发生改变
		// The text has already been copied into chat, so clearing the box does not change what is
		// sent.
		mEditTextContent.setText("");// 清空编辑框数据
		lv.setSelection(lv.getCount() - 1);// 发送一条信息时，ListView显示选择最后一项

		// 发送
		MpnConnectorManager.getManager(this).send(chat);
	}

	/** 发送时的时间 */
	private String getDate() {
		// Fields are not zero-padded, and the month is shifted up from Calendar's zero-based
		// value. For example, month field 2, day 5, hour 9 and minute 7 give "<year>-3-5 9:7".
		Calendar c = Calendar.getInstance();

		String year = String.valueOf(c.get(Calendar.YEAR));
		String month = String.valueOf(c.get(Calendar.MONTH) + 1);
		String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		String mins = String.valueOf(c.get(Calendar.MINUTE));

		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(year + "-");
		sbBuffer.append(month + "-");
		sbBuffer.append(day + " ");
		sbBuffer.append(hour + ":");
		sbBuffer.append(mins);

		return sbBuffer.toString();
	}

	public void chattext(View v) {

		TextView tv = (TextView) v.findViewById(R.id.tv_chatcontent);

	}

	/**
	 * Formats the current time as yyyy-MM-dd HH:mm:ss; onSentSuccessful uses it to date own
	 * messages once sending succeeds.
	 */
	public static String getCurrentDate() {
		Date currentTime = new Date();
		// 用于格式化日期
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		return formatter.format(currentTime);
	}

	// 上拉刷新
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Pull-up loads nothing; the footer is just closed after 100 ms.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() { // 更新FooterView
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 100);
	}

	// 下拉加载更早的消息
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// First stamps the header's last-updated label with the current time. Then, if an earlier
		// page set lastRowid, it loads the next PAGE_COUNT older rows starting from that row id
		// and prepends them exactly as initData does.
		Date currentTime = new Date();
		// 用于格式化日期
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(currentTime);
		view.setLastUpdated("更新于：" + dateString);

		// A null lastRowid means the first load returned no rows, so the code only closes the
		// header.
		if (lastRowid != null) {
			// uid 是0 群发
			if (userId != 0) {
				List<ChatInfo> mChatInfoList = mDataBaseHelper
						.getPrivateChatInfoListByClassId(classId, myId, userId,
								lastRowid, PAGE_COUNT);
				if (mChatInfoList != null) {
					Debug.println("mChatInfoList.size():  "
							+ mChatInfoList.size());
					for (int i = 0; i < mChatInfoList.size(); i++) {
						ChatInfo item = new ChatInfo();
						item.setClass_id(mChatInfoList.get(i).getClass_id());
						item.setSend_id(mChatInfoList.get(i).getSend_id());
						item.setSend_name(mChatInfoList.get(i).getSend_name());

						String headFull = mChatInfoList.get(i).getSend_head();
						if (headFull != null) {
							item.setSend_head(Util.getHeadFromUrl(headFull));
						}
						item.setMsg_id(mChatInfoList.get(i).getMsg_id());
						item.setMsg_type(mChatInfoList.get(i).getMsg_type());
						item.setMsg_date(mChatInfoList.get(i).getMsg_date());
						item.setMsg_content(mChatInfoList.get(i)
								.getMsg_content());
						item.setTimestamp(mChatInfoList.get(i).getTimestamp());
						item.setSenderStyle(mChatInfoList.get(i)
								.getSenderStyle());
						item.setThumb(mChatInfoList.get(i).getThumb());
						// Advances the cursor, so each further pull-down continues after the last
						// row of this page.
						lastRowid = mChatInfoList.get(i).getRowid();

						ChatMsgEntity entity = new ChatMsgEntity();
						if (item.getSend_id() == myId) {
							entity.setIsSelf(true);
						} else {
							entity.setIsSelf(false);
						}
						entity.setName(item.getSend_name());
						entity.setHead(item.getSend_head());
						entity.setDate(item.getMsg_date());
						entity.setFormat(item.getMsg_type());
						entity.setText(item.getMsg_content());
						entity.setThumb(item.getThumb());
						entity.setId(item.getMsg_id());
						entity.setIsWait(false);
						entity.setTimestamp(item.getTimestamp());
						mDataArrays.add(0, entity);
						if (item.getMsg_type() == MpnConstant.FormatOption.IMAGE) {
							ImgGroups.put(item.getMsg_content(),
									item.getMsg_content());
						}
					}
				}
			} else {
				List<ChatInfo> mChatInfoList = mDataBaseHelper
						.getGroupChatInfoListByClassId(classId, lastRowid,
								PAGE_COUNT);
				if (mChatInfoList != null) {
					Debug.println("mChatInfoList.size():  "
							+ mChatInfoList.size());
					for (int i = 0; i < mChatInfoList.size(); i++) {
						ChatInfo item = new ChatInfo();
						item.setClass_id(mChatInfoList.get(i).getClass_id());
						item.setSend_id(mChatInfoList.get(i).getSend_id());
						item.setSend_name(mChatInfoList.get(i).getSend_name());
						String headFull = mChatInfoList.get(i).getSend_head();
						if (headFull != null) {
							item.setSend_head(Util.getHeadFromUrl(headFull));
						}
						item.setMsg_id(mChatInfoList.get(i).getMsg_id());
						item.setMsg_type(mChatInfoList.get(i).getMsg_type());
						item.setMsg_date(mChatInfoList.get(i).getMsg_date());
						item.setMsg_content(mChatInfoList.get(i)
								.getMsg_content());
						item.setTimestamp(mChatInfoList.get(i).getTimestamp());
						item.setSenderStyle(mChatInfoList.get(i)
								.getSenderStyle());
						item.setThumb(mChatInfoList.get(i).getThumb());
						lastRowid = mChatInfoList.get(i).getRowid();

						ChatMsgEntity entity = new ChatMsgEntity();
						if (item.getSend_id() == myId) {
							entity.setIsSelf(true);
						} else {
							entity.setIsSelf(false);
						}
						entity.setName(item.getSend_name());
						entity.setHead(item.getSend_head());
						entity.setDate(item.getMsg_date());
						entity.setFormat(item.getMsg_type());
						entity.setText(item.getMsg_content());
						entity.setId(item.getMsg_id());
						entity.setThumb(item.getThumb());
						entity.setIsWait(false);
						entity.setTimestamp(item.getTimestamp());
						mDataArrays.add(0, entity);
						if (item.getMsg_type() == MpnConstant.FormatOption.IMAGE) {
							ImgGroups.put(item.getMsg_content(),
									item.getMsg_content());
						}
					}
				}
			}

			// The list is refreshed once, after the whole page has been inserted.
			mAdapter.notifyDataSetChanged();
		}
		// The header is closed whether or not anything was loaded.
		mPullToRefreshView.onHeaderRefreshComplete();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters this activity, so the connector stops delivering callbacks to it once it is
		// destroyed.
		MpnConnectorManager.getManager(this).removeMessageListener(this);
	}

	protected String getImageFullPath() {
		StringBuilder sb = new StringBuilder();
		sb.delete(0, sb.length());
		// Builds a relative path of the form sdcard/dclass/photo/<name>.png. As a side effect,
		// getUploadImageName also updates currentFile and currentFileName.
		sb.append(SD_CARD_ROOT);
		sb.append("/dclass/photo/");
		sb.append(getUploadImageName());
		sb.append(".png");

		return sb.toString();
	}

	/**
	 * 开始做时间名字
	 */
	@SuppressLint("DefaultLocale")
	protected String getUploadImageName() {
		Calendar c = Calendar.getInstance();
		// %04d pads the year to four digits and %02d pads each other field to two, so hour 9,
		// minute 5 and second 3 become 090503 after the underscore. The month is used as Calendar
		// returns it.
		String str = String.format("IMG_%04d%02d%02d_%02d%02d%02d",
				c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY),
				c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
		// The name is also stored in fields, so it can be reused after this call.
		currentFile = str;
		currentFileName = currentFile + ".png";
		return str;
	}

	/** 发送图片消息 **/
	private void sendImage(long msgSn, String imageUrl, String thumbUrl) {
		// 发送面板
		SubmitChatMessage chat = new SubmitChatMessage();
		// Uses the sn from the upload reply rather than drawing a new one, and sends the uploaded
		// image and thumbnail URLs. Addressing matches sendText.
		chat.setSn(msgSn);
		chat.setFormat(MpnConstant.FormatOption.IMAGE);
		chat.setFileUrl(imageUrl);
		chat.setThumb(thumbUrl);
		chat.setTimestamp(System.currentTimeMillis());
		if (userId != 0) {
			chat.setCtype(MpnConstant.ChatTypeOption.PRIVATE);
			chat.setRid(String.valueOf(userId));
			chat.setUs(1);
		} else {
			chat.setCtype(MpnConstant.ChatTypeOption.GROUP);
			chat.setRid(String.valueOf(classId));
			chat.setUs(0);
		}

		chat.setParam("classId", String.valueOf(classId));

		MpnConnectorManager.getManager(this).send(chat);
	}

	private void readySendImage() {
		// Adds the pending image placeholder, with id 0 and isWait true, before the upload starts.
		// Later, onSentSuccessful fills the first id-0 entry, or onPostExecute or onSentFailed
		// removes it.
		String myHeadFull = BaseApplication.getLoginInfo().getHead_icon_url();
		String sname = BaseApplication.getLoginInfo().getNickname();

		// 发送面板
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setDate(getDate());
		entity.setName(sname);// 名字号码
		entity.setIsSelf(true);
		entity.setText("");
		entity.setFormat(MpnConstant.FormatOption.IMAGE);
		entity.setId(0);
		entity.setIsWait(true);
		entity.setTimestamp(System.currentTimeMillis());
		entity.setHead(Util.getHeadFromUrl(myHeadFull));

		mDataArrays.add(entity);
		mAdapter.notifyDataSetChanged();// 通知ListView，数据已发生改变
		// Passes the same list to the adapter again after notifying it.
		mAdapter.refreshData(mDataArrays);
		lv.setSelection(lv.getCount() - 1);// 发送一条信息时，ListView显示选择最后一项

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An upload starts only for RESULT_OK with request code UPLOAD_CAMERA_IMAGE, or for result
		// code 101 carrying a path extra. Any other result is ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case UPLOAD_CAMERA_IMAGE:

				// This branch does not change mImageTmpPath, so the task uploads whatever path was
				// stored last.
				readySendImage();

				mSendImgAsynTask = new SendImgAsynTask();
				mSendImgAsynTask.execute();
				break;

			}
		} else if (resultCode == 101) {
			// The picker returns the chosen file's path in its extras under the key path.
			String path = data.getExtras().getString("path");
			mImageTmpPath = path;

			readySendImage();

			mSendImgAsynTask = new SendImgAsynTask();
			mSendImgAsynTask.execute();
		}
	}

	/**
	 * Decodes a reduced bitmap through PictureUtil.getSmallBitmap, writes it as JPEG at quality 60
	 * to small_<original name> in the album directory and returns that path. On any exception it
	 * logs the error and returns null.
	 */
	private String compressImage(String imagePath) {
		String s;
		try {
			File f = new File(imagePath);
			Bitmap bm = PictureUtil.getSmallBitmap(imagePath);
			FileOutputStream fos = new FileOutputStream(new File(
					PictureUtil.getAlbumDir(), "small_" + f.getName()));
			bm.compress(Bitmap.CompressFormat.JPEG, 60, fos);
			fos.close();
			s = PictureUtil.getAlbumDir() + "/small_" + f.getName();
		} catch (Exception e) {
			Log.e(TAG, "error", e);
			s = null;

		}
		return s;
	}

	/**
	 * Uploads the compressed image off the UI thread. On a successful server reply it sends the
	 * chat message with the returned URLs; onPostExecute then removes the placeholder if isUpload
	 * stayed false.
	 */
	class SendImgAsynTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			// Reset first, so any early exit counts as a failure, including a missing or empty
			// token that skips the request entirely.
			isUpload = false;
			if(mApplication.getToken()!=null && !mApplication.getToken().equals("") ){
			// 接收发送返回数据
			try {
				HttpParams parms = new BasicHttpParams();
				parms.setParameter("charset", "UTF-8");
				// Connect and read timeouts are both 18000 ms.
				HttpConnectionParams.setConnectionTimeout(parms, 18000);// 18秒
				HttpConnectionParams.setSoTimeout(parms, 18000);// 18秒

				HttpClient httpclient = new DefaultHttpClient(parms);
				HttpPost httppost = new HttpPost(SEND_IMG_URL);
				// The session cookie saved in preferences is sent as the Cookie header.
				httppost.setHeader("Cookie", Util.getPreference("cookie"));
				// 对图片进行压缩
				String path = compressImage(mImageTmpPath);
				httppost.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
				httppost.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET,"utf-8");
				// 创建个File对象
				File file = new File(path);
				// 组装httppost
				MultipartEntity mpEntity = new MultipartEntity();

				ContentBody cbfile = new FileBody(file);

				StringBody deviceId = new StringBody(mApplication.getMpnDeviceId(),
						Charset.forName("utf-8"));
				// The multipart body carries the parts did, token, format, sn and cbfile, the last
				// being the image file.
				mpEntity.addPart("did", deviceId);
				StringBody token = new StringBody(mApplication.getToken());
				mpEntity.addPart("token", token);
				StringBody format = new StringBody(String.valueOf(MpnConstant.FormatOption.IMAGE));
				mpEntity.addPart("format", format);
				// A fresh sequence number is drawn for the upload; sendImage later uses the sn
				// taken from the reply.
				long sn = mApplication.getMessageSn();
				StringBody msgSn = new StringBody(String.valueOf(sn));
				mpEntity.addPart("sn", msgSn);
				mpEntity.addPart("cbfile", cbfile);

				httppost.setEntity(mpEntity);

				// 执行post
				HttpResponse response = httpclient.execute(httppost);

				// Any status other than 200 leaves isUpload false without a toast here, and
				// onPostExecute then reports the failure.
				if (response.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(response
							.getEntity());
					strResult = strResult.trim();

					JSONObject json = new JSONObject(strResult);
					UploadResMessage uploadRes = new UploadResMessage(json);
					if (uploadRes.getResult() == MpnConstant.MessageResultOption.OK) {
						String imageUrl = uploadRes.getFileUrl();
						String thumbUrl = uploadRes.getThumb();
						isUpload = true;
						// sendImage runs on this background thread; the send's outcome arrives
						// later through onSentSuccessful or onSentFailed.
						sendImage(uploadRes.getSn(), imageUrl, thumbUrl);

					} else {
						isUpload = false;
						// The toast is posted to the UI thread because this code runs in the
						// background. onPostExecute then shows its own failure toast as well.
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(ChatActivity.this,
										"图片上传失败: " + uploadRes.getInfo(),
										Toast.LENGTH_LONG).show();
							}
						});
					}

				}

			} catch (Exception e) {
				isUpload = false;
				e.printStackTrace();
			}}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after doInBackground, so it can change mDataArrays and the
			// adapter directly.
			if (!isUpload) {

				Toast.makeText(ChatActivity.this, "发送失败", Toast.LENGTH_LONG)
						.show();
				// 发送失败，索引移除相应记录

				for (int i = 0; i < mDataArrays.size(); i++) {
					ChatMsgEntity entity = mDataArrays.get(i);
					if (entity.getId() == 0) {
						mDataArrays.remove(i);
						mAdapter.notifyDataSetChanged();
						break;
					}
				}

			}
		}

	}

	@Override
	public void init() {
		// A userId of 0 selects the class group chat with a fixed title; Bundle.getInt also
		// returns 0 when the extra is absent. Any other userId makes the userName extra the title.
		Bundle bundle = this.getIntent().getExtras();
		classId = bundle.getInt("classId");
		userId = bundle.getInt("userId");

		if (userId == 0) {
			chatTitle = "班级圈";
		} else {
			chatTitle = bundle.getString("userName");
		}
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
		// Starts page and session tracking for analytics; onPause ends both.
		MobclickAgent.onPageStart("ChatActivity"); // 统计页面
		MobclickAgent.onResume(this);
		oncreat = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChatActivity");
		MobclickAgent.onPause(this);
	}

	// 发送成功
	@Override
	public void onSentSuccessful(MinaMessage minaMessage) {
		// Only chat submissions of type sc are handled. The first entry with id 0 is taken as the
		// one just sent and filled from the submitted message: the current date, own nickname,
		// format, text or image URLs, id from the sn and isWait cleared.
		if (minaMessage.getType().equals("sc")) {
			SubmitChatMessage submitChat = (SubmitChatMessage) minaMessage;
			for (int i = 0; i < mDataArrays.size(); i++) {
				ChatMsgEntity entity = mDataArrays.get(i);
				if (entity.getId() == 0) {
					entity.setDate(getCurrentDate());
					entity.setName(BaseApplication.getLoginInfo().getNickname());
					entity.setFormat(submitChat.getFormat());
					if (submitChat.getFormat() == MpnConstant.FormatOption.IMAGE) {
						// A sent image's URL is added to ImgGroups and becomes the entry text, and
						// its thumbnail is kept for the list.
						ImgGroups.put(submitChat.getFileUrl(),
								submitChat.getFileUrl());
						entity.setText(submitChat.getFileUrl());
						entity.setThumb(submitChat.getThumb());
					}

					else {
						entity.setText(submitChat.getInfo());
					}
					// The sn is converted to int through its string form, so a value beyond the
					// int range throws NumberFormatException.
					entity.setId(Integer.parseInt(submitChat.getSn().toString()));
					entity.setIsWait(false);
					entity.setTimestamp(submitChat.getTimestamp());
					mAdapter.notifyDataSetChanged();
					lv.setSelection(lv.getCount() - 1);
					// Returns after the first match, so each success fills one placeholder.
					return;
				}
			}
		}
	}

	@Override
	public void onSentFailed(Exception e, MinaMessage message) {
		// For a failed sc message, removes the first entry with id 0 and returns.
		if (message.getType().equals("sc")) {
			for (int i = 0; i < mDataArrays.size(); i++) {
				ChatMsgEntity entity = mDataArrays.get(i);
				if (entity.getId() == 0) {
					// 发送失败，索引移除相应即可
					mDataArrays.remove(i);
					mAdapter.notifyDataSetChanged();
					return;
				}
			}
		}
	}

	@Override
	public void onMessageReceived(MinaMessage message) {
		// myId is refreshed from the login info on every message. Only dc deliveries are handled,
		// and scRes is ignored.
		String type = message.getType();
		myId = BaseApplication.getLoginInfo().getUserId();
		if (type.equals("dc")) {
			DeliverChatMessage chat = (DeliverChatMessage) message;
			if (chat.getCtype().equals(MpnConstant.ChatTypeOption.GROUP)) {
				// A group delivery is shown only in a group chat (userId 0), and only when its gid
				// equals classId.
				if (userId == 0) {
					// 接收到mna消息，先判断是否是对应班级
					if (Integer.parseInt(chat.getGid()) == classId) {
						newChatMessage(chat);
					}
					// Marks read up to the delivered message's timestamp only while this activity
					// is the top activity, so deliveries that arrive while it is in the background
					// stay unread.
					if(isOnForeground()){
						mDataBaseHelper.markGroupChatAsReaded(classId, chat.getSubmitTimestamp());
					}

				}
			} else {
				// A private delivery is accepted only when its sender id equals the peer userId.
				if (Integer.parseInt(chat.getSid()) == userId) {
					newChatMessage(chat);
					if(isOnForeground()){
						mDataBaseHelper.markPrivateChatAsReaded(classId, myId, chat.getSubmitTimestamp());
					}

				}
			}
		}

		else if (type.equals("scRes")) {

		}
	}
	
	/**
	 * Appends a delivered message to the end of the list, dated from its submit timestamp as
	 * yyyy-MM-dd HH:mm:ss. An image message keeps its file URL as the text, plus a thumbnail, and
	 * registers the URL in ImgGroups.
	 */
	public void newChatMessage(DeliverChatMessage chat){

		// 将接收到的信息加入列表
		long timestamp = chat.getSubmitTimestamp();
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String msgDate = dateFormat.format(new Date(timestamp));
		
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setDate(msgDate);
		entity.setName(chat.getSname());// 名字号码
		entity.setIsSelf(false);
		entity.setFormat(chat.getFormat());
		if (chat.getFormat() == MpnConstant.FormatOption.IMAGE) {
			entity.setText(chat.getFileUrl());
			entity.setThumb(chat.getThumb());
			ImgGroups.put(chat.getFileUrl(),
					chat.getFileUrl());
		}

		else {
			entity.setText(chat.getInfo());
		}
		// The id comes from msgId through its string form, so a non-integer or out-of-range value
		// throws NumberFormatException.
		entity.setId(Integer.parseInt(chat.getMsgId().toString()));
		entity.setIsWait(true);
		String myHeadFull = chat.getHead();

		// A null head leaves the entity's head unset.
		if (myHeadFull != null) {
			entity.setHead(Util.getHeadFromUrl(myHeadFull));
		}

		entity.setTimestamp(timestamp);
		mDataArrays.add(entity);
		mAdapter.notifyDataSetChanged();// 通知ListView，数据已发生改变
		lv.setSelection(lv.getCount() - 1);// 收到一条信息时，ListView显示选择最后一项

	}

	/**
	 * This screen does not act on connection or network events; these callbacks are empty.
	 */
	@Override
	public void onExceptionCaught(Throwable throwable) {

	}

	@Override
	public void onNetworkChanged(NetworkInfo info) {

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
	
	private boolean isOnForeground() {
        // Asks ActivityManager for the single most recent running task and returns true only when
        // that task's top activity has this class's name; it returns false when no task is
        // reported.
        ActivityManager activeManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = activeManager.getRunningTasks(1);
        if (tasksInfo.size() > 0) {
            String className = ChatActivity.class.getName();
            if (tasksInfo.get(0).topActivity.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}

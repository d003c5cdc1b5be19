/*
 * Keeps a long-lived connection to the MPN push server and turns its messages into status changes
 * and system notifications. onCreate registers this service as the connector's listener and
 * schedules a repeating alarm. onStartCommand connects, and the callbacks then move the
 * application's MPN status from disconnected to connected, inited and logged in, sending an init
 * message and then a login built from the local database and stored password. Delivered chat and
 * notice messages become notifications unless the matching screen is on top. Static task, activity
 * and fragment lists are shared with the UI, and queued tasks reach a main-thread handler.
 */
package cn.mivanix.android.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;

import cn.mivanix.android.R;
import cn.mivanix.android.base.BaseApplication;
import cn.mivanix.android.bbt.BbtListActivity;
import cn.mivanix.android.chat.ChatActivity;
import cn.mivanix.android.interfaces.IBaseActivity;
import cn.mivanix.android.mpn.Constant;
import cn.mivanix.android.news.NewsActivity;
import cn.mivanix.android.notice.NoticeListActivity;
import cn.mivanix.android.sqlite.DataBaseHelper;
import cn.mivanix.android.tool.ClassUser;
import cn.mivanix.android.tool.LoginInfo;
import cn.mivanix.android.tool.Task;
import cn.mivanix.android.tool.Util;

import com.qualazo.mpn.android.MpnConnectorManager;
import com.qualazo.mpn.android.OnMpnMessageListener;
import com.qualazo.mpn.commons.MD5Util;
import com.qualazo.mpn.nio.constant.MpnConstant;
import com.qualazo.mpn.nio.mutual.DeliverChatMessage;
import com.qualazo.mpn.nio.mutual.DeliverNoticeMessage;
import com.qualazo.mpn.nio.mutual.InitMessage;
import com.qualazo.mpn.nio.mutual.InitResMessage;
import com.qualazo.mpn.nio.mutual.LoginMessage;
import com.qualazo.mpn.nio.mutual.LoginResMessage;
import com.qualazo.mpn.nio.mutual.MinaMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MainService extends Service implements Runnable, OnMpnMessageListener {
	
	/**
	 * Set in onCreate and used as the loop condition of run(), which keeps polling while it is
	 * true.
	 */
	public boolean theServiceIsStart=false;
    
    public static final String OPERATION = "operation";
    public static final String BROADCASTACTION = "cn.mivanix.broad";
	
	/**
	 * Filled by newTask and drained by run()/doTask from index 0, so tasks are handled in the
	 * order they were added.
	 */
	public static List<Task> allTask = new ArrayList<Task>();     //pending tasks
	/**
	 * addActivity/addFragment replace an earlier entry with a matching class name, and the get
	 * methods look entries up by simple class name.
	 */
	public static ArrayList<Activity> allActivity = new ArrayList<Activity>();  //registered activities
	public static ArrayList<Fragment> allFragment = new ArrayList<Fragment>();  //registered fragments
	
	private AlarmManager am;
	private MpnConnectorManager manager;
	private BaseApplication mApplication;
	
	//UI
	private Handler hand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			IBaseActivity iba = null;
			switch (msg.what) {
			case 11:
				// getFragmentByName returns null when no registered fragment matches, hence the
				// null check before refresh.
				iba = (IBaseActivity) getFragmentByName("MessageFragment");
				if (iba != null) {
					iba.refresh(11, msg.obj);
				}
				break;
			default:
				break;
			}
		}
	};
	

	/**
	 * 
	 * @param task
	 */
	public static void newTask(Task task) {
		allTask.add(task);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		theServiceIsStart = true;
		// Must be set before startRefreshTiming, which schedules its alarm through it.
		am = (AlarmManager) getSystemService(ALARM_SERVICE);
		startRefreshTiming();
		
		//init mpn
		manager = MpnConnectorManager.getManager(this);
		// The connector's handlers are created before this service registers as listener, so
		// session events arrive in the onConnection*, onSent* and onMessageReceived methods below.
		manager.createExceptionCaughtHandler();
		manager.createMessageReceivedHandler();
		manager.createMessageSentFailedHandler();
		manager.createMessageSentSuccessfulHandler();
		manager.createSessionClosedHandler();
		manager.createSessionCreatedHandler();
		manager.createConnectionFailedHandler();
		manager.registerMessageListener(this);
		
		// Holds the token and MPN status that onStartCommand and every callback read or update.
		mApplication = (BaseApplication) getApplication();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flag, int startId) {
		// mpnConnect does nothing when already connected. If init has already succeeded, a login
		// is sent at once so a newly logged-in user is registered; otherwise login follows the
		// initRes reply. START_STICKY asks the system to recreate the service after it is killed.
		mpnConnect(Constant.MPN_SERVER_HOST, Constant.MPN_SERVER_PORT);
		if (mApplication.getMpnStatus() >= Constant.MPN_STATUS_INITED) { // 已 init 的连接: 把新登录的用户交给推送
			doMpnLogin();
		}
		return START_STICKY;
	}
	
	private void mpnConnect(String host, int port) {
		if (!manager.isConnected()) {
			try {
				// Exceptions from connect are printed and swallowed, so reconnection is left to
				// the failure and network callbacks.
				manager.connect(host, port);	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void onDestroy() {
		// The listener is removed before destroy so no callback reaches a service being torn down.
		manager.removeMessageListener(this);
		manager.destroy();
	}
	
	public void stop() {
		this.stopSelf();
	}
	
	public void run() {
		// Polls every 100 ms. Taking and handling the head task both happen under the lock on
		// allTask, so doTask's removal runs under that same lock.
		while (theServiceIsStart) {
			try {
				synchronized (allTask) {
					if (allTask.size() > 0) {
						// Index 0 is the oldest queued task.
						Task lastTask = allTask.get(0);
						doTask(lastTask);
					}
				}
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 
	 * @param task
	 */
	public void doTask(Task task) {
		Message mess = hand.obtainMessage();
		// The task ID becomes the message's what; for ID 11 obj is null, so
		// MessageFragment.refresh receives null.
		mess.what = task.getTaskID();
		try {
			switch (task.getTaskID()) {
			case 11:
				mess.obj = null;
				break;
			default:
				break;
			}
			hand.sendMessage(mess);
			// Removed only after a successful send; if sending throws, the task stays at the head
			// and run() retries it on the next pass.
			allTask.remove(task);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * getActivityByName
	 * @param name
	 * @return
	 */
	public static Activity getActivityByName(String name) {
		Activity ac = null;
		for (Iterator iterator = allActivity.iterator(); iterator.hasNext();) {
			ac = (Activity) iterator.next();
			// Substring match: "." + name must occur in the qualified class name, so
			// "ChatActivity" matches cn.mivanix.android.chat.ChatActivity. The first match in list
			// order wins, and null is returned if none matches.
			if (ac.getClass().getName().indexOf("." + name) >= 0) {
				break;
			} else {
				ac = null;
			}
		}
		return ac;
	}
	
	/**
	 * addActivity
	 * @param activity
	 */
	public synchronized static void addActivity(Activity activity) {
		String name = activity.getClass().getName();
		int num = 0;
		for (Iterator iterator = allActivity.iterator(); iterator.hasNext();) {
			Activity ac = (Activity) iterator.next();
			// The first entry whose class name contains the new one's is removed by index and the
			// loop stops at once, so the iterator is not used after the change. The new instance
			// is appended at the end.
			if (ac.getClass().getName().indexOf(name) >= 0) {
				allActivity.remove(num);
				break;
			}
			num++;
		}
		allActivity.add(activity);
	}
	
	
	/**
	 * getFragmentByName
	 * @param name
	 * @return
	 */
	public static Fragment getFragmentByName(String name) {
		Fragment ac = null;
		for (Iterator iterator = allFragment.iterator(); iterator.hasNext();) {
			ac = (Fragment) iterator.next();
			// Same substring rule as getActivityByName; the handler looks up "MessageFragment"
			// this way.
			if (ac.getClass().getName().indexOf("." + name) >= 0) {
				break;
			} else {
				ac = null;
			}
		}
		return ac;
	}
	
	/**
	 * addFragment
	 * @param fragment
	 */
	public synchronized static void addFragment(Fragment fragment) {
		String name = fragment.getClass().getName();
		int num = 0;
		for (Iterator iterator = allFragment.iterator(); iterator.hasNext();) {
			Fragment ac = (Fragment) iterator.next();
			// Same replace-then-append rule as addActivity.
			if (ac.getClass().getName().indexOf(name) >= 0) {
				allFragment.remove(num);
				break;
			}
			num++;
		}
		allFragment.add(fragment);
	}

	private IBinder binder = new LocalBinder();

	/**
	 * Lets a client bound in the same process call this service's public methods directly.
	 */
	public class LocalBinder extends Binder {

		public MainService getService() {
			// Return this instance of LocalService so clients can call public methods
			return MainService.this;
		}
	}
	
	
	@Override
	public IBinder onBind(Intent arg0) {
		
		return binder;
	}
	/**
	 * Mpn中的方法
	 */

	@Override
	public void onConnectionClosed() {
		// Token cleared and status reset. A reconnect is tried only when Util reports an active
		// internet connection; otherwise it waits for onNetworkChanged or the next onStartCommand.
		mApplication.setToken(null);
		mApplication.setMpnStatus(Constant.MPN_STATUS_DISCONNECTED);
		if (Util.isInternetConnectionActive(this)) { //internet is active
			manager.connect(Constant.MPN_SERVER_HOST, Constant.MPN_SERVER_PORT);
		}
	}

	@Override
	public void onConnectionSuccessful() {
		// A new session drops any earlier token.
		mApplication.setToken(null);
		mApplication.setMpnStatus(Constant.MPN_STATUS_CONNECTED);
		
		String deviceId = mApplication.getMpnDeviceId();
		String apiKey = mApplication.getApiKey();
		InitMessage initMessage = new InitMessage();
		initMessage.setDid(deviceId);
		long timestamp = System.currentTimeMillis();
		initMessage.setTimestamp(timestamp);
		// MD5Util.MD5 over deviceId, timestamp and apiKey. The device id and timestamp travel with
		// the hash so the server can recompute it. The status advances only when initRes reports
		// OK.
		String hash = MD5Util.MD5(deviceId, timestamp, apiKey);
		initMessage.setHash(hash);

		manager.send(initMessage);
	}

	@Override
	public void onConnectionFailed(Exception cause) {
		if(Util.isInternetConnectionActive(this)) { //internet is active
			manager.connect(Constant.MPN_SERVER_HOST, Constant.MPN_SERVER_PORT);
		}
	}

	@Override
	public void onExceptionCaught(Throwable cause) {
		cause.printStackTrace();
	}

	@Override
	public void onSentSuccessful(MinaMessage minaMessage) {
		
	}

	@Override
	public void onSentFailed(Exception cause, MinaMessage minaMessage) {
		// Resent only while a session is up; otherwise the message is dropped, since reconnecting
		// runs init and login again.
		if (manager.isConnected()) { // a closed session reconnects, inits and logs in again
			manager.send(minaMessage); //ReSend
		}
	}

	@Override
	public void onMessageReceived(MinaMessage message) {
		String type = message.getType();
		
		// Dispatch is by type string; unrecognised types are ignored.
		if (type.equals("initRes")) {
			InitResMessage initRes = (InitResMessage) message;
			// A result other than OK leaves the status at connected and sends no login.
			if (initRes.getResult().intValue() == MpnConstant.MessageResultOption.OK) {
				mApplication.setMpnStatus(Constant.MPN_STATUS_INITED);
				doMpnLogin();
			}
		} else if (type.equals("loginRes")) {
			LoginResMessage loginRes = (LoginResMessage) message;
			if (loginRes.getResult().intValue() == MpnConstant.MessageResultOption.OK) {
				String token = loginRes.getToken();
				mApplication.setToken(token);
				mApplication.setMpnStatus(Constant.MPN_STATUS_LOGINED);
			}			
		} else if (type.equals("logoutRes")) {
			mApplication.setMpnStatus(Constant.MPN_STATUS_INITED);
		} else if (type.equals("dc")) {
			//deliver chat message
			DeliverChatMessage chat = (DeliverChatMessage) message;
			boolean toNotif = false;
			// A notification is shown when the app is not on top, or when it is but ChatActivity
			// is not the top activity.
			if (isInBackground()) {
				toNotif = true;
			} else {
				if (!isOnForeground(ChatActivity.class.getName())) {
					toNotif = true;
				}
			}
			if (toNotif) {
				//在Notification上显示一条提示信息
				showChatNotif(chat);
			}
		} else if (type.equals("dn")) {
			//deliver notice message
			DeliverNoticeMessage notice = (DeliverNoticeMessage) message;
			boolean toNotif = false;
			// Stays empty in the background, so the notification text is only the notice title. In
			// the foreground a channel prefix is added. An unknown cid in the foreground never
			// sets toNotif, and in the background showNoticeNotif returns without notifying.
			String title = "";
			if (isInBackground()) {
				toNotif = true;
			} else {
				if (notice.getCid().equals("bbt")) {//公告
					title = "公告：";
					if (!isOnForeground(BbtListActivity.class.getName())) {
						toNotif = true;
					}
				}
				if (notice.getCid().equals("news")) {//教育新闻
					title = "教育新闻：";
					if (!isOnForeground(NewsActivity.class.getName())) {
						toNotif = true;
					}
				}
				if (notice.getCid().equals("school")) {//校通知
					title = "校通知：";
					if (!isOnForeground(NoticeListActivity.class.getName())) {
						toNotif = true;
					}
				}
			}
			if (toNotif) {
				//在Notification上显示一条提示信息
				String obj= title+notice.getTitle();
				showNoticeNotif(notice.getCid(), obj, notice.getSubmitTimestamp());
			}
		}
	}

	@Override
	public void onNetworkChanged(NetworkInfo info) {
		if (info != null) { //internet is active
			// Any non-null info triggers connect directly, without the isConnected check done by
			// mpnConnect.
			manager.connect(Constant.MPN_SERVER_HOST, Constant.MPN_SERVER_PORT);
		}
	}
	
	private void doMpnLogin() {
		
		LoginInfo loginInfo = BaseApplication.getLoginInfo();
		// Does nothing when no user is logged in. The token stays null until a loginRes with OK
		// supplies a new one.
		if (loginInfo!=null) {
			mApplication.setToken(null);
			
			LoginMessage login = new LoginMessage();
			long timestamp = System.currentTimeMillis();
			login.setTimestamp(timestamp);
			
			int userid = loginInfo.getUserId();
			DataBaseHelper mDataBaseHelper = new DataBaseHelper(this);
			ArrayList<ClassUser> classList = mDataBaseHelper.getClassUserListByUserId(userid);
			// Class IDs joined with commas, e.g. classes 3 and 7 give "3,7". gids stays unset when
			// the user has no classes; oids below follows the same rule.
			StringBuffer gids = new StringBuffer();//classes
			int size = classList.size();
			for (int i=0; i<size; i++) {
				ClassUser classUser = classList.get(i);
				gids.append(String.valueOf(classUser.getclassId()));
				if (i!=(size-1)) {//comma 
					gids.append(",");
				}
			}
			if (gids.length()>0) {
				login.setGids(gids.toString());//classes
			}
			
			List<String> orgList = mDataBaseHelper.getOrgIdsByUserId(userid);
			StringBuffer oids = new StringBuffer();
			size = orgList.size();
			for (int i=0; i<size; i++) {
				oids.append(String.valueOf(orgList.get(i)));
				if (i!=(size-1)) {
					oids.append(",");
				}
			}
			if (oids.length()>0) {
				login.setOids(oids.toString());//orgs
			}
			login.setUs(1);//user type
			login.setUid(String.valueOf(userid));//user
			
			//user password
			SharedPreferences mDefaultPrefs = getSharedPreferences("sysconfig", Context.MODE_PRIVATE);
			// Read from the "sysconfig" preferences. If no password was stored it is null and is
			// set as null.
			String password = mDefaultPrefs.getString("password", null);
			login.setPwd(password);
			
			String head = loginInfo.getHead_icon_url();
			login.setHead(Util.getHeadFromUrl(head));//user head
			
			String nickname = loginInfo.getNickname();
			login.setSname(nickname);//nickname
			
			MpnConnectorManager.getManager(MainService.this).send(login);
		}
	}
	
	private void showNoticeNotif(String channelId, String info, long timestamp) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		// Every notification from this service uses id 0, so a new one replaces the previous
		// notice or chat notification.
		notification.icon = R.drawable.haolaoshi;//通知图标
		
		//设置默认灯光
		notification.defaults = Notification.DEFAULT_LIGHTS;
		//设置默认声音
		notification.defaults |= Notification.DEFAULT_SOUND;
		//点击后通知会自动消失
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		//设置时间
		notification.when = timestamp;
		
		//设置滚动文字提示
		notification.tickerText = info;
		PendingIntent contentIntent = null;
		
		String title;
		if (channelId.equals("news")) {
			title = "班班通新闻已更新";
			Intent intent = new Intent(this, NewsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 0 and flags 0: an existing matching PendingIntent for this activity is
			// reused as is.
			contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
		} else if (channelId.equals("bbt")) {
			title = "您有新的班班通公告";
			Intent intent = new Intent(this, BbtListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
		} else if (channelId.equals("school")) {
			title = "您有新的校通知 ";
			Intent intent = new Intent(this, NoticeListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
		} else {
			// Only the news, bbt and school channels produce a notification.
			return;
		}
		notification.setLatestEventInfo(this, title, info, contentIntent);
		//把Notification传递给 NotificationManager
		nm.notify(0, notification);
	}
	
	private void showChatNotif(DeliverChatMessage chat) {
		String senderName = chat.getSname();
		String info;
		if (chat.getCtype().equals(MpnConstant.ChatTypeOption.GROUP)) {
			info = senderName + "在班级圈中发布了新消息";
		} else {
			info = senderName + "有新的聊天消息";
		}
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = R.drawable.haolaoshi;//通知图标
		
		//设置默认灯光
		notification.defaults = Notification.DEFAULT_LIGHTS;
		//设置默认声音
		notification.defaults |= Notification.DEFAULT_SOUND;
		//点击后通知会自动消失
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		//设置时间
		notification.when = System.currentTimeMillis();
		//设置滚动文字提示
		notification.tickerText = info;
		PendingIntent contentIntent = null;
		
		Intent intent;
		// Parsed for both branches, though only the private-chat bundle uses it. parseInt throws
		// NumberFormatException on a missing or non-numeric value.
		int classId = Integer.parseInt((String) chat.getParamValue("classId"));
		if (chat.getCtype().equals(MpnConstant.ChatTypeOption.GROUP)) {
			intent = new Intent(this, ChatActivity.class);
			Bundle bundle = new Bundle();
			// A group chat opens ChatActivity on the class from gid with userId 0; a private chat
			// opens it on the sender's id and name.
			bundle.putInt("classId", Integer.parseInt(chat.getGid()));
			bundle.putInt("userId", 0);
			intent.putExtras(bundle);
		} else {
			intent = new Intent(this, ChatActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("classId", classId);
			bundle.putInt("userId", Integer.parseInt(chat.getSid()));
			bundle.putString("userName", chat.getSname());
			intent.putExtras(bundle);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_UPDATE_CURRENT puts this chat's extras into an earlier pending intent with the same
		// request code.
		contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(this, "班级消息", info, contentIntent);
		//把Notification传递给 NotificationManager
		nm.notify(0, notification);
	}
	
	//判斷應用是否位於背景
	private boolean isInBackground() {
		ActivityManager activeManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		// Asks for at most one task, the top one. The app counts as foreground only if that task's
		// top activity belongs to this package; an empty list means background.
		List<ActivityManager.RunningTaskInfo> tasksInfo = activeManager.getRunningTasks(1);
		if(tasksInfo.size() > 0) {
			//应用程序位于堆栈的顶层
			if(getPackageName().equals(tasksInfo.get(0).topActivity.getPackageName())) {
				return false;
			}
		}
		return true;
	}
	
	//判斷應用中某一个Activity是否处于前景 isInBackground优先
	private boolean isOnForeground(String activityName) {
		ActivityManager activeManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasksInfo = activeManager.getRunningTasks(1);
		if(tasksInfo.size() > 0) {
			//应用程序位于堆栈的顶层
			if(activityName.equals(tasksInfo.get(0).topActivity.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 	启动计时器
	 */
    private void startRefreshTiming() {
		try {
	        Intent intent = new Intent(this, TimerReceiver.class);
	        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
	        long firstTime = System.currentTimeMillis();
	        // Broadcasts to TimerReceiver at once and then every 300000 ms (5 minutes), waking the
	        // device. With request code 0 a later call replaces the earlier alarm. Exceptions are
	        // ignored.
	        am.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, 300000L, pendingIntent);
        } catch (Exception e) {
        	
        }
    }
}

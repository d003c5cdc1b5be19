/*
 * Application subclass that holds process-wide state: a static reference to itself, static login
 * info and session id, and per-instance push-messaging credentials (user id, token, device id, API
 * key) plus a running message counter. onCreate records the start time, installs a crash handler
 * that schedules a restart of the menu activity, builds the device id, reads the API key from
 * manifest meta-data and prepares region data. onTerminate releases the pinyin conversion
 * resources.
 */
package cn.mivanix.android.base;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import cn.mivanix.android.debug.Debug;
import cn.mivanix.android.hanzi.ChineseToPinyinResource;
import cn.mivanix.android.mpn.util.DeviceIdBuilder;
import cn.mivanix.android.tool.LoginInfo;
import cn.mivanix.android.tool.RegionsUtil;
import cn.mivanix.android.view.MenuFragmentActivity;

import java.util.List;

public class BaseApplication extends Application{

	private static BaseApplication mInstance = null;
	public static LoginInfo mLoginInfo = null;
	public static String USER_SESSIONID = null;
	public List<Fragment> mGetGoldCoinsFragments;
    private PendingIntent m_restartIntent;
	
	private String userId;
	private String token;
	private String deviceId;
	private String apiKey;
	private long messageSn;
	private int mpnStatus = 0;
	
	public String getMpnUserId() {
		return userId;
	}

	public void setMpnUserId(String userId) {
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getMpnDeviceId() {
		return deviceId;
	}

	public void setMpnDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}
	
	/**
	 * Increments before returning, so after onCreate resets the counter to 0 the first call
	 * returns 1, the next returns 2, and so on.
	 */
	public long getMessageSn() {
		messageSn++;
		return messageSn;
	}
	
	public int getMpnStatus() {
		return mpnStatus;
	}

	public void setMpnStatus(int mpnStatus) {
		this.mpnStatus = mpnStatus;
	}
	
	/**
	 * Returns null when the package lookup fails or the meta-data bundle or key is absent; a
	 * missing bundle surfaces as an exception, which is caught and printed.
	 */
	private String readApiKey() {
		String apikey = null;
		String pkgName = this.getPackageName();
        try {
            ApplicationInfo info = this.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            apikey = info.metaData.getString("com.qualazo.mpn.apikey");
        } catch (Exception e) {
        	e.printStackTrace(); 
        }
        return apikey;
	}

	
	@Override
	public void onCreate() {
		mLoginTime = System.currentTimeMillis();
		// The static instance is published before anything else, so getBBTContactApplication works
		// for code that runs during the rest of startup.
		mInstance = this;
		// The crash handler is installed before super.onCreate and the remaining setup, so
		// failures in those steps also go through the restart path.
		initCrash();
		//初始化系统的一些配置信息
		super.onCreate();
		deviceId = DeviceIdBuilder.buildDeviceId(this.getPackageName());
		apiKey = readApiKey();
		messageSn = 0;
		RegionsUtil.getInstance().setupRegionsUtil(this);
	}
	public long mLoginTime;


	public static void setLoginInfo(LoginInfo loginInfo) {
		Debug.println("setLoginInfo(LoginInfo LoginInfo)");

		mLoginInfo=loginInfo;
	}
    
	public static LoginInfo getLoginInfo(){
		return mLoginInfo;
	}
	public static String getUSER_SESSIONID() {
		return USER_SESSIONID;
	}
	public static void setUSER_SESSIONID(String sESSIONID) {
		USER_SESSIONID = sESSIONID;
		Debug.println("setSessionId======="+USER_SESSIONID);
	}
	
	@Override
	public void onTerminate() {
		//退出程序的时候，回收汉字转化成拼音的资源文件
		ChineseToPinyinResource.recyleChineseToPinyin();
		super.onTerminate();
	}
	
	/**
	 * Returns the instance stored in onCreate, or null if onCreate has not yet run.
	 */
	public static BaseApplication getBBTContactApplication(){
		return mInstance;
	}
	
  	/**
	 * 捕获未处理的异常，提示后重启项目
	 */
	private synchronized void initCrash() {

		Intent intent = new Intent(getApplicationContext(), MenuFragmentActivity.class);
		intent.putExtra("isCrash", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The restart PendingIntent opens the menu activity in a new task with an isCrash extra
		// set to true, so that screen can tell it was reached after a crash.
		m_restartIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, intent, 0);
		// 重启整个程序      
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override 
			public void uncaughtException(Thread thread, Throwable ex) {
				ex.printStackTrace(); 
				StackTraceElement[] messages = ex.getStackTrace();
		        for(int i =0, length = messages.length; i < length; i++){
		        	Log.e("main", "uncaughtException " +messages[i].toString());
		        }
				 // Showing a Toast needs a Looper, so a helper thread prepares one, shows the
				 // message and sets an alarm to fire the restart intent 3000 ms later; loop()
				 // keeps that thread alive while the toast displays.
				 new Thread(){  
		                @Override  
		                public void run() { 
		                   Looper.prepare(); 
		                   Toast.makeText(getApplicationContext(), "请稍等需要重新加载项目",  Toast.LENGTH_LONG).show();
		                   AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		                   mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 3000, m_restartIntent); 
		                   Looper.loop(); 
		                } 
		           }.start(); 
				try {
					// Waits 2000 ms so the toast can appear before the process is killed; the
					// alarm is held by the system and fires about one second after the kill.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(1);
			}
		});
	}

	
}

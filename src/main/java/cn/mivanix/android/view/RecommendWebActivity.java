/*
 * Shows a server web page in a WebView whose URL is built only once the first AMap location fix
 * arrives. onCreate reads the "data" extra, wires up the WebView and starts location updates.
 * onLocationChanged stores the coordinates, stops the updates and picks a URL from extrasData,
 * then sets the stored cookie before loading. Page scripts call back through the "js2Java" bridge
 * to ask for login state, open a lesson or map screen and update the user's points. Updates are
 * also stopped in onPause and onDestroy, and onResume restarts them only while no fix has arrived.
 */
package cn.mivanix.android.view;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cn.mivanix.android.R;
import cn.mivanix.android.base.BaseActivity;
import cn.mivanix.android.base.BaseApplication;
import cn.mivanix.android.custom.Constants;
import cn.mivanix.android.debug.Debug;
import cn.mivanix.android.interfaces.IBaseActivity;
import cn.mivanix.android.map.MarkerActivity;
import cn.mivanix.android.sqlite.DataBaseHelper;
import cn.mivanix.android.tool.Util;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.umeng.analytics.MobclickAgent;

/**
 * 为网页版辅助类
 * 
 */
public class RecommendWebActivity extends BaseActivity implements IBaseActivity, AMapLocationListener {
	private LoginActivity.OnShowMoreFragmentListener onShowMoreFragmentListener;
	/**
	 * Value of the "data" extra: "0", "scratchcard", a string containing "http" that is used as
	 * the base URL, or any other value, which is sent as the type parameter.
	 */
	private String extrasData;
	/**
	 * Set only when extrasData is "scratchcard"; otherwise it stays null.
	 */
	private String lessonId;

	/**
	 * 全局的上下文
	 */
	public static Context mContext;
	/**
	 * True between onResume and onStop of an instance, false otherwise.
	 */
	public static boolean oncreat = false;
	/**
	 * onActivityResult casts this to OnShowLessonFragmentListener, so setActivity must supply such
	 * an object before a result code 100 can arrive.
	 */
	public static Activity menuFragment;

	public static void setActivity(Activity mMenufragment) {
		menuFragment = mMenufragment;
	}

	/**
	 * webview
	 */
	public static WebView mWebView;
	private String url = "http://203.0.113.10:8080/dclass/recommend.jsp?lat=39.201&lng=117.345";

	@Override
	public void init() {}

	@Override
	public void refresh(Object... param) {}

	private DataBaseHelper mDataBaseHelper;
	private SharedPreferences mDefaultPrefs;
	private LocationManagerProxy mAMapLocManager = null;
	/**
	 * 经纬度
	 */
	private double lat = 0;
	/**
	 * Both coordinates stay 0 until the first fix; onResume reads "both still 0" as "no fix yet".
	 */
	private double lng = 0;

	// 进度条加载
	RelativeLayout bar;

	/**
	 * Clears session cookies and sets the stored "cookie" preference for the given URL, syncing
	 * before and after, so callers run it just before each loadUrl.
	 */
	public static void synCookies(Context context, String url) {
		CookieSyncManager.createInstance(context).sync();
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// 这是初始化
		cookieManager.removeSessionCookie();
		// 这里设置你要传给h5的东西
		cookieManager.setCookie(url, Util.getPreference("cookie"));
		CookieSyncManager.getInstance().sync();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recommend_fargment_layout);
		mContext = this;
		Bundle extras;
		extras = this.getIntent().getExtras();
		// The intent must carry extras, and onLocationChanged calls contains on this value, so the
		// "data" extra has to be present.
		extrasData = extras.getString("data");

		if ("scratchcard".equals(String.valueOf(extrasData))) {
			// getInt yields 0 when "lessonId" is absent, which then becomes the string "0".
			int lessonid = extras.getInt("lessonId");
			lessonId = String.valueOf(lessonid);
		}
		// Must run before setListener, which uses mWebView, bar and mContext.
		findViewById();
		setListener();
		mWebView.getSettings().setJavaScriptEnabled(true);
	}

	protected void findViewById() {
		mWebView = (WebView) this.findViewById(R.id.recommend_fargment_layout_webview);
		bar = (RelativeLayout) findViewById(R.id.outframe);
		mDefaultPrefs = getSharedPreferences("sysconfig", 0);
		mDataBaseHelper = new DataBaseHelper(this);

	}

	/**
	 * 设置WebView并开始定位
	 * */
	protected void setListener() {
		mWebView.setVerticalScrollbarOverlay(true);
		mWebView.getSettings().setJavaScriptEnabled(true);

		// 允许启用文件访问
		mWebView.getSettings().setAllowFileAccess(true);
		// 支持多开窗口
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// 取消历史密码
		mWebView.getSettings().setSavePassword(false);
		// 禁用缓存
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebViewClient(new WebViewClient() {
			// Returning true in both branches means the WebView never follows a link by itself;
			// same-site links are reloaded through loadUrl.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 本站页面在此打开; 其他网站交给系统, 不带 js2Java 和会话 cookie
				if (url.startsWith(Constants.HTTP)) {
					view.loadUrl(url);
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			// The bar is shown on every progress update and hidden only at 100, so it comes back
			// for each new page load.
			public void onProgressChanged(WebView view, int progress) {
				bar.setVisibility(view.VISIBLE);
				if (progress == 100) {
					bar.setVisibility(view.GONE);
				}
			}
		});

		// Makes this activity's @JavascriptInterface methods callable from page script as js2Java.
		mWebView.addJavascriptInterface(this, "js2Java");

		// Nothing is loaded yet; the first page load waits for a fix in onLocationChanged.
		mAMapLocManager = LocationManagerProxy.getInstance(mContext);
		mAMapLocManager.requestLocationUpdates("lbs", 5000, 10, this);
	}

	@Override
	public void onLocationChanged(Location location) {}

	/**
	 * Acts on the first fix only: updates are removed and the manager is released, so each
	 * location session loads one page. Example: a "data" extra of "2" loads mobile/recommend.jsp
	 * with the fixed lat and lng, type=2, the channel id and the region code.
	 */
	public void onLocationChanged(AMapLocation loc) {
		lat = loc.getLatitude();
		lng = loc.getLongitude();
		Log.e("Map", "Location changed : Lat: " + loc.getLatitude() + " Lng: " + loc.getLongitude());
		if (mAMapLocManager != null) {
			mAMapLocManager.removeUpdates(this);
			mAMapLocManager.destory();
		}
		// Null marks location as stopped; onPause, onDestroy and onResume all check this.
		mAMapLocManager = null;
		// In the URL branch the parameters are appended with '&', so that URL is expected to
		// already carry a query string.
		if (!extrasData.contains("http")) {
			// 机构id
			String channelid;
			// The org id comes from the "dclassorgid" preference. Otherwise it falls back to the
			// application meta-data "channelid", read as an int, or to "0" if the package lookup
			// fails.
			if (mDefaultPrefs.getString("dclassorgid", null) == null) {
				try {
					channelid = getMetadata(mContext, 1, "channelid", null);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					channelid = "0";
				}
			} else {
				channelid = mDefaultPrefs.getString("dclassorgid", null);
			}
			if ("0".equals(String.valueOf(extrasData))) {
				String cookiestr = Util.getPreference("cookie");
				int k = cookiestr.lastIndexOf("=");
				// Takes the text after the last '=' and drops the last character. Example: a
				// stored cookie "sid=xyz;" gives "xyz". With no '=', k is -1 and only the last
				// character is removed. The preference must be non-null.
				String cookie = cookiestr.substring(k + 1, cookiestr.length() - 1);
				String url = Constants.HTTP + "mobile/recommend.jsp?lat=" + String.valueOf(lat) + "&lng="
						+ String.valueOf(lng) + "&type=" + String.valueOf(extrasData) + "&channelid=" + channelid
						+ "&sectioncode=" + MenuFragmentActivity.regionsCode + "&cookie=" + cookie;
				Debug.println("mWebView.loadUrl(url): " + url);
				mWebView.getSettings().setJavaScriptEnabled(true);
				synCookies(mContext, url);
				mWebView.loadUrl(url);
			} else if ("scratchcard".equals(String.valueOf(extrasData))) {
				// The scratch card page gets only the lesson id, with no coordinates or channel
				// id.
				String url = Constants.HTTP + "/mobile/scratchcard.jsp?src=dclass" + "&id=" + lessonId;
				Debug.println("mWebView.loadUrl(url): " + url);
				mWebView.getSettings().setJavaScriptEnabled(true);
				synCookies(mContext, url);
				mWebView.loadUrl(url);
			} else {
				String url = Constants.HTTP + "mobile/recommend.jsp?lat=" + String.valueOf(lat) + "&lng="
						+ String.valueOf(lng) + "&type=" + String.valueOf(extrasData) + "&channelid=" + channelid
						+ "&sectioncode=" + MenuFragmentActivity.regionsCode;
				Debug.println("mWebView.loadUrl(url): " + url);
				mWebView.getSettings().setJavaScriptEnabled(true);
				synCookies(mContext, url);
				mWebView.loadUrl(url);
			}
		} else {
			// 机构id
			String channelid;
			if (mDefaultPrefs.getString("dclassorgid", null) == null) {
				try {
					channelid = getMetadata(mContext, 1, "channelid", null);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					channelid = "0";
				}
			} else {
				channelid = mDefaultPrefs.getString("dclassorgid", null);
			}
			String url = extrasData + "&lat=" + String.valueOf(lat) + "&lng=" + String.valueOf(lng) + "&channelid="
					+ channelid;
			Debug.println("mWebView.loadUrl(url): " + url);
			mWebView.getSettings().setJavaScriptEnabled(true);
			synCookies(mContext, url);
			mWebView.loadUrl(url);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public void onPause() {
		super.onPause();
		// Stops location while paused; onResume restarts it only if no fix was received.
		if (mAMapLocManager != null) {
			mAMapLocManager.removeUpdates(this);
			mAMapLocManager.destory();
		}
		mAMapLocManager = null;
		MobclickAgent.onPageEnd("RecommendWebActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		if (mAMapLocManager != null) {
			mAMapLocManager.removeUpdates(this);
			mAMapLocManager.destory();
		}
		mAMapLocManager = null;
		super.onDestroy();
	}

	// 判断是否是登录状态并传给h5
	@JavascriptInterface
	public void showGetLoginInfo() {
		Debug.println("showGetLoginInfo");
		// 桥接方法在 JavaBridge 线程上执行, WebView 只能在主线程调用
		runOnUiThread(new Runnable() {
			public void run() {
				// Sends the user id only when logged in and login info exists; every other case
				// sends 0.
				if (WelcomeActivity.isLogin) {
					if (BaseApplication.getLoginInfo() != null)
						mWebView.loadUrl("javascript:setLoginInfo("
								+ String.valueOf(BaseApplication.getLoginInfo().getUserId()) + ")");
					else {
						mWebView.loadUrl("javascript:setLoginInfo(0)");
					}
				} else {
					mWebView.loadUrl("javascript:setLoginInfo(0)"); // 未登录
				}
			}
		});
	}

	/**
	 * Runs on the bridge thread. It scans LessonFargment's three static lists for the lesson id
	 * and passes the combined state under the "orgId" key.
	 */
	@JavascriptInterface
	public void showLesson(String orgId, int lessonId, int orgType, String lessonName, String lessonUrl,
			String lessonImg) {
		Bundle bundle = new Bundle();
		boolean isCollect = false;
		boolean isApply = false;
		boolean isAdd = false;
		for (int i = 0; i < LessonFargment.mItemArraysCollect.size(); i++) {
			if (LessonFargment.mItemArraysCollect.get(i).getLessonId() == lessonId) {
				isCollect = true;
			}
		}
		for (int i = 0; i < LessonFargment.mItemArraysAdd.size(); i++) {
			if (LessonFargment.mItemArraysAdd.get(i).getLessonId() == lessonId) {
				isAdd = true;
			}
		}
		for (int i = 0; i < LessonFargment.mItemArraysApply.size(); i++) {
			if (LessonFargment.mItemArraysApply.get(i).getLessonid() == lessonId) {
				isApply = true;
			}
		}
		// Apply overrides add. Examples: add, apply and collect all true give "apply&collect";
		// only add gives "add"; only collect gives "&collect"; none gives "".
		String type = "";
		if (isAdd == true) {
			if (isCollect == true) {
				type = "add&collect";
			} else {
				type = "add";
			}
		}
		if (isApply == true) {
			if (isCollect == true) {
				type = "apply&collect";
			} else {
				type = "apply";
			}
		}
		if (isAdd == false && isApply == false) {
			if (isCollect == true) {
				type = "&collect";
			}
		}
		bundle.putString("orgId", type);
		bundle.putInt("lessonId", lessonId);
		bundle.putInt("orgType", orgType);
		bundle.putString("lessonName", lessonName);
		bundle.putString("lessonUrl", lessonUrl);
		bundle.putString("lessonImg", lessonImg);
		Intent intent = new Intent(mContext, LessonWebActivity.class);
		intent.putExtras(bundle);
		// Request code 100; onActivityResult acts on a result code of 100 from the lesson screen.
		startActivityForResultBase(intent, 100);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Switches on resultCode: 100 tells menuFragment to show its lesson fragment and then
		// closes this screen.
		switch (resultCode) {
		case 100:
			OnShowLessonFragmentListener listener = (OnShowLessonFragmentListener) menuFragment;
			listener.onShowLessonFragment();
			finish();
			break;
		default:
			break;

		}

	}

	/**
	 * 打开地图显示机构位置
	 * 
	 * @param orgName
	 * @param strLat
	 * @param strLng
	 */
	@JavascriptInterface
	public void showMap(String orgName, String strLat, String strLng) {
		// parseDouble throws on a missing or non-numeric coordinate string from the page.
		double lng = Double.parseDouble(strLng);
		double lat = Double.parseDouble(strLat);

		Bundle bundle = new Bundle();
		bundle.putDouble("lng", lng);
		bundle.putDouble("lat", lat);
		bundle.putString("title", orgName);
		Intent intent = new Intent(RecommendWebActivity.mContext, MarkerActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);

	}

	/**
	 * 更新当前登录用户的积分
	 * 
	 * @param userid
	 * @param point
	 */
	@JavascriptInterface
	public void showPoint(int userid, int point) {
		// Uses the logged-in user's id, so login info must be non-null. The point value is written
		// both to the database and to the in-memory login info.
		mDataBaseHelper.updateUserPoint(BaseApplication.getLoginInfo().getUserId(), point);
		BaseApplication.getLoginInfo().setPoint(point);
		Debug.println("showPoint: " + point + "     " + BaseApplication.getLoginInfo().getPoint());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through WebView history; on the first page it finishes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		super.onStop();
		oncreat = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 定位在 onPause 中停止; 还没有定位结果 (页面未加载) 时重新开始
		if (mAMapLocManager == null && lat == 0 && lng == 0) {
			mAMapLocManager = LocationManagerProxy.getInstance(mContext);
			mAMapLocManager.requestLocationUpdates("lbs", 5000, 10, this);
		}
		MobclickAgent.onPageStart("RecommendWebActivity");
		MobclickAgent.onResume(this);
		oncreat = true;
	}

	public interface OnShowLessonFragmentListener {
		void onShowLessonFragment();
	}

	/**
	 * 当MANIFEST中有多个UMENG—CHANNEL标签时，此方法获得对应类型的CHANNELID
	 * 
	 * @param ctx
	 * @param type
	 *            是哪个类型的component
	 * @param key
	 *            MANIFEST中的NAME属性值
	 * @param cls
	 *            组件类
	 * @return meta-data的值
	 * @throws PackageManager.NameNotFoundException
	 */
	public String getMetadata(Context ctx, int type, String key, Class<?> cls)
			throws PackageManager.NameNotFoundException {
		String msg = null;

		// type picks the component: 0 is this activity, 1 is the application, 2 a service and 3 a
		// receiver given by cls. Any other type returns null. For type 1 the value is read as an
		// int, so a missing key gives "0".
		switch (type) {
		case 0:
			ActivityInfo info = ctx.getPackageManager().getActivityInfo(getComponentName(),
					PackageManager.GET_META_DATA);

			msg = info.metaData.getString(key);

			break;
		case 1:
			// ApplicationInfo
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);

			msg = String.valueOf(appInfo.metaData.getInt(key));

			break;
		case 2:
			ComponentName cn = new ComponentName(ctx, cls);

			ServiceInfo serviceInfo = getPackageManager().getServiceInfo(cn, PackageManager.GET_META_DATA);

			msg = serviceInfo.metaData.getString(key);
			break;
		case 3:
			cn = new ComponentName(ctx, cls);
			ActivityInfo receiverInfo = ctx.getPackageManager().getReceiverInfo(cn, PackageManager.GET_META_DATA);

			msg = receiverInfo.metaData.getString(key);
			break;
		}

		return msg;
	}
}

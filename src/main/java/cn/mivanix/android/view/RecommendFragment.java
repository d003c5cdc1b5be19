/*
 * Shows the recommendation tab: a four-slide ad gallery that advances itself, a grid of category
 * icons, and a WebView page. setupAd fills the gallery from an AdInfo object cached in
 * SharedPreferences and sizes two layouts to the screen. setupAnimation wires the icons, which
 * spin in 3D and then open RecommendWebActivity with a category code, or LoginActivity if not
 * logged in. setListener configures the WebView and asks AMap for one location fix;
 * onLocationChanged then loads the recommendation page for that position and stops listening. Page
 * script can call showMap through the js2Java bridge to open a map marker.
 */
package cn.mivanix.android.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mivanix.android.R;
import cn.mivanix.android.ad.AdImageAdapter;
import cn.mivanix.android.ad.PageControlView;
import cn.mivanix.android.base.BaseApplication;
import cn.mivanix.android.base.BaseFragment;
import cn.mivanix.android.custom.Constants;
import cn.mivanix.android.custom.Rotate3dAnimation;
import cn.mivanix.android.interfaces.IBaseActivity;
import cn.mivanix.android.map.MarkerActivity;
import cn.mivanix.android.news.NewsWebViewActivity;
import cn.mivanix.android.service.MainService;
import cn.mivanix.android.tool.AdInfo;
import cn.mivanix.android.tool.Util;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;

public class RecommendFragment extends BaseFragment implements  IBaseActivity, AMapLocationListener{

	public WebView mWebView;
	
	RelativeLayout bar;
	ViewGroup container;
	LayoutInflater inflater;
	private RecommendFragment instance;

	ProgressDialog pd;
	
	private String url = "http://203.0.113.10:8080/dclass/recommend.jsp?lat=39.201&lng=117.345";

	private Gallery ad_image;
	private TextView ad_text;
	private PageControlView page_control;
	private LinearLayout tab_layout;
	private String[] adString;
	private AdImageAdapter localAdImageAdapter;
	private LinearLayout ll1;
	private LinearLayout ll2;
	private RelativeLayout rl1;
	private ImageView iv;
	private ImageButton refreshBtn;
	private ImageView iv_type_special;
	private ImageView iv_type_lang;
	private ImageView iv_type_school;
	private ImageView iv_type_law;
	private ImageView iv_type_acc;
	private ImageView iv_type_it;
	private ImageView iv_type_art;
	private ImageView iv_type_build;
	private ImageView iv_type_office;
	private ImageView iv_type_edu;
	private ImageView iv_type_manage;
	private ImageView iv_type_other;
	private ImageView iv_type_skill;
	private ImageView iv_type_out;
	
	private static final int type_special = 0;
	private static final int type_lang = 1;
	private static final int type_school = 2;
	private static final int type_law = 3;
	private static final int type_it = 4;
	private static final int type_art = 5;
	private static final int type_build = 6;
	private static final int type_acc = 7;
	private static final int type_office = 8;
	private static final int type_edu = 9;
	private static final int type_manage = 10;
	private static final int type_other = 11;
	private static final int type_skill = 12;
	private static final int type_out = 13;

	
	/**
	 * Drives gallery auto-scroll: msg.obj carries the current position and the next slide is
	 * position plus one, wrapping after the fourth slide, e.g. position 3 gives j = 4, so slide 0
	 * is chosen. The no-argument Handler binds to the looper of the thread that constructs the
	 * fragment.
	 */
	Handler galleryHandler  = new Handler(){  
        @Override  
        public void handleMessage(Message msg) {  
            int j = ((Integer)msg.obj).intValue() + 1;
            if (j < 4) {
            	ad_image.setSelection(j);
            } else {
            	ad_image.setSelection(0);
            }
        }  
    }; 
	
	 private  LocationManagerProxy mAMapLocManager = null;
	 /**
	  * Hold 0.0 until the first location fix arrives in onLocationChanged.
	  */
	 private  double lat = 0.0;
	 private double lng = 0.0;
	
	/**
	 * Keeps the hosting activity in this class's own private field as well as passing it to the
	 * base fragment.
	 */
	public RecommendFragment(BaseApplication application, Activity context, Context mContext) {
		super(application, context, mContext);
		this.activity = context;
		
	}
	
	public RecommendFragment() {
	}

	@SuppressLint("ClickableViewAccessibility") 
	@SuppressWarnings("deprecation")
	protected void setupAnimation() {
		// Only these eleven icons get the click listener; the special, law and build fields are
		// not looked up here.
		iv_type_lang = (ImageView) findViewById(R.id.recommend_type_lang);
		iv_type_school = (ImageView) findViewById(R.id.recommend_type_school);
		iv_type_it = (ImageView) findViewById(R.id.recommend_type_it);
		iv_type_art = (ImageView) findViewById(R.id.recommend_type_art);
		iv_type_acc = (ImageView) findViewById(R.id.recommend_type_acc);
		iv_type_office = (ImageView) findViewById(R.id.recommend_type_office);
		iv_type_edu = (ImageView) findViewById(R.id.recommend_type_edu);
		iv_type_manage = (ImageView) findViewById(R.id.recommend_type_manage);
		iv_type_other = (ImageView) findViewById(R.id.recommend_type_other);
		iv_type_skill = (ImageView) findViewById(R.id.recommend_type_skills);
		iv_type_out = (ImageView) findViewById(R.id.recommend_type_out);
		
		iv_type_lang.setOnClickListener(typeClickLsn);
		iv_type_school.setOnClickListener(typeClickLsn);
		iv_type_it.setOnClickListener(typeClickLsn);
		iv_type_art.setOnClickListener(typeClickLsn);
		iv_type_acc.setOnClickListener(typeClickLsn);
		iv_type_office.setOnClickListener(typeClickLsn);
		iv_type_edu.setOnClickListener(typeClickLsn);
		iv_type_manage.setOnClickListener(typeClickLsn);
		iv_type_other.setOnClickListener(typeClickLsn);
		iv_type_skill.setOnClickListener(typeClickLsn);
		iv_type_out.setOnClickListener(typeClickLsn);

	}

	float minScaleR = 0.6f;
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private boolean isStartAni = false;
	private Activity activity;
	
	/**
	 * Maps the clicked icon's id to its category code and starts the spin, e.g. the IT icon gives
	 * tab 4. An id not in the switch leaves tab at 0. Clicks are ignored while isStartAni is set,
	 * so only one icon animation and one launch run at a time.
	 */
	private View.OnClickListener typeClickLsn = new View.OnClickListener() {
		public void onClick(View v) {
			if (!isStartAni) {
				int tab = 0;
				int viewId = v.getId();
				switch (viewId) {
					case R.id.recommend_type_lang:
						tab = type_lang;
						break;
					case R.id.recommend_type_school:
						tab = type_school;
						break;
					case R.id.recommend_type_skills:
						tab = type_skill;
						break;
					case R.id.recommend_type_it:
						tab = type_it;
						break;
					case R.id.recommend_type_art:
						tab = type_art;
						break;
					case R.id.recommend_type_out:
						tab = type_out;
						break;					
					case R.id.recommend_type_acc:
						tab = type_acc;
						break;
					case R.id.recommend_type_office:
						tab = type_office;
						break;
					case R.id.recommend_type_edu:
						tab = type_edu;
						break;
					case R.id.recommend_type_manage:
						tab = type_manage;
						break;
					case R.id.recommend_type_other:
						tab = type_other;
						break;
					default:
					break;
				}
				startAnimation(v, tab);
			}
		}
	};
	
	/**
	 * Each selection updates the page dots and caption, then replaces any pending scroll message
	 * with a new one 2000 ms later. Since that message selects the next slide, which calls back
	 * here, the gallery cycles every two seconds.
	 */
	AdapterView.OnItemSelectedListener onItemSelectedListener=new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view,
                int position, long id)
        {
            //设置 PageController 的当前图片
            page_control.generatePageControl(position);
            //设置文字
            ad_text.setText(adString[position]);
            //自动滚动广告
            galleryHandler.removeMessages(0);
            galleryHandler.sendMessageDelayed(galleryHandler.obtainMessage(0, position),2000);
        }
 
        public void onNothingSelected(AdapterView<?> parent)
        {
        }
    };
    
    AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Acts only while the recommend tab is current, so a gallery click is ignored when
			// another tab is showing.
			if ("recommend".equals(MenuFragmentActivity.mTabHost
					.getCurrentTabTag())) {
				// Type 0 opens the item's URL in NewsWebViewActivity; any other type passes the
				// same string as "data" to RecommendWebActivity, started for a result with request
				// code 100.
				if (localAdImageAdapter.getItemType( position) == 0) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("url", localAdImageAdapter.getItemUrl(position));
					intent.putExtras(bundle);
					intent.setClass(mContext, NewsWebViewActivity.class);
					mContext.startActivity(intent);
				} else {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("data",localAdImageAdapter.getItemUrl(position));
					intent.putExtras(bundle);
					intent.setClass(mContext, RecommendWebActivity.class);
					startActivityForResultBase(intent, 100);
				}
			}
		}

	};
	
	/**
	 * Must run after the layout is inflated, since every view it touches is looked up by id.
	 */
	protected void setupAd() {
		adString = getResources().getStringArray(R.array.ad_title);
		ad_image = (Gallery) findViewById(R.id.ad_image);
		ad_text = (TextView) findViewById(R.id.ad_text);
		page_control = (PageControlView) findViewById(R.id.pageControlView);
		localAdImageAdapter = new AdImageAdapter(mContext);
		ad_image.setAdapter(localAdImageAdapter);
		ad_image.setOnItemSelectedListener(onItemSelectedListener);
		ad_image.setOnItemClickListener(onItemClickListener);
		// The dot count matches the four slides the gallery cycles through and the four ad entries
		// loaded below.
		page_control.count = 4;
		ad_image.setSelection(0);
		ll1 = (LinearLayout) findViewById(R.id.message_fragment_layout_ll1);
		ll2 = (LinearLayout) findViewById(R.id.message_fragment_layout_ll2);
		rl1 = (RelativeLayout) findViewById(R.id.recommend_type_rl1);
		WindowManager wm = (WindowManager) ((Activity) mContext)
				.getApplicationContext().getSystemService(
						Context.WINDOW_SERVICE);
		Rect rt = new Rect(0,0, 0, 0);
		ll1.getWindowVisibleDisplayFrame(rt);

		// Both pages get the full display height minus the category bar's fixed layout height,
		// e.g. a 1280 px display with a 200 px bar gives 1080 px. rl1 needs an explicit pixel
		// height in the layout for this arithmetic to hold.
		ll1.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				wm.getDefaultDisplay().getHeight()
						- rl1.getLayoutParams().height));

		ll2.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				wm.getDefaultDisplay().getHeight()
						- rl1.getLayoutParams().height));
		SharedPreferences mySharedPreferences = mContext.getSharedPreferences(
				"base64", Context.MODE_PRIVATE);
		// The cached ad is a Java-serialized AdInfo stored as a Base64 string; when the key is
		// absent nothing is loaded into the adapter.
		String strAd = mySharedPreferences.getString("dclass::AdInfo", null);
		if (strAd != null) {
			byte[] base64Bytes = Base64.decode(strAd.getBytes(),
					Base64.DEFAULT);
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
					base64Bytes);
			ObjectInputStream objectInputStream;
			try {
				objectInputStream = new ObjectInputStream(
						byteArrayInputStream);
				AdInfo adInfo = (AdInfo) objectInputStream
						.readObject();
				objectInputStream.close();
				String [] tempImg = new String[4];
				String [] tempUrl = new String[4];
				int [] tempType = new int[4];
				// Copies entries 4 to 7 of the image, URL and type arrays into slots 0 to 3, e.g.
				// i = 0 reads index 4 and i = 3 reads index 7. Each array needs at least eight
				// entries, and an ArrayIndexOutOfBoundsException from shorter ones is not among
				// the exceptions caught below.
				for (int i = 0; i < 4; i++) {
					tempImg[i] = adInfo.getAdImg()[i + 4];
					tempUrl[i] = adInfo.getAdUrl()[i + 4];
					tempType[i] = adInfo.getAdType()[i + 4];
				}
				localAdImageAdapter.setItemImg(tempImg);
				localAdImageAdapter.setItemUrl(tempUrl);
				localAdImageAdapter.setItemType(tempType);
				
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void init() {
		
	}

	@Override
	public void refresh(Object... param) {
		
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("static-access")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Takes the context from the inflater so setupAd and the listeners have it before any view
		// is built.
		mContext = inflater.getContext();
		MobclickAgent.onError(mContext);
		this.inflater = inflater;
		this.container = container;
		// Inflation comes first so the lookups in setupAd, setupAnimation and findViewById have a
		// layout to search.
		mView = inflater.inflate(R.layout.recommend_classify_layout, container, false);
		MainService.addFragment(this);
		MainService.addActivity((Activity) mContext);
		setupAd();
		setupAnimation();
		findViewById();
		return mView;
	}
	
	/**
	 * Clears session cookies, then installs the cookie string saved under the "cookie" preference
	 * for the given URL. It syncs both before and after so the WebView cookie store reflects the
	 * change.
	 */
	public static void synCookies(Context context, String url) { 
	     CookieSyncManager.createInstance(context);  
	     CookieSyncManager.getInstance().sync();  
	     CookieManager cookieManager = CookieManager.getInstance();  
	     cookieManager.setAcceptCookie(true);
	     cookieManager.removeSessionCookie();
	     cookieManager.setCookie(url, Util.getPreference("cookie"));  
	     CookieSyncManager.getInstance().sync(); 
	}  
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void findViewById() {
		mWebView = (WebView) findViewById(R.id.recommend_fargment_layout_webview);
		bar = (RelativeLayout) findViewById(R.id.outframe);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void setListener() {
		mWebView.setVerticalScrollbarOverlay(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setSavePassword(false);
		mWebView.getSettings().setAppCacheEnabled(true);
		// Serves cached copies when available and only goes to the network otherwise.
		mWebView.getSettings().setCacheMode(mWebView.getSettings().LOAD_CACHE_ELSE_NETWORK);
		mWebView.setWebViewClient(new WebViewClient());
		// This client replaces the plain one set just above.
		mWebView.setWebViewClient(new WebViewClient() {
			// Returning true means the WebView never navigates on its own. Site pages are loaded
			// in this view, where the js2Java bridge is present, and any other URL is handed to
			// the system with ACTION_VIEW.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 本站页面在此打开; 其他网站交给系统, 不带 js2Java
				if (url.startsWith(Constants.HTTP)) {
					view.loadUrl(url);// 在加载网页的时候执行的语句
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				return true;
			}
		});
 
		mWebView.setWebChromeClient(new WebChromeClient(){
			// The loading bar shows on every progress report and hides only when a page reaches
			// 100.
			public void onProgressChanged(WebView view, int newProgress) {
				bar.setVisibility(View.VISIBLE);
				if (newProgress == 100) {
					bar.setVisibility(View.GONE);
				}
			}
		});
		// Exposes this fragment's @JavascriptInterface methods, here showMap, to page script under
		// the name js2Java.
		mWebView.addJavascriptInterface(this, "js2Java");
		
		mAMapLocManager = LocationManagerProxy.getInstance(mContext);
		// Requests fixes from the "lbs" provider with a 5000 ms minimum interval and a 10 m
		// minimum distance. The page itself is loaded only when the first fix arrives.
		mAMapLocManager.requestLocationUpdates("lbs", 5000, 10, this);
	}
	
	@Override
	public void onLocationChanged(AMapLocation location)
	{
		// Handles a single fix: it records the coordinates, unregisters and destroys the manager,
		// then loads the page for that spot. For example, lat 39.1 and lng 117.2 give
		// mobile/recommend.jsp?lat=39.1&lng=117.2 under Constants.HTTP.
		lat = location.getLatitude();
		lng = location.getLongitude();
		Log.e("Map", "Location changed : Lat: "+ location.getLatitude()+ " Lng: "+ location.getLongitude());
		if (null != mAMapLocManager) {
			mAMapLocManager.removeUpdates(this);
			mAMapLocManager.destory();
		}
		// A null manager marks that no updates are pending; onPause and onDestroy check it before
		// releasing.
		mAMapLocManager = null;
		String url = Constants.HTTP + "mobile/recommend.jsp?lat="+String.valueOf(lat)+"&lng="+String.valueOf(lng);
		
		mWebView.loadUrl(url);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops location updates while the fragment is paused, using the same null-guarded release
		// so a second call does nothing.
		if (null != mAMapLocManager) {
			mAMapLocManager.removeUpdates(this);
			mAMapLocManager.destory();
		}
		mAMapLocManager = null;
		MobclickAgent.onPageEnd("RecommendFragment"); 
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RecommendFragment");
	}
	
	@Override
	public void onDestroy() {
		if (null != mAMapLocManager) {
			mAMapLocManager.removeUpdates(this);
			mAMapLocManager.destory();
		}
		mAMapLocManager = null;
		super.onDestroy();
	}
	
	/**
	 * Called by page script as js2Java.showMap with coordinates as strings. A value that is not a
	 * number makes Double.parseDouble throw before MarkerActivity is started with lat, lng and
	 * title.
	 */
	@JavascriptInterface
	public void showMap(String orgName, String strLat, String strLng) {
		double lng = Double.parseDouble(strLng);
		double lat = Double.parseDouble(strLat);
		Bundle bundle = new Bundle();
		bundle.putDouble("lng", lng);
		bundle.putDouble("lat", lat);
		bundle.putString("title", orgName);
		Intent intent = new Intent(mContext, MarkerActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onBackClick() {
			// Only logs whether the WebView could go back. Back finishes the activity when the
			// sliding menu is already showing and otherwise opens the menu.
			Log.i("remo", "mWebView.canGoBack()"+mWebView.canGoBack());
			// 点击的事返回键
			if(isMenuShow()) {
				((Activity)mContext).finish();
			} else {
				showSlidingMenu();
			}
	}

	@Override
	public void onMenuClick() {
	}
		
	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	
	//判断网络是否已连接
		public boolean isInternetConnectionActive(Context context) {
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
			if (activeNetInfo!=null){
				if(activeNetInfo.isConnected()){
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}

		/**
		 * Shows the offline toast when no connection is active and does nothing otherwise.
		 */
		public void test() {
			boolean b = isInternetConnectionActive(mContext);
			if (!b) {
				Toast.makeText(mContext, "请先打开网络连接！", Toast.LENGTH_SHORT).show();
			}
		}

	/**
	 * Spins the clicked icon around its own centre, e.g. a 200 by 100 px icon pivots at (100, 50).
	 * setFillAfter keeps the end pose after the animation finishes.
	 */
	protected void startAnimation(View view, final int tab) {
		// 构造绕视图中心的3D旋转动画
		final Rotate3dAnimation anim = new Rotate3dAnimation(view.getWidth()/2.0f, view.getHeight()/2.0f, true);
		anim.setFillAfter(true);
		// 动画结束后打开对应分类页面或登录页面
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// Set here and cleared at the end, so the click listener drops clicks while a spin
				// runs.
				isStartAni = true;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				isStartAni = false;
				// The network check happens after the spin, so an offline user sees the animation
				// and then the toast.
				if (isInternetConnectionActive(mContext)) {
					if (WelcomeActivity.isLogin) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						// The category code is sent as a string, e.g. the art icon sends "5", with
						// request code 100 like gallery items of non-zero type.
						bundle.putString("data", String.valueOf(tab));
						intent.putExtras(bundle);
						intent.setClass(mContext, RecommendWebActivity.class);
						startActivityForResultBase(intent, 100);
					} else {
						// Users who are not logged in go to LoginActivity with type 1 instead of
						// the category page.
						Intent loginIntent = new Intent(mContext, LoginActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("type", 1);
						loginIntent.putExtras(bundle);
						startActivity(loginIntent);
					}
				} else {
					Toast.makeText(mContext, "请先打开网络连接！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		view.startAnimation(anim);
	}
}

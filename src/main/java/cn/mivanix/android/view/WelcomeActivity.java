/*
 * Splash screen that fades in the start layout over two seconds, then opens MenuFragmentActivity
 * and closes itself. findview runs first: it opens the "sysconfig" preferences, does first-run
 * database setup, and loads an organisation logo whose id comes from preferences or the manifest's
 * channelid. init then starts MainService and launches a background thread that checks the saved
 * cookie with the server. That thread sets the static isLogin flag that SetupStuActivity reads.
 * The back key is ignored while this screen shows.
 */
package cn.mivanix.android.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import cn.mivanix.android.R;
import cn.mivanix.android.base.BaseActivity;
import cn.mivanix.android.base.BaseApplication;
import cn.mivanix.android.custom.Constants;
import cn.mivanix.android.custom.Utility;
import cn.mivanix.android.debug.Debug;
import cn.mivanix.android.interfaces.IBaseActivity;
import cn.mivanix.android.parser.LoginParser;
import cn.mivanix.android.service.MainService;
import cn.mivanix.android.sqlite.DataBaseHelper;
import cn.mivanix.android.tool.LoginInfo;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity implements IBaseActivity {

	private View view;
	public static  ImageLoader imageLoader =ImageLoader.getInstance();
	private SharedPreferences mDefaultPrefs;
	private DataBaseHelper mDataBaseHelper;
	private SharedPreferences.Editor editor;
	private ImageView mImageView;
	/**
	 * Static and written from the background check thread; other screens read it to decide whether
	 * to send the user to login.
	 */
	public static boolean isLogin = false;
	@Override
	public void init() {
		// Starts MainService unconditionally; the check thread starts it again once a valid user
		// is stored.
		Intent intent = new Intent(WelcomeActivity.this,MainService.class);
		startService(intent);  
		isLogin();
	}

	@Override
	public void refresh(Object... param) {
	}

    @Override
    public void onResume() {
        super.onResume();
       
        MobclickAgent.onPageStart("WelcomeActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        
        MobclickAgent.onPageEnd("WelcomeActivity");
        MobclickAgent.onPause(this);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
        MobclickAgent.openActivityDurationTrack(false);
		view = View.inflate(this, R.layout.start, null);   
	    setContentView(view);   
	      
	    // findview must run before init, because the check thread in init reads the cookie from
	    // mDefaultPrefs, which findview assigns.
	    findview();
	    setview();
	    init();
	   
        // Fades from 30% to full opacity over 2000 ms; when the fade ends, redirectTo opens the
        // menu.
        AlphaAnimation aa = new AlphaAnimation(0.3f,1.0f);   
	    aa.setDuration(2000);   
	    view.startAnimation(aa);   
	    aa.setAnimationListener(new Animation.AnimationListener() {   
	    	  
	        @Override   
	        public void onAnimationEnd(Animation arg0) {   
	        	redirectTo();   
	        }   
	 
	        @Override   
	        public void onAnimationRepeat(Animation animation) {   
	        }   
	 
	        @Override   
	        public void onAnimationStart(Animation animation) {   
	        }   
	    });   	
	}
	
    private boolean isLogin(){
    	
    	// The network requests run on their own thread so they do not block the splash.
    	new Thread(){
    		public void run() {
    			try {
    				
    				String url = Constants.HTTP+"app/user/isLogined";
    				// Sends the saved cookie, or null when none was stored.
    				String jsonData = Utility.getJSONData(url,mDefaultPrefs.getString("cookie",null), null);
    				if(jsonData!=null&&jsonData.length()>0){
    					JSONObject jo = new JSONObject(jsonData);
    					// "logind" 0 clears isLogin and 1 fetches the user's info; any other
    					// value, a missing key, or any exception swallowed below leaves isLogin
    					// unchanged.
    					if(!jo.isNull("logind")){
    						if(jo.getInt("logind")==0){
    							isLogin = false;
    						}else if(jo.getInt("logind")==1){
    							// 会话仍有效: 取回用户信息, 推送服务以该用户登录
    							LoginInfo info = new LoginParser(Utility.getJSONData(Constants.HTTP+"app/user/getUserInfo", mDefaultPrefs.getString("cookie",null), null)).getLoginInfo();
    							// User info is stored only when the reply code is 0 and the user
    							// id is positive; isLogin still becomes true whenever "logind" was
    							// 1.
    							if (info.getCode() == 0 && info.getUserId() > 0) {
    								BaseApplication.setLoginInfo(info);
    								startService(new Intent(WelcomeActivity.this, MainService.class));
    							}
    							isLogin = true;	
    						}
    					}
    				}
    				
    			} catch (Exception e) {
  
    			}
    		}
    	}.start();
    	
    	// Runs right after the thread is started, so it logs and returns whatever isLogin held at
    	// that moment.
    	if (!isLogin) {
    		Debug.println("未登录");
    	} else if (isLogin) {
    		Debug.println("已登录");
    	}

    	return isLogin;
    }
	private void setview() {

		}

	private void findview() { 	
		mDefaultPrefs = this.getSharedPreferences("sysconfig",Context.MODE_PRIVATE);
		
		mDataBaseHelper = new DataBaseHelper(getApplicationContext());
		createdatebases();
		mImageView = (ImageView) findViewById(R.id.imageView1);
		// Configures the shared ImageLoader before the logo request below uses it.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_empty)  //设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.ic_error)  //设置图片加载或解码过程中发生错误显示的图片
		.cacheInMemory(true)  //设置下载的图片是否缓存在内存中
		.cacheOnDisc(true)  //设置下载的图片是否缓存在SD卡中
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build(); //创建配置过得DisplayImageOption对象
		String orgId = "0";
		// On first run the id comes from the manifest's channelid and is saved; later runs read
		// the saved value. For example, channelid 12 gives "12" and the logo URL HTTP +
		// "upload/head/ORG12.png".
		if (mDefaultPrefs.getString("dclassorgid", null) == null) {
			try {
				orgId = this.getMetadata(this,1,"channelid",null);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				// If the package lookup fails, "0" is used and still saved, so later runs do not
				// read the manifest again.
				orgId = "0";
			}
			editor = mDefaultPrefs.edit();
			editor.putString("dclassorgid", orgId);
			editor.commit();
		}else{
			orgId = mDefaultPrefs.getString("dclassorgid", null);
		}
		imageLoader.displayImage(Constants.HTTP+"upload/head/"+"ORG"+orgId+".png", mImageView, options);
	}
	
	  /***
	 * 建数据库
	 */
   private void createdatebases() {
	   // Runs only while the flag is unset. The flag and a LeadTime of "600000", stored as a
	   // string, are committed before the tables are built, so an IOException there still marks
	   // setup as done.
	   if(!mDefaultPrefs.getBoolean("iscreatedatabases", false)){
		   editor = mDefaultPrefs.edit();
		   editor.putBoolean("iscreatedatabases", true);
		   editor.putString("LeadTime", "600000");
		   editor.commit();
		   Debug.println("有数据啊~~~~~~~~~~~~~~~~~~~~~~~~~");
	        try {
	        	mDataBaseHelper.creckCreateTable();
				mDataBaseHelper.createDataBase();
			} catch (IOException e) {
				e.printStackTrace();
			}
    		}
	}

   private void redirectTo(){
            Intent intent = new Intent(WelcomeActivity.this, MenuFragmentActivity.class);
            startActivity(intent);
   
        // Finishing removes the splash from the back stack, so back from the menu does not return
        // here.
        finish();
    }
    
    
    
   
    /**
     * type selects the component whose meta-data is read: 0 this activity, 1 the application, 2 a
     * service, 3 a receiver, and cls is used only for 2 and 3. Type 1 reads an int and turns it
     * into a string, and Bundle.getInt yields 0 for a missing key, giving "0". Any other type
     * returns null.
     */
    public String getMetadata(Context ctx,
            int type, //0:activity, 1:application, 2:service, 3:receiver
            String key,
            Class<?> cls) throws PackageManager.NameNotFoundException {
        String msg = null;
        ActivityInfo info = null;
        ApplicationInfo appInfo = null;
        ServiceInfo sInfo = null;
        ComponentName cn = null;
        switch (type) {
            case 0:
                info = ctx.getPackageManager().getActivityInfo(
                        this.getComponentName(),
                        android.content.pm.PackageManager.GET_META_DATA);
                msg = info.metaData.getString(key);
                break;
            case 1:
                appInfo = this.getPackageManager().getApplicationInfo(
                        this.getPackageName(),
                        android.content.pm.PackageManager.GET_META_DATA);
                msg = String.valueOf(appInfo.metaData
                        .getInt(key));


                break;
            case 2:
                cn = new ComponentName(ctx, cls);
                sInfo = this.getPackageManager().getServiceInfo(cn,
                        android.content.pm.PackageManager.GET_META_DATA);
                msg = sInfo.metaData.getString(key);
                break;
            case 3:
                cn = new ComponentName(ctx, cls);
                info = ctx.getPackageManager().getReceiverInfo(cn,
                        android.content.pm.PackageManager.GET_META_DATA);
                msg = info.metaData.getString(key);
                break;
        }
        return msg;
    }
	 

	/**
	 * 返回键屏蔽
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false swallows back presses, so the splash always ends through the fade and
		// redirectTo.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}

/*
 * Shows the signed-in user's profile (account, nickname, real name, age, sex, phone, points,
 * avatar and region) and handles editing, daily sign-in and logout. mLoginInfo, taken from
 * BaseApplication in onCreateView, fills the views, and onResume replaces it with a fresh server
 * copy through a worker thread and two Handlers. Edit screens return through onActivityResult,
 * which shows the edited value at once and starts an AsyncTask that posts a multipart form; on a
 * code 0 reply the task writes the server's values into mLoginInfo and the local SQLite row before
 * onPostExecute repaints. The two update tasks share the resultType and updateUserType fields, and
 * findViewById must run before setListener and initData because it creates the views and
 * mDefaultPrefs they read.
 */
package cn.mivanix.android.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mivanix.android.R;
import cn.mivanix.android.base.BaseApplication;
import cn.mivanix.android.base.BaseFragment;
import cn.mivanix.android.custom.Constants;
import cn.mivanix.android.custom.SwitchButton;
import cn.mivanix.android.custom.Utility;
import cn.mivanix.android.debug.Debug;
import cn.mivanix.android.interfaces.IBaseActivity;
import cn.mivanix.android.parser.LoginParser;
import cn.mivanix.android.regions.RegionsProvinceListActivity;
import cn.mivanix.android.service.MainService;
import cn.mivanix.android.sqlite.DataBaseHelper;
import cn.mivanix.android.tool.LoginInfo;
import cn.mivanix.android.tool.PictureUtil;
import cn.mivanix.android.tool.UserInfo;
import cn.mivanix.android.tool.Util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MoreFragment extends BaseFragment implements IBaseActivity {

    /**
     * Android recreates fragments through a public no-argument constructor, so this one has to
     * stay; mContext is set from the inflater in onCreateView whichever constructor was used.
     */
    public MoreFragment() {
    }

    /**
     * Passes the application, activity and context to BaseFragment. The lint suppression is needed
     * because fragments are expected to have only the no-argument constructor.
     */
    @SuppressLint("ValidFragment")
    public MoreFragment(BaseApplication application, Activity activity, Context context) {
        super(application, activity, context);
    }

    
    /**
     * One loader is shared by every instance because the field is static. onCreateView passes it a
     * default configuration each time a view is created.
     */
    public static ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Copy of WelcomeActivity.isLogin, made in initData. onResume reads it, while the click
     * listeners check WelcomeActivity.isLogin directly.
     */
    public static boolean isLogin = false;
    /**
     * Reused for the preference writes in logout and in the region result. Each write obtains a
     * new editor from mDefaultPrefs before it commits.
     */
    private SharedPreferences.Editor editor;
    private LinearLayout setStuInfoBtn, setNickNameBtn, setNameBtn, setAgeBtn, setSexBtn, setTelBtn, setPassWordBtn,
            setPrivacyBtn, setNotificationBtn,setRegionsBtn, setSignBtn;
    private TextView setPrivacyTv,setRegionsTv;
    private SwitchButton setSex;
    /**
     * Static, so it holds the avatar view of the most recently created instance; findViewById
     * reassigns it each time.
     */
    public static ImageView parentsHeadImg;
    private TextView parentsNameHeadText, nickNameText, parentsNameListText, parentsAgeText, parentsSexText,
            parentsTelText, parentsPointText;
    private Button logBtn;
    /**
     * Profile shown on screen. It is replaced by successHandler after a refresh, filled in place
     * by the update tasks on a code 0 reply, and left null when no login info exists, which is why
     * most reads check it.
     */
    private LoginInfo mLoginInfo;
    /**
     * Both task references are kept so that onResume can tell whether an update is still running
     * before it starts a refresh.
     */
    private SendUpdateUserAsynTask mSendUpdateUserAsynTask;
    private SendUpdateUserTextAsynTask mSendUpdateUserTextAsynTask;
    /**
     * "sysconfig" preferences holding the region label and code, the stored password and the
     * username. Assigned in findViewById, so it is null until that has run.
     */
    private SharedPreferences mDefaultPrefs;
    private DataBaseHelper mDataBaseHelper;

    private final String SEND_LOG_OUT_URL = Constants.HTTP + "/app/test/logout";
    /**
     * Used by both update tasks: the avatar upload and the text-field update post to the same
     * endpoint.
     */
    private final String UPDATE_USER_INFO_URL = Constants.HTTP + "/app/test/updateUserInfo";
    /**
     * Path of a newly chosen avatar, set from the result-code 101 reply and consumed and cleared
     * by SendUpdateUserAsynTask.
     */
    private String headPath = null;
    /**
     * Written only in doInBackground: 6 (修改用户信息失败) when it starts, the server's code once it
     * returns a parsed JSON body.
     */
    private int resultType;

    private final String SEND_POINT_URL = Constants.HTTP + "app/test/sendPoint";// 每天签到积分
    private SendPointAsynTask mSendPointAsynTask;
    /**
     * Set in SendPointAsynTask's doInBackground when the reply's point is -1, and cleared again by
     * onPostExecute once the "already signed in" toast is shown.
     */
    private boolean bPointEverydayLimitSign = false;
    /**
     * Set like bPointEverydayLimitSign when the server returns a new total; without it or the
     * limit sign onPostExecute reports the sign-in as failed.
     */
    private boolean bPointSignSuccess = false;
    private int updateUserType;// 1:nickName;2:realname;3:age;4:sex

    /**
     * Left empty; the screen loads in onCreateView and onResume instead.
     */
    @Override
    public void init() {
    }

    /**
     * Left empty; refreshing is done by refreshInfoServers from onResume.
     */
    @Override
    public void refresh(Object... param) {
    }

    /**
     * initData() runs before the check, so isLogin reflects the current login before deciding
     * whether to refresh from the server. While an update task of this screen still runs, no refresh
     * starts: its reply brings the whole profile back, and a refresh served before the update is
     * stored would put the old profile back.
     */
    @Override
    public void onResume() {
        super.onResume();
        Debug.println("onResume");
        initData();
        if (isLogin && (mSendUpdateUserTextAsynTask == null || mSendUpdateUserTextAsynTask.getStatus() == AsyncTask.Status.FINISHED)
                && (mSendUpdateUserAsynTask == null || mSendUpdateUserAsynTask.getStatus() == AsyncTask.Status.FINISHED)) {
            refreshInfoServers();
        }

        //友盟统计
        MobclickAgent.onPageStart("MoreFragment");
    }

    @Override
    public void onPause() {
        // Ends the Umeng page timing started in onResume, so each visible period is counted once.
        super.onPause();
        //友盟统计
        MobclickAgent.onPageEnd("MoreFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before the views are built so that setListener can fill them from it straight away.
        mLoginInfo = BaseApplication.getLoginInfo();
        // Taken from the inflater so that mContext is valid even when the no-argument constructor
        // was used.
        mContext = inflater.getContext();
        MobclickAgent.onError(mContext);//友盟统计

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.more_fargment_layout, container, false);
        MainService.addFragment(this);
        MainService.addActivity((Activity) mContext);
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
        // Order matters: findViewById creates the views and mDefaultPrefs, setListener fills the
        // views and wires clicks, and initData then reads mDefaultPrefs.
        findViewById();
        setListener();
        initData();

        return mView;
    }

    @Override
    protected void findViewById() {
        // Assigned to the static field, so other instances see this view from now on.
        parentsHeadImg = (ImageView) findViewById(R.id.more_fargment_layout_parents_img);
        parentsNameHeadText = (TextView) findViewById(R.id.more_fargment_layout_parents_name);
        nickNameText = (TextView) findViewById(R.id.more_fargment_layout_set_nickname_text);
        parentsNameListText = (TextView) findViewById(R.id.more_fargment_layout_parents_name_text);
        parentsAgeText = (TextView) findViewById(R.id.more_fargment_layout_parents_age_text);
        parentsTelText = (TextView) findViewById(R.id.more_fargment_layout_parents_tel_text);
        parentsSexText = (TextView) findViewById(R.id.more_fargment_layout_parents_sex_text);
        
        setStuInfoBtn = (LinearLayout) findViewById(R.id.more_fargment_layout_set_stu_info_btn);
        setNickNameBtn = (LinearLayout) findViewById(R.id.more_fargment_layout_set_nickname_btn);
        setNameBtn = (LinearLayout) findViewById(R.id.more_fargment_layout_parents_name_btn);
        setAgeBtn = (LinearLayout) findViewById(R.id.more_fargment_layout_parents_age_btn);
        setSexBtn = (LinearLayout) findViewById(R.id.more_fargment_layout_parents_sex_btn);
        setTelBtn = (LinearLayout) findViewById(R.id.more_fargment_layout_parents_tel_btn);
        setPassWordBtn = (LinearLayout) findViewById(R.id.more_fargment_layout_change_password_btn);
        setRegionsBtn = (LinearLayout)findViewById(R.id.more_fargment_layout_set_regions_btn);
        setRegionsTv = (TextView)findViewById(R.id.more_fargment_layout_set_regions_text);
        setSignBtn = (LinearLayout)findViewById(R.id.more_fargment_layout_set_sign_btn);
        
        parentsPointText = (TextView) findViewById(R.id.more_fargment_layout_point);

        logBtn = (Button) findViewById(R.id.more_fargment_layout_set_log_btn);

        
        // Both helpers are created here rather than in onCreateView; initData and the tasks rely
        // on findViewById having run first.
        mDataBaseHelper = new DataBaseHelper(mContext);
        mDefaultPrefs = mContext.getSharedPreferences("sysconfig", Context.MODE_PRIVATE);
    }

    @SuppressLint("NewApi")
    @Override
    protected void setListener() {

        // A failure while filling the rows is only printed, and the remaining rows are skipped;
        // the click listeners below are still attached because they sit outside the try.
        try {
            showHead();
        
        
            // The header shows the account name, but only once a real name exists; with no name it
            // is blank.
            if (mLoginInfo != null && mLoginInfo.getName() != null) {// 姓名===家长账号。
                parentsNameHeadText.setText(mLoginInfo.getUsername());
            } else {
                parentsNameHeadText.setText("");
            }
            if (mLoginInfo != null && mLoginInfo.getNickname() != null) {// 昵称
                nickNameText.setText(mLoginInfo.getUsername());
            } else {
                nickNameText.setText("");
            }
            if (mLoginInfo != null && mLoginInfo.getName() != null) {// 姓名===家长姓名。
                parentsNameListText.setText(mLoginInfo.getName());
            } else {
                parentsNameListText.setText("");
            }
            // Age 0 counts as unknown and leaves the row blank rather than showing "0".
            if (mLoginInfo != null && mLoginInfo.getAge() != 0) {// 家长年龄
                parentsAgeText.setText(String.valueOf(mLoginInfo.getAge()));
            } else {
                parentsAgeText.setText("");
            }
            if (mLoginInfo != null && mLoginInfo.getTel() != null) {// 电话
                parentsTelText.setText(mLoginInfo.getTel());
            } else {
                parentsTelText.setText("");
            }
            // Sex is an int where 0 means male and any other value female. The row is blank only
            // when there is no login info.
            if (mLoginInfo != null) {// 性别（0：男；1：女）
                if (mLoginInfo.getSex() == 0)
                    parentsSexText.setText("男");
                else
                    parentsSexText.setText("女");
            } else {
                parentsSexText.setText("");
            }
            // Without login info the points row is not touched here and keeps whatever the layout
            // supplies.
            if (mLoginInfo != null ) {
                parentsPointText.setText(String.valueOf(mLoginInfo.getPoint()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every editable row, the avatar, the log button, the region row and the sign-in row get
        // their listeners here. Each listener sends a user who is not logged in to LoginActivity.
        setStuInfoBtn.setOnClickListener(setStuInfoBtnLsn);
        setNickNameBtn.setOnClickListener(setNickNameBtnLsn);
        setNameBtn.setOnClickListener(setNameBtnLsn);
        setAgeBtn.setOnClickListener(setAgeBtnLsn);
        setSexBtn.setOnClickListener(setSexBtnLsn);
        setTelBtn.setOnClickListener(setTelBtnLsn);
        setPassWordBtn.setOnClickListener(setPassWordBtnLsn);
        parentsHeadImg.setOnClickListener(setHeadImgLsn);

        logBtn.setOnClickListener(logBtnLsn);
        setRegionsBtn.setOnClickListener(setRegionsBtnLsn);
        setSignBtn.setOnClickListener(setSignBtnLsn);
    }

    /**
     * Also called from onResume, so after LoginActivity returns, the button label, its background
     * and isLogin follow the current WelcomeActivity.isLogin.
     */
    protected void initData() {

        if (WelcomeActivity.isLogin) {
            logBtn.setText("退出登录");
            logBtn.setBackgroundResource(R.drawable.common_btn2);
            logBtn.setTextColor(Color.WHITE);
            isLogin = true;
        } else {
            logBtn.setText("登录");
            logBtn.setBackgroundResource(R.drawable.common_btn);
            logBtn.setTextColor(Color.WHITE);
            isLogin = false;
        }
        // The region label is read from "sysconfig"; a missing key shows an empty row. The label
        // is written there by the result-code 103 branch of onActivityResult.
        if (mDefaultPrefs.getString("regionsLabel", null) == null) {
            setRegionsTv.setText("");
        } else {
            setRegionsTv.setText(mDefaultPrefs.getString("regionsLabel", null));
        }
    }

    /**
     * Runs the request on a plain thread and reports back through successHandler or
     * failureHandler. Those handlers, not this thread, are the ones that touch views.
     */
    private void refreshInfoServers() {
        // The request blocks, so it runs off the UI thread; the views are touched only in the
        // handlers it posts to.
        new Thread() {
            @Override
            public void run() {
                String url = Constants.HTTP + "app/user/getUserInfo";

                try {
                    // The session id from BaseApplication identifies the user to the profile
                    // endpoint.
                    String jsonData = Utility.getJSONData(url, BaseApplication.getUSER_SESSIONID(), null);
                    // A null or empty reply is reported with the same "refresh failed" toast as a
                    // non-zero code.
                    if (jsonData != null && jsonData.length() > 0) {
                        LoginParser mLoginParser = new LoginParser(jsonData);
                        // Only a code 0 reply is published to BaseApplication and handed to the
                        // UI thread, which makes it mLoginInfo; a failed one leaves the cached copy.
                        LoginInfo info = mLoginParser.getLoginInfo();
                        if (info.getCode() == 0) {
                            BaseApplication.setLoginInfo(info);
                            successHandler.sendMessage(successHandler.obtainMessage(0, info));
                        } else {
                            Message msg = failureHandler.obtainMessage();
                            Bundle data = new Bundle();
                            data.putString("KEY_INFO", "刷新失败，请重新再试");
                            msg.setData(data);
                            failureHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = failureHandler.obtainMessage();
                        Bundle data = new Bundle();
                        data.putString("KEY_INFO", "刷新失败，请重新再试");
                        msg.setData(data);
                        failureHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // An exception is only logged and posts no message, so no toast appears in
                    // that case.
                    Debug.println(e);
                }
            }
        }.start();
    }

    /**
     * The no-argument Handler is bound to the looper of the thread that constructs the fragment,
     * and runs there. Unlike setListener, it leaves a row's old text when the new value is null or
     * zero instead of blanking it.
     */
    private Handler successHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The refreshed LoginInfo travels as msg.obj and becomes the fragment's copy, so later
            // edits and uploads start from the server's values.
            mLoginInfo = (LoginInfo) msg.obj;
            if (mLoginInfo != null && mLoginInfo.getName() != null) {// 姓名===家长账号。
                parentsNameHeadText.setText(mLoginInfo.getUsername());
            }
            if (mLoginInfo != null && mLoginInfo.getNickname() != null) {// 昵称
                nickNameText.setText(mLoginInfo.getUsername());
            }
            if (mLoginInfo != null && mLoginInfo.getName() != null) {// 姓名===家长姓名。
                parentsNameListText.setText(mLoginInfo.getName());
            }
            if (mLoginInfo != null && mLoginInfo.getAge() != 0) {// 家长年龄
                parentsAgeText.setText(String.valueOf(mLoginInfo.getAge()));
            }
            if (mLoginInfo != null && mLoginInfo.getTel() != null) {// 电话
                parentsTelText.setText(mLoginInfo.getTel());
            }
            if (mLoginInfo != null) {// 性别（0：男；1：女）
                if (mLoginInfo.getSex() == 0)
                    parentsSexText.setText("男");
                else
                    parentsSexText.setText("女");
            }
            // The avatar is reloaded after the text rows so a changed head-icon URL shows up.
            showHead();
            if (mLoginInfo != null ) {
                parentsPointText.setText(String.valueOf(mLoginInfo.getPoint()));
            }
        }
    };

    /**
     * 显示用户头像
     */
    private void showHead() {
        // With no login info or no icon URL nothing is loaded and the view keeps its current
        // image.
        if (mLoginInfo != null && mLoginInfo.getHead_icon_url() != null) {
            DisplayImageOptions options;
            // Shows a stub while loading and fallback drawables for an empty URI or a failure.
            // Images are cached in memory and on disk, drawn with corners rounded by 5 and decoded
            // as RGB_565 to halve the memory per pixel.
            options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_stub)
                    .showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error)
                    .cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(5))
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
            imageLoader.displayImage(mLoginInfo.getHead_icon_url(), parentsHeadImg, options);
        }
    }

    /**
     * Shows the text stored under "KEY_INFO" in the message's data Bundle; refreshInfoServers
     * always puts a message there before posting.
     */
    private Handler failureHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast.makeText(mContext, msg.getData().getString("KEY_INFO"), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * When logged in, opens SetupStuActivity with an empty bundle through BaseFragment's
     * startActivity; otherwise opens LoginActivity with type 1, as the other edit rows do.
     */
    private OnClickListener setStuInfoBtnLsn = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (WelcomeActivity.isLogin) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                intent.setClass(mContext, SetupStuActivity.class);
                startActivity(SetupStuActivity.class, bundle);
            } else {
                Intent loginIntent = new Intent(mContext, LoginActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                loginIntent.putExtras(bundle);
                startActivity(loginIntent);
            }
        }
    };

    /**
     * Opens the shared edit screen with the row's view id and current text. onActivityResult
     * switches on that id to know which field came back.
     */
    private OnClickListener setNickNameBtnLsn = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (WelcomeActivity.isLogin) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("id", v.getId());
                bundle.putString("text", nickNameText.getText().toString());
                intent.putExtras(bundle);
                intent.setClass(mContext, SetupStuInfoEditActivity.class);
                // Request code 100. onActivityResult branches on the result code, so the edit
                // screen must answer with result code 100 for the value to be applied.
                startActivityForResultBase(intent, 100);
            } else {
                Intent loginIntent = new Intent(mContext, LoginActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                loginIntent.putExtras(bundle);
                startActivity(loginIntent);
            }
        }
    };
    /**
     * Same flow as the nickname row, carrying the real-name row's id and text.
     */
    private OnClickListener setNameBtnLsn = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (WelcomeActivity.isLogin) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("id", v.getId());
                bundle.putString("text", parentsNameListText.getText().toString());
                intent.putExtras(bundle);
                intent.setClass(mContext, SetupStuInfoEditActivity.class);
                startActivityForResultBase(intent, 100);
            } else {
                Intent loginIntent = new Intent(mContext, LoginActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                loginIntent.putExtras(bundle);
                startActivity(loginIntent);
            }
        }
    };
    /**
     * Same flow, carrying the age row's id and its displayed text; that text is blank when age is
     * 0.
     */
    private OnClickListener setAgeBtnLsn = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (WelcomeActivity.isLogin) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("id", v.getId());
                bundle.putString("text", parentsAgeText.getText().toString());
                intent.putExtras(bundle);
                intent.setClass(mContext, SetupStuInfoEditActivity.class);
                startActivityForResultBase(intent, 100);
            } else {
                Intent loginIntent = new Intent(mContext, LoginActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                loginIntent.putExtras(bundle);
                startActivity(loginIntent);
            }
        }
    };
    /**
     * Same flow, carrying the sex row's displayed text ("男" or "女"). SendUpdateUserTextAsynTask
     * converts it back into 0 or 1.
     */
    private OnClickListener setSexBtnLsn = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (WelcomeActivity.isLogin) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("id", v.getId());
                bundle.putString("text", parentsSexText.getText().toString());
                intent.putExtras(bundle);
                intent.setClass(mContext, SetupStuInfoEditActivity.class);
                startActivityForResultBase(intent, 100);
            } else {
                Intent loginIntent = new Intent(mContext, LoginActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                loginIntent.putExtras(bundle);
                startActivity(loginIntent);
            }
        }
    };
    /**
     * The phone number is changed in ForgetPassWordFirstActivity, flagged with changePhoneNum. It
     * is not started for a result, so the phone row is updated only by the next refresh from
     * onResume.
     */
    private OnClickListener setTelBtnLsn = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (WelcomeActivity.isLogin) {
                Intent intent = new Intent(mContext, ForgetPassWordFirstActivity.class);
                intent.putExtra("changePhoneNum", true);
                startActivity(intent);
            } else {
                Intent loginIntent = new Intent(mContext, LoginActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                loginIntent.putExtras(bundle);
                startActivity(loginIntent);
            }
        }
    };

    // 修改密码
    private OnClickListener setPassWordBtnLsn = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (WelcomeActivity.isLogin) {
                Intent intent = new Intent(mContext, SetPassWordActivity.class);
                startActivity(intent);
            } else {
                Intent loginIntent = new Intent(mContext, LoginActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                loginIntent.putExtras(bundle);
                startActivity(loginIntent);
            }
        }
    };

    private OnClickListener setNotificationBtnLsn = new OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    // 登录 / 退出登录
    private OnClickListener logBtnLsn = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Logout runs in this order: the flag goes false and the app-wide login info is
            // dropped, the cached lists of other screens are emptied, the saved password is
            // cleared, this screen's rows are blanked, and then the server is told.
            if (WelcomeActivity.isLogin) {
                WelcomeActivity.isLogin = false;
                BaseApplication.setLoginInfo(null);

                // These are static lists owned by other screens; clearing them keeps the next user
                // from seeing the previous user's data.
                SetupStuActivity.mDataArrays.clear();
                LessonFargment.mItemArraysCollect.clear();
                LessonFargment.mItemArraysApply.clear();
                LessonFargment.mItemArraysAdd.clear();

                // Storing null for "password" removes the saved password from "sysconfig".
                editor = mDefaultPrefs.edit();
                editor.putString("password", null);
                editor.commit();

                clearUserInfo();
                // Started without waiting: its onPostExecute does nothing, so LoginActivity opens
                // at once whether or not the request succeeds.
                new SendLogoutAsynTask().execute();

                Intent loginIntent = new Intent(mContext, LoginActivity.class);
                Bundle bundle = new Bundle();
                // Both branches open LoginActivity with type 0, whereas the edit rows pass type 1.
                bundle.putInt("type", 0);
                loginIntent.putExtras(bundle);
                startActivity(loginIntent);
            } else {
                Intent loginIntent = new Intent(mContext, LoginActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 0);
                loginIntent.putExtras(bundle);
                startActivity(loginIntent);
            }
        }
    };
    
    
    /**
     * Opens SetHeadPhotoActivity with id 1. A result code of 101 carrying a "path" extra starts
     * the avatar upload in onActivityResult.
     */
    private OnClickListener setHeadImgLsn = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (WelcomeActivity.isLogin) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("id", 1);
                intent.putExtras(bundle);
                intent.setClass(mContext, SetHeadPhotoActivity.class);
                // Uses the fragment's own startActivityForResult with request 101, unlike the text
                // rows, which go through startActivityForResultBase.
                startActivityForResult(intent,101);
            } else {
                Intent loginIntent = new Intent(mContext, LoginActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                loginIntent.putExtras(bundle);
                startActivity(loginIntent);
            }
        }
    };
    
    /**
     * The region picker is expected to answer with result code 103 and the extras "regionsCode"
     * and "regionsLabel", which onActivityResult saves.
     */
    private OnClickListener setRegionsBtnLsn = new OnClickListener(){
        public void onClick(View v){
            if (WelcomeActivity.isLogin) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("id", 1);
                intent.putExtras(bundle);
                intent.setClass(mContext, RegionsProvinceListActivity.class);
                startActivityForResultBase(intent, 103);
            } else {
                Intent loginIntent = new Intent(mContext, LoginActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                loginIntent.putExtras(bundle);
                startActivity(loginIntent);
            }
        }
    };
    

    /**
     * Each tap starts a new SendPointAsynTask when logged in; the task reports the outcome with a
     * toast.
     */
    private OnClickListener setSignBtnLsn = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (WelcomeActivity.isLogin) {
            mSendPointAsynTask = new SendPointAsynTask();
            mSendPointAsynTask.execute();
        }else {
            Intent loginIntent = new Intent(mContext, LoginActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            loginIntent.putExtras(bundle);
            startActivity(loginIntent);
        }
        }
    };
    

    public void testEvaluate() {

    }

    /**
     * When isMenuShow() reports the sliding menu as shown, back closes the hosting activity;
     * otherwise back opens the menu first.
     */
    @Override
    public void onBackClick() {
        if (isMenuShow()) {
            ((Activity)mContext).finish();
        } else {
            showSlidingMenu();
        }
    }

    @Override
    public void onMenuClick() {
    }

    /**
     * The branch is chosen by resultCode, not requestCode: 100 means an edited text field, 101 a
     * new avatar path and 103 a chosen region. Each branch reads intent.getExtras(), so those
     * replies must carry extras.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == 100) {
            // "id" is the view id the edit screen was opened with, echoed back, and "result" is
            // the new value; a null result leaves the row unchanged.
            Bundle bundle = intent.getExtras();
            String result = bundle.getString("result");
            int id = bundle.getInt("id");
            switch (id) {
            case R.id.more_fargment_layout_set_nickname_btn:
                if (result != null) {
                    // The new value is shown before sending. Example: nickname "Tom" offline →
                    // toast and the row returns to mLoginInfo's username; online → progress
                    // dialog, updateUserType 1 and the text task starts.
                    nickNameText.setText(result);
                    if (!Util.isInternetConnectionActive(mContext)  ) {
                        Toast.makeText(mContext, "请您先联网,再修改", Toast.LENGTH_SHORT).show();
                        if(mLoginInfo!=null){
                            nickNameText.setText(mLoginInfo.getUsername());
                        }
                    } else {
                        Utility.showProgressDialog(mContext, "请稍等");
                        updateUserType = 1;
                        mSendUpdateUserTextAsynTask = new SendUpdateUserTextAsynTask();
                        mSendUpdateUserTextAsynTask.execute();
                    }
                }
                break;
            case R.id.more_fargment_layout_parents_name_btn:
                if (result != null) {
                    // Real-name edits follow the nickname flow with updateUserType 2; offline, the
                    // row falls back to mLoginInfo.getName().
                    parentsNameListText.setText(result);
                    if (!Util.isInternetConnectionActive(mContext)  ) {
                        Toast.makeText(mContext, "请您先联网,再修改", Toast.LENGTH_SHORT).show();
                        if(mLoginInfo!=null){
                            parentsNameListText.setText(mLoginInfo.getName());
                        }
                    } else {
                        Utility.showProgressDialog(mContext, "请稍等");
                        updateUserType = 2;
                        mSendUpdateUserTextAsynTask = new SendUpdateUserTextAsynTask();
                        mSendUpdateUserTextAsynTask.execute();
                    }
                }
                break;
            case R.id.more_fargment_layout_parents_sex_btn:
                if (result != null) {
                    // Sex edits use updateUserType 4; offline, the row is rebuilt from
                    // mLoginInfo.getSex() with 0 shown as "男".
                    parentsSexText.setText(result);
                    if (!Util.isInternetConnectionActive(mContext)  ) {

                        Toast.makeText(mContext, "请您先联网,再修改", Toast.LENGTH_SHORT).show();
                        if(mLoginInfo!=null){
                            if(mLoginInfo.getSex()==0){
                                parentsSexText.setText("男");
                            }else{
                                parentsSexText.setText("女");
                            }
                            
                        }
                    } else {
                        Utility.showProgressDialog(mContext, "请稍等");
                        updateUserType = 4;
                        mSendUpdateUserTextAsynTask = new SendUpdateUserTextAsynTask();
                        mSendUpdateUserTextAsynTask.execute();
                    }
                }
                break;
            case R.id.more_fargment_layout_parents_age_btn:
                if (result != null) {
                    // Age edits use updateUserType 3. Offline, the row shows
                    // String.valueOf(getAge()), which is "0" for an unknown age.
                    parentsAgeText.setText(result);
                    if (!Util.isInternetConnectionActive(mContext) ) {
                        Toast.makeText(mContext, "请您先联网,再修改", Toast.LENGTH_SHORT).show();
                        if(mLoginInfo!=null){
                            parentsAgeText.setText(String.valueOf(mLoginInfo.getAge()));
                        }
                    } else {
                        Utility.showProgressDialog(mContext, "请稍等");
                        updateUserType = 3;
                        mSendUpdateUserTextAsynTask = new SendUpdateUserTextAsynTask();
                        mSendUpdateUserTextAsynTask.execute();
                    }
                }
                break;
                
            default:
                break;
            }// switch
        }else if(resultCode == 101){
            // The chosen image path is handed to the upload task through the headPath field, not
            // through execute().
            headPath = intent.getExtras().getString("path");
            // The dialog opened here is closed by the task's onPostExecute on every result code.
            Utility.showProgressDialog(mContext, "请稍等");
            mSendUpdateUserAsynTask = new SendUpdateUserAsynTask();
            mSendUpdateUserAsynTask.execute();
        }else if(resultCode == 103){
            // Code and label are saved together in "sysconfig" so initData can show the label on
            // later visits.
            Bundle bundle = intent.getExtras();
            String regionsCode = bundle.getString("regionsCode");
            String regionsLabel = bundle.getString("regionsLabel");
            editor = mDefaultPrefs.edit();
            editor.putString("regionsLabel", regionsLabel);
            editor.putString("regionsCode", regionsCode);
            editor.commit();
            setRegionsTv.setText(regionsLabel);
            // Also published to MenuFragmentActivity's static fields so other screens see the new
            // region without reading preferences.
            MenuFragmentActivity.regionsCode = regionsCode;
            MenuFragmentActivity.regionsLabel = regionsLabel;
        }

    }

    /**
     * Tells the server the session is over by posting {"type":0} as form field "logout" with the
     * stored cookie. Only the status and body are logged; nothing reaches the UI.
     */
    class SendLogoutAsynTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                HttpParams parms = new BasicHttpParams();
                parms.setParameter("charset", "UTF-8");
                // Connect and read timeouts are both 8000 ms, so an unreachable server fails after
                // about 8 seconds per phase.
                int timeoutConnection = 8000;
                HttpConnectionParams.setConnectionTimeout(parms, timeoutConnection);
                // 设置socket超时
                int timeoutSocket = 8000;
                HttpConnectionParams.setSoTimeout(parms, timeoutSocket);

                HttpClient httpclient = new DefaultHttpClient(parms);
                HttpPost httppost = new HttpPost(SEND_LOG_OUT_URL);
                // The "cookie" preference carries the session; if it is absent the header value is
                // whatever Util.getPreference returns.
                httppost.setHeader("Cookie", Util.getPreference("cookie"));

                JSONObject obj = new JSONObject();
                obj.put("type", 0);

                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("logout", obj.toString()));
                httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

                // A non-200 status is only logged; exceptions are printed, and the task still
                // returns normally.
                HttpResponse response = httpclient.execute(httppost);
                if (response.getStatusLine().getStatusCode() == 200) {
                    HttpEntity entity = response.getEntity();
                    String strResult = EntityUtils.toString(entity).trim();
                    Debug.println("MoreFragment::SendLogoutAsynTask::strResult " + strResult);
                } else {
                    Debug.println("MoreFragment::SendLogoutAsynTask网络返回错误");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Left empty, so logout never waits on or reacts to this request.
         */
        @Override
        protected void onPostExecute(Void result) {
        }
    }

    /**
     * Daily sign-in. It posts {"type":3} as form field "sendPoint" with the stored cookie and sends
     * nothing without one. A reply point of -1 means today's sign-in is already done; any other
     * value is the new total.
     */
    class SendPointAsynTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            // With no stored cookie no request is made, both flags stay false and onPostExecute
            // shows the failure toast.
            if (Util.getPreference("cookie") != null) {
                try {
                    HttpParams parms = new BasicHttpParams();
                    parms.setParameter("charset", "UTF-8");
                    int timeoutConnection = 8000;
                    HttpConnectionParams.setConnectionTimeout(parms, timeoutConnection);
                    // 设置socket超时
                    int timeoutSocket = 8000;
                    HttpConnectionParams.setSoTimeout(parms, timeoutSocket);

                    HttpClient httpclient = new DefaultHttpClient(parms);
                    HttpPost httppost = new HttpPost(SEND_POINT_URL);
                    httppost.setHeader("Cookie", Util.getPreference("cookie"));

                    JSONObject obj = new JSONObject();
                    obj.put("type", 3);// 签到
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("sendPoint", obj.toString()));
                    httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

                    HttpResponse response = httpclient.execute(httppost);
                    if (response.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = response.getEntity();
                        String strResult = EntityUtils.toString(entity).trim();
                        Debug.println("MoreFragment SendPointAsynTask strResult: " + strResult);
                        // A body of exactly "0" skips parsing and also ends in the failure toast.
                        if (!"0".equals(strResult)) {
                            JSONObject jsonObj = new JSONObject(strResult);
                            try {
                                int point = jsonObj.getInt("point");// -1：今天已经签到过了
                                // Example: {"point":120} sets the success flag, stores 120 in
                                // BaseApplication's LoginInfo and in the user's database row;
                                // {"point":-1} sets the limit flag instead.
                                if (-1 != point) {
                                    bPointSignSuccess = true;
                                    if(BaseApplication.getLoginInfo()!=null){
                                        BaseApplication.getLoginInfo().setPoint(point);
                                        // The database row is keyed by the user id from
                                        // BaseApplication's LoginInfo, so the stored points match
                                        // the account that signed in.
                                        mDataBaseHelper.updateUserPoint(BaseApplication.getLoginInfo().getUserId(), point);
                                        BaseApplication.getLoginInfo().setPoint(point);
                                    }
                                } else {
                                    bPointEverydayLimitSign = true;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    } else {
                        Debug.println("SendPointAsynTask网络异常");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The limit flag is checked first, and each flag is reset once reported so the next
            // tap starts clean.
            if (bPointEverydayLimitSign) {
                bPointEverydayLimitSign = false;
                Toast.makeText(mContext, "您今日已经签到了！", Toast.LENGTH_SHORT).show();
            } else if (bPointSignSuccess) {
                bPointSignSuccess = false;
                if(mLoginInfo!=null){
                    // The points row is read from mLoginInfo, not from the reply, so it shows
                    // whatever total that object holds after doInBackground.
                    parentsPointText.setText(String.valueOf(mLoginInfo.getPoint()));
                    Debug.println("parentsPointText.setText(String.valueOf(mLoginInfo.getPoint()))"
                            +mLoginInfo.getPoint());
                }
                // The toast text names a fixed 20 points regardless of the total the server sent.
                Toast.makeText(mContext, "通过每日签到您已经获得20积分", Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(mContext, "签到失败，请重新再试", Toast.LENGTH_SHORT).show();
            }

        }
    }
    
    /**
     * Writes a scaled JPEG copy at quality 60 named "small_" plus the original file name into
     * PictureUtil's album directory and returns its path. Example: /a/b/p.jpg becomes
     * <albumDir>/small_p.jpg. Returns null if any step throws.
     */
    private String compressImage(String imagePath){
        String s = null;
        try{
        File f = new File(imagePath);
        // PictureUtil.getSmallBitmap supplies the reduced bitmap; the original file is left in
        // place.
        Bitmap bm = PictureUtil.getSmallBitmap(imagePath);
        FileOutputStream fos = new FileOutputStream(new File(PictureUtil.getAlbumDir(),"small_"+ f.getName())); 
        bm.compress(Bitmap.CompressFormat.JPEG, 60, fos);  
        s = PictureUtil.getAlbumDir()+"/small_"+f.getName();
        }catch(Exception e){
           
        }
        return s;
    }

    /**
     * Uploads a new avatar together with the current profile fields, then on a code 0 reply stores
     * the server's head URL in mLoginInfo and in the local database row.
     */
    class SendUpdateUserAsynTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Starts as 6 so that a missing cookie, a non-200 status, a bare "0" body or any
            // exception all end in the "update failed" toast.
            resultType = 6;
            if (Util.getPreference("cookie") != null) {
                try {
                    HttpParams parms = new BasicHttpParams();
                    parms.setParameter("charset", "UTF-8");
                    // Timeouts are 18000 ms here, longer than the 8000 ms used for logout and
                    // sign-in, because this request carries a file.
                    int timeoutConnection = 18000;
                    HttpConnectionParams.setConnectionTimeout(parms, timeoutConnection);
                    // 设置socket超时
                    int timeoutSocket = 18000;
                    HttpConnectionParams.setSoTimeout(parms, timeoutSocket);

                    HttpClient httpclient = new DefaultHttpClient(parms);
                    HttpPost httppost = new HttpPost(UPDATE_USER_INFO_URL);
                    httppost.setHeader("Cookie", Util.getPreference("cookie"));
                    
                    // Requests HTTP/1.1 and declares UTF-8 as the content charset, which matches
                    // the UTF-8 string parts below.
                    httppost.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);  
                  //设置編碼  
                    httppost.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "utf-8");
                    
                    StringBody username;
                    // The username part is filled only when a real name exists, the same test the
                    // header row uses; otherwise an empty string is sent.
                    if(mLoginInfo!=null&&mLoginInfo.getName()!=null){
                        username = new StringBody(mLoginInfo.getUsername(), Charset.forName("utf-8"));
                    }else{
                        username = new StringBody("", Charset.forName("utf-8"));
                    }
                    
                    StringBody realname;
                    if(mLoginInfo!=null&&mLoginInfo.getName()!=null){
                        realname = new StringBody(mLoginInfo.getName(), Charset.forName("utf-8"));
                    }else{
                        realname = new StringBody("", Charset.forName("utf-8"));
                    }
                    
                    StringBody nickname;
                    if(mLoginInfo!=null&&mLoginInfo.getNickname()!=null){
                        nickname = new StringBody(mLoginInfo.getNickname(), Charset.forName("utf-8"));
                    }else{
                        nickname = new StringBody("", Charset.forName("utf-8"));
                    }
                    
                    StringBody sex;
                    // Sex and age are sent as their stored integers, for example "0" and "35", so
                    // the avatar upload leaves those fields as they were.
                    if(mLoginInfo!=null){
                        sex = new StringBody(String.valueOf(mLoginInfo.getSex()), Charset.forName("utf-8"));
                    }else{
                        sex = new StringBody("", Charset.forName("utf-8"));
                    }
                    
                    StringBody age ;
                    if(mLoginInfo!=null){
                        age = new StringBody(String.valueOf(mLoginInfo.getAge()), Charset.forName("utf-8"));
                    }else{
                        age = new StringBody("", Charset.forName("utf-8"));
                    }
                    
                    StringBody headname;
                    ContentBody cbfile = null;
                    // Only a non-empty path produces a file part; without one the request still
                    // sends the five text fields.
                    if(headPath != null && !headPath.equals("")){
                        headname = new StringBody(headPath, Charset.forName("utf-8"));
                        // The compressed copy is uploaded, not the picked original.
                        String path = compressImage(headPath);
                        File file = new File(path);  
                          cbfile = new FileBody(file); 
                    }else{
                        headname = sex;
                    } 
                    Debug.println("headPath: "+headPath);
                    Debug.println("headname: "+headname);
                    // Cleared before sending so that a later run without a new path from
                    // onActivityResult sends no file.
                    headPath = null;
                    // Form part names "username", "realname", "nickname", "sex" and "age", plus
                    // "cbfile" for the image, are what the server reads.
                    MultipartEntity mpEntity = new MultipartEntity();//文件传输
                    mpEntity.addPart("username", username);
                    mpEntity.addPart("realname", realname);
                    mpEntity.addPart("nickname", nickname);
                    mpEntity.addPart("sex", sex);
                    mpEntity.addPart("age", age);
                    if(cbfile != null){
                        mpEntity.addPart("cbfile", cbfile);  
                    }
                    httppost.setEntity(mpEntity);
                    HttpResponse response = httpclient.execute(httppost);
                    int code = response.getStatusLine().getStatusCode();
                    if (code == 200) {
                        HttpEntity entity = response.getEntity();
                        String strResult = EntityUtils.toString(entity).trim();
                        Debug.println("MoreFragment::SendUpdateUserAsynTask::strResult: " + strResult);
                        // A bare "0" body is treated as no result, and resultType then stays 6.
                        if (!"0".equals(strResult)) {
                            // A body that is not JSON throws here and is caught by the outer
                            // catch, leaving resultType at 6.
                            JSONObject jsonObj = new JSONObject(strResult);
                            try {
                                int resultcode = jsonObj.getInt("code");// 0成功 1用户名格式错误 2用户名已存在
                                                                        // 3真实姓名为空 4昵称为空 5头像上传失败
                                                                        // 6修改用户信息失败
                                switch (resultcode) {
                                // Code 0 means success; the reply carries the whole profile, and a
                                // missing key throws JSONException, which leaves resultType at 6.
                                case 0:
                                    int userId = jsonObj.getInt("userid");
                                    String userName = jsonObj.getString("username");
                                    String realName = jsonObj.getString("realname");
                                    String nickName = jsonObj.getString("nickname");
                                    int rSex = jsonObj.getInt("sex");
                                    int rAge = jsonObj.getInt("age");
                                    String head = jsonObj.getString("head");
                                    // mLoginInfo is updated in place so that showHead in
                                    // onPostExecute loads the new head URL.
                                    if (mLoginInfo != null) {
                                        mLoginInfo.setUserId(userId);
                                        mLoginInfo.setUsername(userName);
                                        mLoginInfo.setName(realName);
                                        mLoginInfo.setNickname(nickName);
                                        mLoginInfo.setSex(rSex);
                                        mLoginInfo.setAge(rAge);
                                        mLoginInfo.setHead_icon_url(head);
                                    }

                                    // Only the first row found for the user id is used; if none
                                    // exists the database is left alone but the result is still
                                    // success.
                                    List<UserInfo> mUserInfoList = mDataBaseHelper.getUserInfoListByUserId(userId);
                                    if (null != mUserInfoList && mUserInfoList.size() > 0) {
                                        int olduser_id = mUserInfoList.get(0).get_user_id();
                                        int olduser_age = mUserInfoList.get(0).get_user_age();
                                        int olduser_sex = mUserInfoList.get(0).get_user_sex();
                                        int olduser_point = mUserInfoList.get(0).get_user_point();
                                        String olduser_name = mUserInfoList.get(0).get_user_name();
                                        String olduser_password = mUserInfoList.get(0).get_user_password();
                                        String olduser_head = mUserInfoList.get(0).get_user_head();
                                        String olduser_tel = mUserInfoList.get(0).get_user_tel();
                                        String olduser_nickname = mUserInfoList.get(0).get_user_nickname();
                                        String olduser_realname = mUserInfoList.get(0).get_user_realname();
                                        String olduser_email = mUserInfoList.get(0).get_user_email();
                                        // The row is rewritten with every stored value kept except
                                        // the head, which becomes the server's new URL.
                                        mDataBaseHelper.addUserInfo(olduser_id, olduser_name, olduser_password,
                                                head, olduser_tel, olduser_age, olduser_sex, olduser_nickname,
                                                olduser_realname, olduser_point, olduser_email);
                                    }
                                    resultType = 0;
                                    break;
                                // Any other code is passed through so onPostExecute can pick the
                                // matching message.
                                default:
                                    resultType = resultcode;
                                    break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Cases 1 to 6 match the server codes; any other code closes the dialog without a
            // message, and every branch closes the dialog opened in onActivityResult.
            switch (resultType) {
            case 0:
                Utility.closeProgressDialog();
                // Reloads the avatar from the head URL just stored in mLoginInfo.
                showHead();
                break;
            case 1:
                Utility.closeProgressDialog();
                Toast.makeText(mContext, "用户名格式错误,请检查", Toast.LENGTH_LONG).show();
                break;
            case 2:
                Utility.closeProgressDialog();
                Toast.makeText(mContext, "用户名已存在,请检查", Toast.LENGTH_LONG).show();
                break;
            case 3:
                Utility.closeProgressDialog();
                Toast.makeText(mContext, "真实姓名为空,请检查", Toast.LENGTH_LONG).show();
                break;
            case 4:
                Utility.closeProgressDialog();
                Toast.makeText(mContext, "昵称为空,请检查", Toast.LENGTH_LONG).show();
                break;
            case 5:
                Utility.closeProgressDialog();
                Toast.makeText(mContext, "头像上传失败,请检查", Toast.LENGTH_LONG).show();
                break;
            case 6:
                Utility.closeProgressDialog();
                Toast.makeText(mContext, "修改用户信息失败", Toast.LENGTH_LONG).show();
                break;
            default:
                Utility.closeProgressDialog();
                break;
            }
        }

    }
    
    
    /**
     * Sends one edited text field with the rest of the profile. updateUserType chooses which part
     * is read from the row the user just changed; the other parts come from mLoginInfo.
     */
    class SendUpdateUserTextAsynTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Starts at 6 for the same reason as in the avatar task, so every failure path ends in
            // the "update failed" toast.
            resultType = 6;
            if (Util.getPreference("cookie") != null) {
                try {
                    HttpParams parms = new BasicHttpParams();
                    parms.setParameter("charset", "UTF-8");
                    int timeoutConnection = 18000;
                    HttpConnectionParams.setConnectionTimeout(parms, timeoutConnection);
                    // 设置socket超时
                    int timeoutSocket = 18000;
                    HttpConnectionParams.setSoTimeout(parms, timeoutSocket);

                    HttpClient httpclient = new DefaultHttpClient(parms);
                    HttpPost httppost = new HttpPost(UPDATE_USER_INFO_URL);
                    httppost.setHeader("Cookie", Util.getPreference("cookie"));
                    
                    httppost.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);  
                  //設置編碼  
                    httppost.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "utf-8");
                    
                    StringBody username;
                    // A nickname edit (type 1) is sent in the "username" part, taken from the row
                    // set in onActivityResult.
                    if(updateUserType == 1){//更新昵称
                        username = new StringBody(nickNameText.getText().toString(), Charset.forName("utf-8"));    
                    }else if(mLoginInfo!=null&&mLoginInfo.getName()!=null){
                        username = new StringBody(mLoginInfo.getUsername(), Charset.forName("utf-8"));
                    }else{
                        username = new StringBody("", Charset.forName("utf-8"));
                    }
                    
                    StringBody realname;
                    // Type 2 sends the edited real-name row; otherwise the stored name, or an
                    // empty string.
                    if(updateUserType ==2){
                        realname = new StringBody(parentsNameListText.getText().toString(), Charset.forName("utf-8"));
                    }else if(mLoginInfo!=null&&mLoginInfo.getName()!=null){
                        realname = new StringBody(mLoginInfo.getName(), Charset.forName("utf-8"));
                    }else{
                        realname = new StringBody("", Charset.forName("utf-8"));
                    }
                    
                    StringBody nickname;
                    // The nickname part always comes from mLoginInfo, whatever the edit type.
                    if(mLoginInfo!=null&&mLoginInfo.getNickname()!=null){
                        nickname = new StringBody(mLoginInfo.getNickname(), Charset.forName("utf-8"));
                    }else{
                        nickname = new StringBody("", Charset.forName("utf-8"));
                    }
                    
                    StringBody sex;
                    // The row's text is mapped back to the stored code: "男" sends "0", any other
                    // text sends "1".
                    if(updateUserType == 4){
                        if("男".equals(parentsSexText.getText().toString())){
                            sex = new StringBody("0", Charset.forName("utf-8"));
                        }else {
                            sex = new StringBody("1", Charset.forName("utf-8"));
                        }
                    }else if(mLoginInfo!=null){
                        sex = new StringBody(String.valueOf(mLoginInfo.getSex()), Charset.forName("utf-8"));
                    }else{
                        sex = new StringBody("", Charset.forName("utf-8"));
                    }
                    
                    StringBody age ;
                    // Type 3 sends the age row's text as typed, for example "35"; otherwise the
                    // stored age as a number.
                    if(updateUserType==3){
                        age = new StringBody(parentsAgeText.getText().toString(), Charset.forName("utf-8"));
                    }else if(mLoginInfo!=null){
                        age = new StringBody(String.valueOf(mLoginInfo.getAge()), Charset.forName("utf-8"));
                    }else{
                        age = new StringBody("", Charset.forName("utf-8"));
                    }
                    
                    // Same part names as the avatar task, but no "cbfile" part.
                    MultipartEntity mpEntity = new MultipartEntity();//文件传输
                    mpEntity.addPart("username", username);
                    mpEntity.addPart("realname", realname);
                    mpEntity.addPart("nickname", nickname);
                    mpEntity.addPart("sex", sex);
                    mpEntity.addPart("age", age);
                    httppost.setEntity(mpEntity);
                    HttpResponse response = httpclient.execute(httppost);
                    if (response.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = response.getEntity();
                        String strResult = EntityUtils.toString(entity).trim();
                        Debug.println("MoreFragment::SendUpdateUserTextAsynTask::strResult: " + strResult);
                        // A bare "0" reply is skipped and resultType stays 6.
                        if (!"0".equals(strResult)) {
                            JSONObject jsonObj = new JSONObject(strResult);
                            try {
                                int resultcode = jsonObj.getInt("code");// 0成功 1用户名格式错误 2用户名已存在
                                                                        // 3真实姓名为空 4昵称为空 5头像上传失败
                                                                        // 6修改用户信息失败
                                switch (resultcode) {
                                case 0:
                                    int userId = jsonObj.getInt("userid");
                                    String userName = jsonObj.getString("username");
                                    String realName = jsonObj.getString("realname");
                                    String nickName = jsonObj.getString("nickname");
                                    int rSex = jsonObj.getInt("sex");
                                    int rAge = jsonObj.getInt("age");
                                    String head = jsonObj.getString("head");
                                    // The whole profile from the reply replaces mLoginInfo's
                                    // fields, so onPostExecute repaints from the server's accepted
                                    // values rather than from what was typed.
                                    if (mLoginInfo != null) {
                                        mLoginInfo.setUserId(userId);
                                        mLoginInfo.setUsername(userName);
                                        mLoginInfo.setName(realName);
                                        mLoginInfo.setNickname(nickName);
                                        mLoginInfo.setSex(rSex);
                                        mLoginInfo.setAge(rAge);
                                        mLoginInfo.setHead_icon_url(head);
                                    }

                                    List<UserInfo> mUserInfoList = mDataBaseHelper.getUserInfoListByUserId(userId);
                                    if (null != mUserInfoList && mUserInfoList.size() > 0) {
                                        int olduser_id = mUserInfoList.get(0).get_user_id();
                                        int olduser_age = mUserInfoList.get(0).get_user_age();
                                        int olduser_sex = mUserInfoList.get(0).get_user_sex();
                                        int olduser_point = mUserInfoList.get(0).get_user_point();
                                        String olduser_name = mUserInfoList.get(0).get_user_name();
                                        String olduser_password = mUserInfoList.get(0).get_user_password();
                                        String olduser_head = mUserInfoList.get(0).get_user_head();
                                        String olduser_tel = mUserInfoList.get(0).get_user_tel();
                                        String olduser_nickname = mUserInfoList.get(0).get_user_nickname();
                                        String olduser_realname = mUserInfoList.get(0).get_user_realname();
                                        String olduser_email = mUserInfoList.get(0).get_user_email();
                                        // The row keeps the stored id, password, head, phone,
                                        // points and email, and takes the server's username, age,
                                        // sex, nickname and real name.
                                        mDataBaseHelper.addUserInfo(olduser_id, userName, olduser_password,
                                                olduser_head, olduser_tel, rAge, rSex, nickName,
                                                realName, olduser_point, olduser_email);
                                        // After a nickname (type 1) change the accepted username
                                        // is also saved in "sysconfig", and only when a database
                                        // row existed.
                                        if( updateUserType==1){
                                            SharedPreferences.Editor editor = mContext.getSharedPreferences("sysconfig",
                                                    Context.MODE_PRIVATE).edit();
                                            editor.putString("username", userName);
                                            editor.commit();
                                        }
                                    }
                                    resultType = 0;
                                    break;
                                default:
                                    resultType = resultcode;
                                    break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // On success only the row selected by updateUserType is repainted from mLoginInfo;
            // codes 1 to 6 show their messages and any other code only closes the dialog.
            switch (resultType) {
            case 0:
                
                Utility.closeProgressDialog();
                // updateUserType still holds the value set in onActivityResult because no other
                // code path writes it while this task runs.
                switch (updateUserType) {
                case 1:
                    nickNameText.setText(mLoginInfo.getUsername());
                    break;
                case 2:
                    parentsNameListText.setText(mLoginInfo.getName());
                    break;
                case 3:
                    parentsAgeText.setText(String.valueOf(mLoginInfo.getAge()));
                    break;
                case 4:
                    if (mLoginInfo.getSex() == 0)
                        parentsSexText.setText("男");
                    else
                        parentsSexText.setText("女");
                    break;

                default:
                    break;
                }
                break;
            case 1:
                Utility.closeProgressDialog();
                Toast.makeText(mContext, "用户名格式错误,请检查", Toast.LENGTH_LONG).show();
                break;
            case 2:
                Utility.closeProgressDialog();
                Toast.makeText(mContext, "用户名已存在,请检查", Toast.LENGTH_LONG).show();
                break;
            case 3:
                Utility.closeProgressDialog();
                Toast.makeText(mContext, "真实姓名为空,请检查", Toast.LENGTH_LONG).show();
                break;
            case 4:
                Utility.closeProgressDialog();
                Toast.makeText(mContext, "昵称为空,请检查", Toast.LENGTH_LONG).show();
                break;
            case 5:
                Utility.closeProgressDialog();
                Toast.makeText(mContext, "头像上传失败,请检查", Toast.LENGTH_LONG).show();
                break;
            case 6:
                Utility.closeProgressDialog();
                Toast.makeText(mContext, "修改用户信息失败", Toast.LENGTH_LONG).show();
                break;
            default:
                Utility.closeProgressDialog();
                break;
            }
        }

    }

    /**
     * 清空登录用户信息
     */
    private void clearUserInfo() {
        try {
            DisplayImageOptions options;
            options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_stub)
                    .showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
                    .cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(5)).bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            // The default avatar is served from the application's upload path, using the same
            // display options as showHead.
            String boyHeadUrl = Constants.HTTP + "/upload/head/boy.png";
            imageLoader.displayImage(boyHeadUrl, parentsHeadImg, options);// 显示默认头像
            parentsNameHeadText.setText("");// 姓名===家长账号。
            nickNameText.setText("");// 昵称
            parentsNameListText.setText("");// 姓名===家长姓名。
            parentsAgeText.setText("");// 家长年龄
            parentsTelText.setText("");// 电话
            parentsSexText.setText("");// 性别（0：男；1：女）

            // Only the displayed region is cleared; "regionsLabel" stays in "sysconfig", so
            // initData shows it again on the next resume.
            setRegionsTv.setText("");// 所在地区
            parentsPointText.setText("");// 签到积分
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

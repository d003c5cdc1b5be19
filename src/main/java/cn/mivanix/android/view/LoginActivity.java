/*
 * Runs the login screen: it reads a username and password, posts them to the login endpoint on a
 * worker thread, and passes the outcome back to the main thread through successHandler or
 * failureHandler. On success it saves or clears the remembered credentials in the "sysconfig"
 * preferences, closes the screen and starts SyncInfoAsynTask. That task posts the stored cookie to
 * the sync endpoint and rebuilds the static lists held by LessonFargment and SetupStuActivity and
 * the matching DataBaseHelper tables from the response, then starts MainService. State is shared
 * through static fields: mContext, menuFragment and oncreat here, the login info in
 * BaseApplication, and WelcomeActivity.isLogin. For a type 0 launch, setActivity must have been
 * given an activity implementing OnShowMoreFragmentListener before a login succeeds.
 */
package cn.mivanix.android.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import cn.mivanix.android.tool.AddLessonItem;
import cn.mivanix.android.tool.ApplyLessonItem;
import cn.mivanix.android.tool.ClassItem;
import cn.mivanix.android.tool.CollectLessonItem;
import cn.mivanix.android.tool.LoginInfo;
import cn.mivanix.android.tool.StuListItem;
import cn.mivanix.android.tool.Util;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆页面
 */
public class LoginActivity extends BaseActivity implements IBaseActivity {
    /**
     * Static reference to the most recently created instance, assigned first in onCreate; the
     * progress dialog, the sync task's service start and its toasts use it as their Context after
     * this screen has finished.
     */
    public static LoginActivity mContext;
    /**
     * 带过来的type，登陆时候的判断条件
     */
    private int type;
    /**
     * 登陆按钮
     */
    private TextView mLoginText;
    /**
     * 记住我checkbox
     */
    private CheckBox rememberPasswordCb;
    /**
     * 跳过按钮
     */
    private TextView mSkipText;
    /**
     * 忘记密码按钮
     */
    private TextView mForgetPassWordText;
    /**
     * 注册按钮
     */
    private Button mRegister;
    /**
     * 用户名
     */
    private EditText mUserName;
    /**
     * 密码
     */
    private EditText mPassWord;
    /**
     * 默认的SharedPreferences_是否保存密码
     */
    private SharedPreferences mDefaultPrefs;
    /**
     * 编辑类
     */
    private SharedPreferences.Editor editor;
    /**
     * 是否保存密码的boolean值
     */
    private boolean hasSavePassWord;
    /**
     * 全局view
     */
    private View mView;
    /**
     * Result of the last login parse, written on the login worker thread; when its code is 0 it is
     * also handed to BaseApplication, where the sync task later fills in the profile fields.
     */
    private LoginInfo mLoginInfo;
    private OnShowMoreFragmentListener onShowMoreFragmentListener;
    private DataBaseHelper mDataBaseHelper;
    /**
     * Activity supplied through setActivity; for type 0 the success handler casts it to
     * OnShowMoreFragmentListener, so it must implement that interface and be set before login
     * succeeds, or the cast or the call that follows throws.
     */
    public static Activity menuFragment;
    /**
     * Static flag that is true from onResume until onStop, meaning this screen is started and has
     * been resumed.
     */
    public static boolean oncreat = false;
    private SyncInfoAsynTask mSyncInfoAsynTask;
    /**
     * Endpoint for the post-login data sync, built on the same Constants.HTTP base as the login
     * URL.
     */
    private final String SYNC_INFO_URL = Constants.HTTP + "app/test/syncInfo";

    /**
     * Static setter, so the activity to notify is kept regardless of which LoginActivity instance
     * is created later.
     */
    public static void setActivity(Activity a) {
        menuFragment = a;
    }

    @Override
    public void init() {
        // The launching intent must carry extras: getExtras returns null when there are none, and
        // the call then throws; a bundle without the "type" key yields 0, which selects the
        // menuFragment callback on success.
        type = getIntent().getExtras().getInt("type");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared in onStop rather than onPause, so the flag stays true while the screen is only
        // partly covered.
        oncreat = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        oncreat = true;
        // These Umeng page and session calls pair with onPageEnd and onPause in onPause, so each
        // visit is counted once.
        MobclickAgent.onPageStart("LoginActivity");
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LoginActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before anything else because findViewById below reads the preferences through
        // mContext.
        mContext = this;
        MobclickAgent.onError(mContext);
        mView = View.inflate(this, R.layout.login_layout, null);
        setContentView(mView);
        // Adds this activity to MainService through its static addActivity.
        MainService.addActivity(mContext);
        // The order is required: views are bound first, setListener then attaches listeners and
        // creates the database helper, and init runs last to read the launch type.
        findViewById();
        setListener();
        init();
    }

    private void findViewById() {
        mRegister = (Button) findViewById(R.id.login_layout_register_send_sms_right_btn);
        mUserName = (EditText) findViewById(R.id.login_layout_user_name_edit_text);
        mPassWord = (EditText) findViewById(R.id.login_layout_password_edit_text);
        rememberPasswordCb = (CheckBox) findViewById(R.id.login_layout_remember_password_checkbox);
        mLoginText = (TextView) findViewById(R.id.login_layout_login_btn);
        mSkipText = (TextView) findViewById(R.id.login_layout_skip_btn);
        mForgetPassWordText = (TextView) findViewById(R.id.login_layout_forget_password_btn);
        // The "sysconfig" preferences, opened in private mode (0), hold the username and password
        // that successHandler writes or clears.
        mDefaultPrefs = mContext.getSharedPreferences("sysconfig", 0);
        // Only a missing key counts as not remembered; any stored username, even an empty one, is
        // put back into the name field.
        if (mDefaultPrefs.getString("username", null) == null) {
            hasSavePassWord = false;
        } else {
            hasSavePassWord = true;
            mUserName.setText(mDefaultPrefs.getString("username", null));
            rememberPasswordCb.setChecked(true);
        }
        rememberPasswordCb.setChecked(true);
    }

    /**
     * 设置监听器
     */
    private void setListener() {
        mRegister.setOnClickListener(mRegisterLsn);
        rememberPasswordCb.setOnClickListener(rememberPasswordCbLsn);
        mLoginText.setOnClickListener(mLoginTextLsn);
        mSkipText.setOnClickListener(mSkipTextLsn);
        mForgetPassWordText.setOnClickListener(mForgetPassWordTextLsn);
        // The helper is created here because the sync task writes through it after login, so
        // setListener must have run before any sync starts.
        mDataBaseHelper = new DataBaseHelper(mContext);
    }

    /**
     * 跳过按钮的监听器
     */
    private View.OnClickListener mSkipTextLsn = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Skipping only closes the screen; no request is sent and the login state is left as
            // it is.
            finish();
        }
    };
    /**
     * 忘记密码按钮的监听器
     */
    private View.OnClickListener mForgetPassWordTextLsn = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(LoginActivity.this,
                    ForgetPassWordFirstActivity.class);
            startActivity(intent);
        }
    };
    /**
     * 跳转到注册页面
     */
    private View.OnClickListener mRegisterLsn = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent registerIntent = new Intent(LoginActivity.this,
                    RegisterActivity.class);
            startActivity(registerIntent);
        }
    };

    /**
     * 记住我的监听器
     */
    private View.OnClickListener rememberPasswordCbLsn = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    /**
     * 异步请求数据得监听器
     */
    private View.OnClickListener mLoginTextLsn = new View.OnClickListener() {
        @Override
        public void onClick(View data) {
            // Each click starts its own request thread.
            loginWithServers();

        }

    };

    /**
     * The network call runs on a plain worker thread, and both handlers were created while the
     * activity was being constructed, so their handleMessage methods run on the main thread where
     * views and toasts can be touched.
     */
    private void loginWithServers() {
        new Thread() {
            @Override
            public void run() {
                try {
                    //处理用户登陆
                    String url = Constants.HTTP + "app/user/login";
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    // The username is sent exactly as typed, while the password is trimmed, so
                    // surrounding spaces are dropped only from the password.
                    params.add(new BasicNameValuePair("username", mUserName.getText().toString()));
                    params.add(new BasicNameValuePair("password", mPassWord.getText()
                            .toString().trim()));
                    // Utility.getJSONData sends the form parameters to the URL; a null or empty
                    // reply is treated the same as rejected credentials.
                    String jsonData = Utility.getJSONData(url, params);
                    if (jsonData != null && jsonData.length() > 0) {
                        LoginParser mLoginParser = new LoginParser(jsonData);
                        mLoginInfo = mLoginParser.getLoginInfo();
                        // Code 0 means the login was accepted; any other code, an empty reply, or
                        // an exception anywhere above, including a parse failure in LoginParser,
                        // ends in the same failure toast text.
                        if (mLoginInfo.getCode() == 0) {
                            // The login info is stored globally before the success message is
                            // sent, so the sync task started from the handler finds it and can
                            // fill in the profile fields.
                            BaseApplication.setLoginInfo(mLoginInfo);
                            // The message carries no data because the handler reads the input
                            // fields and preferences itself.
                            successHandler.sendMessage(successHandler.obtainMessage());
                        } else {
                            Message msg = failureHandler.obtainMessage();
                            Bundle data = new Bundle();
                            data.putString("KEY_INFO", "登陆失败，请查看账号密码是否填写正确");
                            msg.setData(data);
                            failureHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = failureHandler.obtainMessage();
                        Bundle data = new Bundle();
                        data.putString("KEY_INFO", "登陆失败，请查看账号密码是否填写正确");
                        msg.setData(data);
                        failureHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Message msg = failureHandler.obtainMessage();
                    Bundle data = new Bundle();
                    data.putString("KEY_INFO", "登陆失败，请查看账号密码是否填写正确");
                    msg.setData(data);
                    failureHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Runs on the main thread after an accepted login: it notifies the menu for type 0, saves or
     * clears the credentials, closes the screen, and starts the sync behind a progress dialog.
     */
    private Handler successHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only a type 0 launch notifies menuFragment; any other type skips the callback.
            if (type == 0) {
                OnShowMoreFragmentListener osmfl = (OnShowMoreFragmentListener) menuFragment;
                osmfl.onShowMoreFragment();
                Debug.println("OnShowMoreFragmentListener osmfl = (OnShowMoreFragmentListener)menuFragment;");
            }

            // When checked, the username and the untrimmed password are saved; otherwise putString
            // with null removes both keys, so the next launch shows an empty name field.
            if (rememberPasswordCb.isChecked()) {
                editor = mDefaultPrefs.edit();
                editor.putString("username", mUserName.getText().toString());
                editor.putString("password", mPassWord.getText().toString());
                editor.commit();
            } else {
                editor = mDefaultPrefs.edit();
                editor.putString("username", null);
                editor.putString("password", null);
                editor.commit();
            }
            // finish only schedules the close, so the rest of this method still runs, and the sync
            // task keeps running after the screen is gone by using mContext.
            finish();
            // Static flag on WelcomeActivity that marks the app as logged in.
            WelcomeActivity.isLogin = true;
            Toast.makeText(LoginActivity.this, "登陆成功", Toast.LENGTH_SHORT).show();
            // The dialog is closed only in SyncInfoAsynTask.onPostExecute, so the task started
            // next is what dismisses it.
            Utility.showProgressDialog(mContext, "同步数据中...");
            mSyncInfoAsynTask = new SyncInfoAsynTask();
            mSyncInfoAsynTask.execute();
        }
    };

    /**
     * Shows the KEY_INFO text that the login thread put in the message bundle; every failure path
     * sets the same text.
     */
    private Handler failureHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast.makeText(LoginActivity.this, msg.getData().getString("KEY_INFO"), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Inner task for the post-login sync: doInBackground fetches the data and rebuilds the lists
     * and tables, and onPostExecute closes the dialog, starts MainService and reports the outcome.
     */
    class SyncInfoAsynTask extends AsyncTask<Void, Void, Void> {
        /**
         * Set to true only after every section of the response has been parsed and stored; it
         * stays false when there is no cookie, the status is not 200, the body is "0", or any
         * exception occurs, and it selects the final toast.
         */
        private boolean synced;

        protected Void doInBackground(Void... arg0) {
            // With no stored cookie no request is made, and the task goes straight to
            // onPostExecute and reports failure.
            if (Util.getPreference("cookie") != null) {
                try {
                    //用户基本信息
                    JSONObject jsonUserInfo;
                    //学生信息队列
                    JSONArray jsonStuInfoArray;
                    //收藏的课程信息队列
                    JSONArray jsonCollectInfoArray;
                    //申请的课程信息队列
                    JSONArray jsonApplyInfoArray;
                    //已加入的课程列表
                    JSONArray jsonJoinInfoArray;
                    //视频、班级
                    JSONArray jsonVideoArray;
                    JSONArray jsonClassesInfoArray;
                    // The connect and read timeouts are both 8000 ms, so a server that stops
                    // responding fails the sync after about eight seconds in either phase.
                    HttpParams parms = new BasicHttpParams();
                    parms.setParameter("charset", "UTF-8");
                    HttpConnectionParams.setConnectionTimeout(parms, 8000);
                    HttpConnectionParams.setSoTimeout(parms, 8000);       //返回数据的超时时间
                    HttpClient httpclient = new DefaultHttpClient(parms);
                    HttpPost httppost = new HttpPost(SYNC_INFO_URL);
                    // The stored cookie is sent as the Cookie header to identify the logged-in
                    // user to the sync endpoint.
                    httppost.setHeader("Cookie", Util.getPreference("cookie"));
                    JSONObject obj = new JSONObject();
                    // The body is a single form field, syncInfo, holding the JSON text
                    // {"type":"0"}, with the type given as a string.
                    obj.put("type", 0 + "");
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("syncInfo", obj.toString()));
                    httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                    HttpResponse response = httpclient.execute(httppost);
                    int statusCode = response.getStatusLine().getStatusCode();
                    // Any status other than 200 is only logged, and synced stays false.
                    if (statusCode == 200) {

                        String strResult = EntityUtils.toString(response.getEntity()).trim();
                        Debug.println("LoginActivity SyncInfoAsynTask strResult: " + strResult);
                        // A body of "0" means there is nothing to sync: nothing is parsed, synced
                        // stays false, and the toast reports failure.
                        if (!"0".equals(strResult)) {
                            JSONObject jsonObj = new JSONObject(strResult);
                            try {
                                // These six keys must all be present; a missing one throws
                                // JSONException before any shared list or table is cleared, so the
                                // previous data survives untouched.
                                jsonUserInfo = jsonObj.getJSONObject("userinfo");
                                jsonStuInfoArray = jsonObj
                                        .getJSONArray("studentinfo");
                                jsonCollectInfoArray = jsonObj
                                        .getJSONArray("collectinfo");
                                jsonApplyInfoArray = jsonObj.getJSONArray("apply");
                                jsonJoinInfoArray = jsonObj
                                        .getJSONArray("join");
                                jsonClassesInfoArray = jsonObj
                                        .getJSONArray("classes");

                                // The video list is cleared before the "video" key is read, so if
                                // that key is missing the videos end up empty while the other
                                // lists keep their old contents.
                                LessonFargment.mItemArraysVideo.clear();
                                jsonVideoArray = jsonObj.getJSONArray("video");
                                // Each entry becomes a VideoInfoItem, with thumb as its image and
                                // videoUrl as its URL; a missing field in any entry aborts the
                                // whole sync, leaving only the entries added before it.
                                if (jsonVideoArray.length() > 0) {
                                    for (int i = 0; i < jsonVideoArray.length(); i++) {
                                        JSONObject Obj = jsonVideoArray.getJSONObject(i);
                                        int videoid = Obj.getInt("videoid");
                                        int lessonid = Obj.getInt("lessonid");
                                        String thumb = Obj.getString("thumb");
                                        String icon = Obj.getString("icon");
                                        String videoUrl = Obj.getString("videoUrl");
                                        String title = Obj.getString("title");
                                        String descr = Obj.getString("descr");
                                        AddInfoActivity.VideoInfoItem item = new AddInfoActivity.VideoInfoItem();
                                        item.setId(videoid);
                                        item.setLessonid(lessonid);
                                        item.setImg(thumb);
                                        item.setIcon(icon);
                                        item.setUrl(videoUrl);
                                        item.setTitle(title);
                                        item.setDesc(descr);
                                        LessonFargment.mItemArraysVideo.add(item);
                                    }
                                }
                                // Only logs each video URL for debugging.
                                for (int ii = 0; ii < LessonFargment.mItemArraysVideo.size(); ii++) {
                                    Debug.println("LessonFargment.mItemArraysVideo :" + LessonFargment.mItemArraysVideo.get(ii).getUrl());
                                }
                                // 用户基本信息解析
                                int userid = jsonUserInfo.getInt("userid");
                                // The userid read just above keys every per-user clear and insert
                                // that follows, so all student, collect, apply and joined-lesson
                                // rows belong to this account.
                                String mobile = jsonUserInfo.getString("mobile");
                                String username = jsonUserInfo.getString("username");
                                String head = jsonUserInfo.getString("head");
                                int age = jsonUserInfo.getInt("age");
                                String realname = jsonUserInfo.getString("realname");
                                String nickname = jsonUserInfo.getString("nickname");
                                int sex = jsonUserInfo.getInt("sex");
                                int point = jsonUserInfo.getInt("point");
                                // The global login info is updated only when BaseApplication holds
                                // one, but the user row is written to the database in either case.
                                if (BaseApplication.getLoginInfo() != null) {
                                    BaseApplication.getLoginInfo().setUserId(userid);
                                    BaseApplication.getLoginInfo().setUsername(username);
                                    BaseApplication.getLoginInfo().setHead_icon_url(head);
                                    BaseApplication.getLoginInfo().setTel(mobile);
                                    BaseApplication.getLoginInfo().setAge(age);
                                    BaseApplication.getLoginInfo().setSex(sex);
                                    BaseApplication.getLoginInfo().setName(realname);
                                    BaseApplication.getLoginInfo().setNickname(nickname);
                                    BaseApplication.getLoginInfo().setPoint(point);
                                }
                                //登陆存入登陆用户基本信息
                                mDataBaseHelper.addUserInfo(userid, username, "", head, mobile, age, sex, nickname, realname, point, "");

                                // 学生信息解析
                                SetupStuActivity.mDataArrays.clear();
                                //清空该用户已有的学生信息
                                mDataBaseHelper.clearStuInfoListByUserId(userid);
                                // Students: the static SetupStuActivity list and this user's
                                // stored student rows were both cleared just above, so after the
                                // loop both match the server exactly; for example, two entries
                                // produce two list items and two rows.
                                if (jsonStuInfoArray.length() > 0) {
                                    for (int i = 0; i < jsonStuInfoArray.length(); i++) {
                                        JSONObject Obj = jsonStuInfoArray.getJSONObject(i);
                                        int studentid = Obj.getInt("studentid");
                                        String studentname = Obj.getString("name");
                                        int studentsex = Obj.getInt("sex");
                                        int studentage = Obj.getInt("age");
                                        String studentphone = Obj.getString("phone");
                                        String studentrelation = Obj.getString("relation");
                                        String studenthead = Obj.getString("head");
                                        StuListItem item = new StuListItem();
                                        item.setUserId(userid);
                                        item.setId(studentid);
                                        item.setName(studentname);
                                        item.setSex(studentsex);
                                        item.setAge(studentage);
                                        item.setTel(studentphone);
                                        item.setRel(studentrelation);
                                        item.setHead(studenthead);
                                        // Each student goes both to the static list used by
                                        // SetupStuActivity and, on the next statement, to the
                                        // database.
                                        SetupStuActivity.mDataArrays.add(item);
                                        //存入数据库
                                        mDataBaseHelper.addStuInfo(studentid, studentname, studenthead, studentsex, studentage, studentrelation, studentphone, userid);
                                    }
                                } else {
                                    Debug.println("jsonStuInfoArray没有数据");
                                }

                                //收藏信息解析
                                LessonFargment.mItemArraysCollect.clear();
                                // Collected lessons follow the same pattern: the in-memory list
                                // and this user's rows are cleared, then rebuilt with one item and
                                // one row per entry.
                                mDataBaseHelper.clearCollectLessonListByUserId(userid);
                                if (jsonCollectInfoArray.length() > 0) {
                                    for (int i = 0; i < jsonCollectInfoArray.length(); i++) {
                                        JSONObject Obj = jsonCollectInfoArray.getJSONObject(i);
                                        int lessonid = Obj.getInt("lessonid");
                                        String lessonname = Obj.getString("lessonname");
                                        String lessonhead = Obj.getString("lessonhead");
                                        String orgname = Obj.getString("orgname");
                                        //数据库更新
                                        CollectLessonItem item = new CollectLessonItem();
                                        item.setLessonId(lessonid);
                                        item.setLessonname(lessonname);
                                        item.setLessonHead(lessonhead);
                                        item.setOrgname(orgname);
                                        item.setUserId(userid);
                                        LessonFargment.mItemArraysCollect.add(item);
                                        mDataBaseHelper.addCollectLesson(lessonid, lessonname, lessonhead, orgname, userid);
                                    }
                                } else {
                                    Debug.println("jsonCollectInfoArray没有数据");
                                }
                                // 申请信息解析
                                LessonFargment.mItemArraysApply.clear();
                                // Applied lessons are cleared and rebuilt the same way, one
                                // ApplyLessonItem and one row per entry.
                                mDataBaseHelper.clearApplyLessonListByUserId(userid);
                                if (jsonApplyInfoArray.length() > 0) {
                                    for (int i = 0; i < jsonApplyInfoArray.length(); i++) {
                                        JSONObject Obj = jsonApplyInfoArray.getJSONObject(i);
                                        int studentid = Obj.getInt("studentid");
                                        int lessonid = Obj.getInt("lessonid");
                                        String lessonname = Obj.getString("lessonname");
                                        String lessonhead = Obj.getString("lessonhead");
                                        String stuname = Obj.getString("stuname");
                                        String headname = Obj.getString("headname");
                                        String orgname = Obj.getString("orgname");
                                        String contactname = Obj.getString("contactname");
                                        String applytime = Obj.getString("applytime");
                                        String endtime = Obj.getString("endtime");
                                        String free = Obj.getString("free");
                                        String money = Obj.getString("money");
                                        String address = Obj.getString("address");
                                        String tel = Obj.getString("tel");
                                        String teachername = Obj.getString("teachername");
                                        String price = Obj.getString("price");
                                        // pay is read as an integer, so a non-numeric value throws
                                        // JSONException and stops the sync at this entry.
                                        int pay = Obj.getInt("pay");
                                        ApplyLessonItem item = new ApplyLessonItem();
                                        item.setStudentid(studentid);
                                        item.setLessonid(lessonid);
                                        item.setLessonname(lessonname);
                                        item.setOrgname(orgname);
                                        item.setStuname(stuname);
                                        item.setContactname(contactname);
                                        item.setApplytime(applytime);
                                        item.setEndtime(endtime);
                                        item.setAddress(address);
                                        item.setTeachername(teachername);
                                        item.setTel(tel);
                                        //因为是申请信息
                                        item.setType(0);
                                        item.setFree(free);
                                        item.setHeadname(lessonhead);
                                        item.setMoney(money);
                                        item.setUserid(userid);
                                        item.setPrice(price);
                                        item.setPay(pay);
                                        // The database call that follows passes 0 as its first
                                        // argument, the same type value set on the item for an
                                        // application.
                                        LessonFargment.mItemArraysApply.add(item);
                                        //登陆
                                        mDataBaseHelper.addApplyLesson(0, studentid, lessonid, lessonname, orgname, stuname, contactname, applytime, endtime, address, teachername, tel, free, lessonhead,
                                                money, userid, price, pay);
                                    }
                                } else {
                                    Debug.println("jsonApplyInfoArray没有数据");
                                }

                                //加入的课程信息解析

                                LessonFargment.mItemArraysAdd.clear();
                                // The joined-lesson list and table are cleared here but refilled
                                // from the "classes" section further down.
                                mDataBaseHelper.clearAddLessonListByUserId(userid);
                                if (jsonJoinInfoArray.length() > 0) {
                                    for (int i = 0; i < jsonJoinInfoArray.length(); i++) {
                                        JSONObject Obj = jsonJoinInfoArray.getJSONObject(i);
                                        int studentid = Obj.getInt("studentid");
                                        int lessonid = Obj.getInt("lessonid");
                                        int classid = Obj.getInt("classid");
                                        String contactname = Obj.getString("contactname");
                                        String stuname = Obj.getString("stuname");
                                        String headname = Obj.getString("headname");
                                    }
                                } else {
                                    Debug.println("jsonJoinInfoArray没有数据");
                                }
                                //班级列表解析
                                if (jsonClassesInfoArray.length() > 0) {
                                    // Each class entry yields an AddLessonItem for the
                                    // joined-lesson list and table, and a ClassItem whose users
                                    // and students are also written to the class user and class
                                    // student tables.
                                    for (int i = 0; i < jsonClassesInfoArray.length(); i++) {
                                        JSONObject Obj = jsonClassesInfoArray.getJSONObject(i);
                                        int orgid = Obj.getInt("orgid");
                                        String orgname = Obj.getString("orgname");
                                        int lessonid = Obj.getInt("lessonid");
                                        String lessonname = Obj.getString("lessonname");
                                        int classid = Obj.getInt("classid");
                                        String classname = Obj.getString("classname");
                                        String classhead = Obj.getString("classhead");
                                        String starttime = Obj.getString("starttime");
                                        String endtime = Obj.getString("endtime");
                                        int teacherid = Obj.getInt("teacherid");
                                        String teachername = Obj.getString("teachername");
                                        String teacherhead = Obj.getString("teacherhead");
                                        String teachertel = Obj.getString("teachertel");
                                        String managername = Obj.getString("managername");
                                        String managertel = Obj.getString("managertel");
                                        AddLessonItem addItem = new AddLessonItem();
                                        addItem.setLessonname(lessonname);
                                        addItem.setOrgname(orgname);
                                        addItem.setEndtime(endtime);
                                        addItem.setStarttime(starttime);
                                        addItem.setClassname(classname);
                                        addItem.setTeachertel(teachertel);
                                        addItem.setTeachername(teachername);
                                        addItem.setManagername(managername);
                                        addItem.setManagertel(managertel);
                                        addItem.setLessonId(lessonid);
                                        addItem.setClassId(classid);
                                        addItem.setHeadname(classhead);
                                        addItem.setOrgid(orgid);
                                        addItem.setTeacherid(teacherid);
                                        addItem.setTeacherhead(teacherhead);
                                        //班级
                                        ClassItem item = new ClassItem();
                                        // The ClassItem copies the class id and name and the
                                        // teacher's id, name, phone and head fields from the
                                        // entry.
                                        item.SetClassId(classid);
                                        item.SetClassName(classname);
                                        item.SetTeacherId(teacherid);
                                        item.SetTeacherName(teachername);
                                        item.SetTeacherTel(teachertel);
                                        item.SetTeacherHead(teacherhead);
                                        // The "users" and "stus" arrays are required in every
                                        // class entry, even when empty; a missing one throws and
                                        // ends the sync.
                                        JSONArray jsonArrayClass = Obj.getJSONArray("users");
                                        if (jsonArrayClass.length() > 0) {
                                            for (int j = 0; j < jsonArrayClass.length(); ++j) {
                                                JSONObject classObj = jsonArrayClass.getJSONObject(j);
                                                int user_id = classObj.getInt("userid");
                                                String user_nickname = classObj.getString("nickname");
                                                String user_head = classObj.getString("head");
                                                item.AddClassUser(user_id, user_nickname, user_head);
                                                mDataBaseHelper.addClassUser(classid, user_id, user_nickname, user_head);
                                            }
                                        }
                                        JSONArray jsonArrayStu = Obj.getJSONArray("stus");
                                        if (jsonArrayStu.length() > 0) {
                                            for (int j = 0; j < jsonArrayStu.length(); ++j) {
                                                JSONObject stuObj = jsonArrayStu.getJSONObject(j);
                                                int studentId = stuObj.getInt("studentid");
                                                String studentName = stuObj.getString("stuname");
                                                String contactName = stuObj.getString("contactname");
                                                // Student names build up comma-separated, so stus
                                                // [A, B] give "A,B", while the contact name ends up
                                                // as the last student's.
                                                String currentStuName = addItem.getStuname();
                                                if (currentStuName == null) {
                                                    addItem.setStuname(studentName);
                                                } else {
                                                    addItem.setStuname(currentStuName + "," + studentName);
                                                }
                                                addItem.setContactname(contactName);
                                                item.AddClassStu(studentId, studentName, contactName);
                                                mDataBaseHelper.addClassStu(classid, studentId, studentName, contactName);
                                            }
                                        }

                                        // The item is added only after all its students have been
                                        // processed, so the list entry and the database row both
                                        // carry the full name list.
                                        LessonFargment.mItemArraysAdd.add(addItem);
                                        //用户登陆
                                        mDataBaseHelper.addAddLesson(addItem.getStuname(), addItem.getLessonId(), addItem.getLessonname(), addItem.getOrgid(),
                                                addItem.getOrgname(), addItem.getContactname(), addItem.getStarttime(), addItem.getEndtime(), addItem.getClassId(),
                                                addItem.getClassname(), addItem.getTeacherid(), addItem.getTeachername(), addItem.getTeachertel(), addItem.getTeacherhead(), addItem.getManagername(),
                                                addItem.getManagertel(), addItem.getHeadname(), userid);
                                    }
                                } else {
                                    Debug.println("jsonClassesInfoArray没有数据");
                                }
                                // Reached only when every section parsed without an exception.
                                synced = true;

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        // Both the parsed case and the "0" body return here; only the value of
                        // synced tells them apart.
                        return null;

                    } else {
                        Debug.println("SyncInfoAsynTask网络异常");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }


        protected void onPostExecute(Void result) {

            // onPostExecute runs on the main thread after doInBackground, whatever the outcome, so
            // the dialog is always closed.
            Utility.closeProgressDialog();
            // 推送服务以同步后的班级登录 (服务已连接时由 onStartCommand 登录)
            startService(new Intent(mContext, MainService.class));
            Toast.makeText(mContext, synced ? "同步完成" : "同步失败", Toast.LENGTH_SHORT)
                    .show();
        }
    }


    /**
     * IBaseActivity requires refresh; this screen has nothing to refresh.
     */
    @Override
    public void refresh(Object... param) {

    }

    /**
     * 点击完成后，给更多fragment界面一个接口信息
     */
    public interface OnShowMoreFragmentListener {
        /**
         * Implemented by the activity passed to setActivity, and called from successHandler only
         * for a type 0 login.
         */
        public void onShowMoreFragment();
    }

    public void setOnShowMoreFragmentListener(
            OnShowMoreFragmentListener onShowMoreFragmentListener) {
        this.onShowMoreFragmentListener = onShowMoreFragmentListener;
    }

    /**
     * 点击完成后，给推荐fragment界面一个接口信息
     */
    public interface OnShowRecommendFragmentListener {
        public void onShowRecommendFragment();
    }

}

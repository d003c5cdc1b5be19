/*
 * Collects a name and password for a phone number that arrives in the "tel" intent extra, and
 * posts all three to the register endpoint on a background thread. The parsed result code picks
 * one of two main-thread handlers. On code 0 the worker builds a LoginInfo from defaults plus the
 * server's session id, user id and username, and stores it in BaseApplication before signalling
 * success. The success handler saves the credentials in the "sysconfig" preferences, starts
 * MainService and closes this screen along with any open RegisterActivity or LoginActivity; every
 * other outcome only shows a toast.
 */
package cn.mivanix.android.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.mivanix.android.R;
import cn.mivanix.android.base.BaseActivity;
import cn.mivanix.android.base.BaseApplication;
import cn.mivanix.android.custom.Constants;
import cn.mivanix.android.custom.Utility;
import cn.mivanix.android.interfaces.IBaseActivity;
import cn.mivanix.android.parser.RegisterParser;
import cn.mivanix.android.service.MainService;
import cn.mivanix.android.tool.LoginInfo;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterNextActivity extends BaseActivity implements IBaseActivity {
	
	private Button backBtn;
	private Button nextBtn;
	private TextView mPhoneNumText;
	private EditText mNameEditText;
	private EditText mPassWordEditText;
	
	private View view;
	private Handler handel = new Handler();
	/**
	 * Static, so it is shared by every instance; it is true from onResume until onStop.
	 */
	public static boolean oncreat = false;
	
	private SharedPreferences mDefaultPrefs;
	private SharedPreferences.Editor editor;
	/**
	 * Filled on the worker thread only when registration returns code 0, then handed to
	 * BaseApplication.
	 */
	private LoginInfo mLoginInfo;
	
	@Override
	protected void onStop() {
		super.onStop();
		oncreat = false;
	}

	// onResume
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RegisterNextActivity");
		MobclickAgent.onResume(this);
		oncreat = true;
	}

	// onPause
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RegisterNextActivity");
		MobclickAgent.onPause(this);
	}

	private View.OnClickListener backBtnLsn = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	/**
	 * Each tap starts a separate registration thread, so repeated taps can send overlapping
	 * requests.
	 */
	private View.OnClickListener nextBtnLsn = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			registerWithServers();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		// The layout must be set before findview runs, because findViewById searches the current
		// content view.
		view = View.inflate(this, R.layout.register_login, null);
		setContentView(view);
		findview();
		setview();

	}

	private void findview() {
		backBtn = (Button) findViewById(R.id.register_login_btn_back);
		nextBtn = (Button) findViewById(R.id.register_login_right_btn);
		mPhoneNumText = (TextView) findViewById(R.id.register_login_phone_num);
		mNameEditText = (EditText) findViewById(R.id.register_layout_user_name_edit_text);
		mPassWordEditText = (EditText) findViewById(R.id.register_layout_password_edit_text);
		// Mode 0 is MODE_PRIVATE; the preferences must be open before successHandler runs, since
		// that handler writes to them.
		mDefaultPrefs = getSharedPreferences("sysconfig", 0);
		
	}

	private void setview() {
		// If the "tel" extra is absent, getStringExtra returns null and the phone field stays
		// empty, so an empty mobile value is sent.
		mPhoneNumText.setText(getIntent().getStringExtra("tel"));
		backBtn.setOnClickListener(backBtnLsn);
		nextBtn.setOnClickListener(nextBtnLsn);

	}

	/**
	 * Built during field initialisation on the main thread, so the handler binds to the main
	 * looper and may touch views and finish activities.
	 */
	private Handler successHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			editor = mDefaultPrefs.edit();
			// The trimmed phone number is stored as the username, next to the trimmed password;
			// commit writes synchronously before the screen closes.
			editor.putString("username", mPhoneNumText.getText().toString().trim());
			editor.putString("password", mPassWordEditText.getText().toString().trim());
			editor.commit();
			finish();
			WelcomeActivity.isLogin = true;
			startService(new Intent(RegisterNextActivity.this, MainService.class)); // 新用户登录推送
			// Closes the earlier register and login screens through their static references, so
			// Back does not return to them after sign-up.
			if (RegisterActivity.mContext != null) {
				RegisterActivity.mContext.finish();
			}
			if (LoginActivity.mContext != null) {
				LoginActivity.mContext.finish();
			}
			// Shows the KEY_INFO text sent by the worker, followed by a second toast with a fixed
			// text.
			Toast.makeText(RegisterNextActivity.this, msg.getData().getString("KEY_INFO"), Toast.LENGTH_SHORT).show();
			Toast.makeText(RegisterNextActivity.this, "通过成功注册您已经获得1000积分", Toast.LENGTH_SHORT).show();
		}

	};

	private Handler failureHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(RegisterNextActivity.this, msg.getData().getString("KEY_INFO"), Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Reads the EditText contents from the worker thread and sends mobile, name and password, each
	 * trimmed, as form pairs.
	 */
	private void registerWithServers() {
		new Thread() {
			@Override
			public void run() {
				try {
					String serverstr = Constants.HTTP + "app/user/register";
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("mobile", mPhoneNumText.getText().toString().trim()));
					params.add(new BasicNameValuePair("name", mNameEditText.getText().toString().trim()));
					params.add(new BasicNameValuePair("password", mPassWordEditText.getText().toString().trim()));
					String str = Utility.getJSONData(serverstr, params);
					// A null or empty response skips parsing and goes straight to the generic
					// failure message.
					if (str != null && str.length() > 0) {
						RegisterParser mRegisterParser = new RegisterParser(str);
						// Result code 0 is the success path; codes -1 to -6 each map to a fixed
						// error text below.
						if (mRegisterParser.getRegisterInfo().getCallBackValue() == 0) {
							mLoginInfo = new LoginInfo();
							mLoginInfo.setCode(0);
							// The profile uses fixed defaults (age 1, sex 0, point 0, the default
							// head image); the name is reused as the nickname.
							mLoginInfo.setAge(1);
							mLoginInfo.setHead_icon_url(Constants.HTTP + "upload/head/boy.png");
							mLoginInfo.setName(mNameEditText.getText().toString().trim());
							mLoginInfo.setNickname(mNameEditText.getText().toString().trim());
							mLoginInfo.setPoint(0);
							mLoginInfo.setSessionid(mRegisterParser.getRegisterInfo().getSessionid());
							mLoginInfo.setSex(0);
							mLoginInfo.setTel(mPhoneNumText.getText().toString().trim());
							mLoginInfo.setUserId(mRegisterParser.getRegisterInfo().getUserId());
							mLoginInfo.setUsername(mRegisterParser.getRegisterInfo().getUsername());
							BaseApplication.setLoginInfo(mLoginInfo);
							// sendMessage sets the message's target to the handler it is called
							// on, so this message reaches successHandler even though
							// failureHandler supplied it.
							Message msg = failureHandler.obtainMessage();
							Bundle data = new Bundle();
							data.putString("KEY_INFO", "注册成功");
							msg.setData(data);
							successHandler.sendMessage(msg);
						} else if(mRegisterParser.getRegisterInfo().getCallBackValue() == -1){
							Message msg = failureHandler.obtainMessage();
							Bundle data = new Bundle();
							data.putString("KEY_INFO", "姓名错误");
							msg.setData(data);
							failureHandler.sendMessage(msg);
						} else if(mRegisterParser.getRegisterInfo().getCallBackValue() == -2){
							Message msg = failureHandler.obtainMessage();
							Bundle data = new Bundle();
							data.putString("KEY_INFO", "手机号错误");
							msg.setData(data);
							failureHandler.sendMessage(msg);
						} else if(mRegisterParser.getRegisterInfo().getCallBackValue() == -3){
							Message msg = failureHandler.obtainMessage();
							Bundle data = new Bundle();
							data.putString("KEY_INFO", "手机号已注册");
							msg.setData(data);
							failureHandler.sendMessage(msg);
						} else if(mRegisterParser.getRegisterInfo().getCallBackValue() == -4){
							Message msg = failureHandler.obtainMessage();
							Bundle data = new Bundle();
							data.putString("KEY_INFO", "密码过期");
							msg.setData(data);
							failureHandler.sendMessage(msg);
						} else if(mRegisterParser.getRegisterInfo().getCallBackValue() == -5){
							Message msg = failureHandler.obtainMessage();
							Bundle data = new Bundle();
							data.putString("KEY_INFO", "密码错误");
							msg.setData(data);
							failureHandler.sendMessage(msg);
						} else if(mRegisterParser.getRegisterInfo().getCallBackValue() == -6){
							Message msg = failureHandler.obtainMessage();
							Bundle data = new Bundle();
							data.putString("KEY_INFO", "注册失败");
							msg.setData(data);
							failureHandler.sendMessage(msg);
						}
					} else {
						Message msg = failureHandler.obtainMessage();
						Bundle data = new Bundle();
						data.putString("KEY_INFO", "注册失败");
						msg.setData(data);
						failureHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					Message msg = failureHandler.obtainMessage();
					Bundle data = new Bundle();
					data.putString("KEY_INFO", "注册失败");
					msg.setData(data);
					failureHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Required by IBaseActivity; it does nothing on this screen.
	 */
	@Override
	public void init() {
		
	}

	@Override
	public void refresh(Object... param) {
		
	}
}

/*
 * Second step of changing the account's mobile number: it shows the number passed in the "tel"
 * intent extra, takes an SMS verification code, and posts both to the server's updateMobile
 * endpoint on a background thread. The worker thread turns the parsed result code into a message
 * for either successHandler or failureHandler. Those Handlers are built in field initialisers, so
 * they handle messages on the thread that created the activity. Success closes this screen and the
 * first-step screen, each listed failure code shows a toast, and the back button reopens the first
 * step with a changePhoneNum flag.
 */
package cn.mivanix.android.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mivanix.android.R;
import cn.mivanix.android.base.BaseActivity;
import cn.mivanix.android.custom.Constants;
import cn.mivanix.android.custom.Utility;
import cn.mivanix.android.interfaces.IBaseActivity;
import cn.mivanix.android.parser.ChangePhoneNumParser;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 修改手机号的第二步
 *
 */
public class ChangePhoneNumSecondActivity extends BaseActivity implements IBaseActivity {

	private Handler handel = new Handler();
	private int time; 
	private View view;
	/**
	 * Static flag, true from onResume until onStop, so other classes can tell whether this screen
	 * is showing without holding an instance.
	 */
	public static boolean oncreat = false;
	private TextView mPhoneNumText;
	private EditText VerifycodeEditText;
	private LinearLayout sureBtn;
	private Button backBtn;
	private int callBackValue;
	/**
	 * Static handle to the latest created instance, assigned in onCreate so other screens can
	 * reach it.
	 */
	public static ChangePhoneNumSecondActivity mContext;
	

	@Override
	protected void onResume()// 统计时长
	{
		super.onResume();
		// The page name given here must match the one passed to onPageEnd in onPause so the
		// analytics agent can pair the two calls into one visit.
		MobclickAgent.onPageStart("ChangePhoneNumSecondActivity"); // 统计页面
		MobclickAgent.onResume(this);
		oncreat = true;
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChangePhoneNumSecondActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		oncreat = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		MobclickAgent.onError(this);
		// The layout must be inflated and set before findview, and findview must run before
		// setview, because setview uses the views that findview looks up.
		view = View.inflate(this, R.layout.change_phone_num_second_layout, null);
		setContentView(view);
		findview();
		setview();
	}

	@Override
	public void init() {

	}

	@Override
	public void refresh(Object... param) {

	}

	private void findview() {
		backBtn = (Button) findViewById(R.id.change_phone_num_second_btn_back);
		VerifycodeEditText = (EditText) findViewById(R.id.change_phone_num_second_verifycode_edit_text);
		mPhoneNumText = (TextView) findViewById(R.id.change_phone_num_second_phone_num);
		sureBtn = (LinearLayout) findViewById(R.id.change_phone_num_second_getauthcode_layout);
	}

	private void setview() {
		String PhoneNum = getIntent().getStringExtra("tel");
		// An empty extra leaves the layout's default text in the number view, and the confirm
		// listener then treats that text as the number.
		if (PhoneNum.length()!=0) {
			mPhoneNumText.setText(PhoneNum);
		}
		sureBtn.setOnClickListener(sureBtnLsn);
		backBtn.setOnClickListener(backBtnLsn);
	}

	private OnClickListener sureBtnLsn = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Both the shown number and the typed code must be non-empty; for example, a filled
			// number with an empty code gives the "please fill in everything" toast and sends no
			// request.
			if (mPhoneNumText.getText().toString().length()!=0&&
					VerifycodeEditText.getText().length()!=0) {
				changePhoneNumServers();
			}else {
				Toast.makeText(ChangePhoneNumSecondActivity.this, "请填写完整", Toast.LENGTH_SHORT).show();
			}
		}
	};
	private OnClickListener backBtnLsn = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(ChangePhoneNumSecondActivity.this, 
					ForgetPassWordFirstActivity.class);
			// The extra tells the first step that it was opened to change a number.
			intent.putExtra("changePhoneNum", true);
			startActivity(intent);
			// Finishing here keeps this step off the back stack, so the first step opens fresh.
			finish();
		}
	};
	
	/**
	 * 请求服务器
	 */
	private void changePhoneNumServers() {
		// The request blocks while it waits for the server, so it runs on its own thread and
		// reports back only through the two Handlers.
		Thread t = new Thread() {
			public void run() {
				String jsonData = "";
				try {
					String url = Constants.HTTP + "app/user/updateMobile";
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("mobile",
							mPhoneNumText.getText().toString()));
					params.add(new BasicNameValuePair("verifycode",
							VerifycodeEditText.getText().toString()));
					// The number and code are sent as the form fields "mobile" and "verifycode".
					jsonData = Utility.getJSONData(url, params);
					if (jsonData != null && jsonData.length() > 0) {
						ChangePhoneNumParser mChangePhoneNumParser = new ChangePhoneNumParser(jsonData);
						// Code 0 means success, and -1 to -5 each pick a different failure
						// message; any other code sends no message, so the screen shows nothing.
						callBackValue = mChangePhoneNumParser.getChangePhoneNumInfo().getCallBackValue();
						if (callBackValue == 0) {//成功
							successHandler.sendMessage(successHandler.obtainMessage());
						} else if (callBackValue == -1) {// 手机号错误 
							Message msg = failureHandler.obtainMessage();
							Bundle data = new Bundle();
							data.putString("KEY_INFO", "手机号错误");
							msg.setData(data);
							failureHandler.sendMessage(msg);
						}else if (callBackValue == -2) {// 手机号已注册
							Message msg = failureHandler.obtainMessage();
							Bundle data = new Bundle();
							data.putString("KEY_INFO", "手机号已注册");
							msg.setData(data);
							failureHandler.sendMessage(msg);
						} else if (callBackValue == -3) { // 短信验证码超时，请重新获取
							Message msg = failureHandler.obtainMessage();
							Bundle data = new Bundle();
							data.putString("KEY_INFO", "验证码超时，请重新获取");
							msg.setData(data);
							failureHandler.sendMessage(msg);
						} else if (callBackValue == -4) {// 短信验证码错误 
							Message msg = failureHandler.obtainMessage();
							Bundle data = new Bundle();
							data.putString("KEY_INFO", "验证码错误");
							msg.setData(data);
							failureHandler.sendMessage(msg);
						} else if (callBackValue == -5) {// 修改失败
							Message msg = failureHandler.obtainMessage();
							Bundle data = new Bundle();
							data.putString("KEY_INFO", "修改失败");
							msg.setData(data);
							failureHandler.sendMessage(msg);
						}
					} else {
						// A null or empty response gets the same generic retry message as a thrown
						// exception.
						Message msg = failureHandler.obtainMessage();
						Bundle data = new Bundle();
						data.putString("KEY_INFO", "注册失败，请重新尝试");
						msg.setData(data);
						failureHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					Message msg = failureHandler.obtainMessage();
					Bundle data = new Bundle();
					data.putString("KEY_INFO", "注册失败，请重新尝试");
					msg.setData(data);
					failureHandler.sendMessage(msg);
				}
			}
		};
		t.start();
	}
	private Handler successHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// The first-step screen is finished only when its static handle is set.
				if (ForgetPassWordFirstActivity.mContext!=null) {
					ForgetPassWordFirstActivity.mContext.finish();
				}
				finish();
				Toast.makeText(ChangePhoneNumSecondActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
				ForgetPassWordFirstActivity.mContext.finish();
			} catch (Exception e) {

			}

		}
	};

	private Handler failureHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// Any open progress dialog is closed before the toast so the message shows without
				// a dialog over it.
				Utility.closeProgressDialog();
				
				// The text comes from the "KEY_INFO" string that the worker thread put in the
				// message's Bundle.
				Toast.makeText(ChangePhoneNumSecondActivity.this,
						msg.getData().getString("KEY_INFO"), Toast.LENGTH_SHORT)
						.show();
			} catch (Exception e) {

			}

		}
	};
}

/*
 * First registration step: the user enters a phone number and asks the server to send an SMS code.
 * A 60-second countdown then blocks repeat requests. The request runs on a background thread
 * posting to sendSMS, and the parsed reply code goes to successHandler, which opens
 * RegisterNextActivity with the number, or to failureHandler, which shows a toast. The Next button
 * also opens RegisterNextActivity directly. The countdown runnable is driven by handel and removed
 * in onDestroy.
 */
package cn.mivanix.android.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import cn.mivanix.android.parser.GetVerifyCodeParser;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 注册第一步：输入手机号并获取短信
 * 
 * 
 */
public class RegisterActivity extends BaseActivity implements IBaseActivity {
	private View view;
	private Button mBackBtn, mNextBtn;
	private EditText mTel;
	/**
	 * Reply code written on the worker thread: 0 means sent, -1 bad number, -2 already registered,
	 * -3 send failed. Any other code posts nothing.
	 */
	private int callBackValue;// 验证码回调值
	private LinearLayout mTimeTextLayout;
	private LinearLayout mRegetpassword;

	/**
	 * Seconds left on the countdown; reset to 60 on each request.
	 */
	private int time;
	private Handler handel = new Handler();
	/**
	 * Each run shows time, reschedules itself one second later and decrements, until time is 0,
	 * when it restores the request button. Example: startTimer turns 60 into 59, so the display
	 * reads 59, 58 and so on down to 0.
	 */
	private Runnable run = new Runnable() {
		public void run() {
			try {
				mTimeText.setText(time + "");
				if (time > 0) {
					handel.postDelayed(run, 1000);
					time--;
				} else {
					mTimeTextLayout.setVisibility(View.GONE);
					mGetPassWordText.setText("重新获取密码");
					mRegetpassword.setClickable(true);
					mRegetpassword.setBackgroundResource(R.drawable.title_bar);
					handel.removeCallbacks(run);
				}
			} catch (Exception e) {
			}
		}
	};

	private TextView mGetPassWordText;
	private String mPassWordString, mPassWordSureString;

	private TextView mTimeText;
	public static RegisterActivity mContext;
	public static boolean oncreat = false;

	@Override
	public void init() {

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
	protected void onDestroy() {
		super.onDestroy();
		// Keeps a pending tick from touching views after destroy.
		handel.removeCallbacks(run);
		// Clears the static reference only if it still points at this instance, so a newer
		// instance's reference is kept.
		if (mContext == this) {
			mContext = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RegisterActivity");
		MobclickAgent.onResume(this);
		oncreat = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		MobclickAgent.onError(this);
		view = View.inflate(this, R.layout.register_send_sms, null);
		setContentView(view);

		findview();
		setview();
	}

	private void findview() {
		mTimeTextLayout = (LinearLayout) findViewById(R.id.register_send_sms_time_text_layout);
		mRegetpassword = (LinearLayout) findViewById(R.id.register_send_sms_getauthcode_layout);
		mBackBtn = (Button) findViewById(R.id.register_send_sms_back_btn);
		mNextBtn = (Button) findViewById(R.id.register_send_sms_right_btn);
		mTel = (EditText) findViewById(R.id.register_send_sms_phone_edittext);

		mTimeText = (TextView) findViewById(R.id.register_send_sms_timetext);
		mGetPassWordText = (TextView) findViewById(R.id.register_send_sms_reget_id);
	}

	private void setview() {
		mTimeTextLayout.setVisibility(View.GONE);
		mGetPassWordText.setText("获取密码");
		mBackBtn.setOnClickListener(mBackBtnLsn);
		mNextBtn.setOnClickListener(mNextBtnLsn);
		mRegetpassword.setOnClickListener(mRegetpasswordLsn);
	}

	private View.OnClickListener mBackBtnLsn = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
	/**
	 * Moves on without checking the number or waiting for the code.
	 */
	private View.OnClickListener mNextBtnLsn = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent nextIntent = new Intent(RegisterActivity.this, RegisterNextActivity.class);
			nextIntent.putExtra("tel", mTel.getText().toString());
			startActivity(nextIntent);
		}
	};

	private View.OnClickListener mRegetpasswordLsn = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// An empty field only shows a toast; no timer or request is started.
			if (mTel.getText().toString().length() > 0) {
				time = 60;
				startTimer();
				getVerifyCodeWithServers();
			} else
				Toast.makeText(RegisterActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
		}

	};

	public void startTimer() {
		mTimeTextLayout.setVisibility(View.VISIBLE);
		mGetPassWordText.setText("重新获取密码");
		// Stays unclickable until the countdown reaches 0, when run enables it again.
		mRegetpassword.setClickable(false);
		mRegetpassword.setBackgroundColor(getResources().getColor(R.color.gray));
		try {
			time--;
			// Removing first ensures only one countdown chain is ever pending.
			handel.removeCallbacks(run);
			handel.postDelayed(run, 1000);

		} catch (Exception e) {
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs there even though the worker thread posts
	 * to it.
	 */
	private Handler successHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			try {

				Intent nextIntent = new Intent(RegisterActivity.this, RegisterNextActivity.class);
				nextIntent.putExtra("tel", mTel.getText().toString());
				startActivity(nextIntent);
				Toast.makeText(RegisterActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
			}
		};
	};

	/** 网络请求失败回调 **/
	private Handler failureHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			try {
				Utility.closeProgressDialog();
				Toast.makeText(RegisterActivity.this, msg.getData().getString("KEY_INFO"), Toast.LENGTH_SHORT)
						.show();
			} catch (Exception e) {
			}
		};
	};

	/**
	 * 向服务器访问获取验证码
	 */
	private void getVerifyCodeWithServers() {
		// Network work runs off the main thread; results reach the UI only through the two
		// handlers.
		new Thread() {
			public void run() {
				try {
					String url = Constants.HTTP + "app/user/sendSMS";
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("type", "0"));
					params.add(new BasicNameValuePair("mobile", mTel.getText().toString().trim()));
					String jsonData = Utility.getJSONData(url, params);

					// An empty or null reply and any exception all lead to the same generic
					// failure toast.
					if (jsonData != null && jsonData.length() > 0) {
						GetVerifyCodeParser mGetVerifyCodeParser = new GetVerifyCodeParser(jsonData);
						callBackValue = mGetVerifyCodeParser.getVerifyCodeInfo().getCallBackValue();
						if (callBackValue == 0) {
							// 发送成功
							successHandler.sendMessage(successHandler.obtainMessage());
						} else if (callBackValue == -1) {
							// 发送失败
							Message msg = failureHandler.obtainMessage();
							Bundle data = new Bundle();
							data.putString("KEY_INFO", "手机号有误");
							msg.setData(data);
							failureHandler.sendMessage(msg);
						} else if (callBackValue == -2) {
							// 发送失败
							Message msg = failureHandler.obtainMessage();
							Bundle data = new Bundle();
							data.putString("KEY_INFO", "手机号已注册");
							msg.setData(data);
							failureHandler.sendMessage(msg);
						} else if (callBackValue == -3) {
							// 发送失败
							Message msg = failureHandler.obtainMessage();
							Bundle data = new Bundle();
							data.putString("KEY_INFO", "发送失败");
							msg.setData(data);
							failureHandler.sendMessage(msg);
						}
					} else {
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

		}.start();
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RegisterActivity");
		MobclickAgent.onPause(this);
	};
}

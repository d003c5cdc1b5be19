/*
 * Lets a signed-in user change their password. The input is checked locally first, then a
 * background thread posts the old and new passwords to the updatePwd endpoint. The parsed result
 * code is wrapped in a message for one of two main-thread handlers. On success the new password is
 * stored under "password" in the "sysconfig" preferences, any open RegisterActivity is finished
 * and this screen closes. Otherwise a toast explains the failure. A static mContext exposes the
 * live instance, and oncreat tracks the window between resume and stop.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.mivanix.android.R;
import cn.mivanix.android.base.BaseActivity;
import cn.mivanix.android.custom.Constants;
import cn.mivanix.android.custom.Utility;
import cn.mivanix.android.interfaces.IBaseActivity;
import cn.mivanix.android.parser.SetPassWordParser;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SetPassWordActivity extends BaseActivity implements IBaseActivity {
	/**
	 * Assigned in onCreate, so other screens can reach the current instance through this static
	 * field.
	 */
	public static SetPassWordActivity mContext;
	private Button backBtn;

	private EditText oldPwdEdit;
	private EditText newPwdEdit;
	private EditText surePwdEdit;

	private LinearLayout setPwdBtn;

	private SharedPreferences mDefaultPrefs;
	private SharedPreferences.Editor editor;
	private View view;
	/**
	 * Static flag, true from onResume until onStop.
	 */
	public static boolean oncreat = false;

	@Override
	protected void onStop() {
		super.onStop();
		oncreat = false;
	}

	// onResume
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SetPassWordActivity");
		MobclickAgent.onResume(this);
		oncreat = true;
	}

	// onPause
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SetPassWordActivity");
		MobclickAgent.onPause(this);
	}

	private View.OnClickListener backBtnLsn = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();

		}
	};

	private View.OnClickListener setPwdBtnLsn = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The checks run in order: empty fields, then length, then match. For example, old
			// "abc123", new "abcdef" and confirm "abcdeg" pass the first two checks and stop at
			// the mismatch. Lengths count the untrimmed text, so spaces count toward the
			// six-character minimum.
			if (oldPwdEdit.getText().toString().length() == 0
					|| newPwdEdit.getText().toString().length() == 0
					|| surePwdEdit.getText().toString().length() == 0) {
				Toast.makeText(SetPassWordActivity.this, "请全部填写完整", Toast.LENGTH_SHORT).show();
			} else if ( oldPwdEdit.getText().toString().length() < 6
					|| newPwdEdit.getText().toString().length() < 6 || surePwdEdit.getText().toString().length() < 6) {
				Toast.makeText(SetPassWordActivity.this, "请填写6位以上的密码", Toast.LENGTH_SHORT).show();
			} else if (!newPwdEdit.getText().toString()
					.equals(surePwdEdit.getText().toString())) {
				Toast.makeText(SetPassWordActivity.this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
			} else {
				changePassWordWithServers();
			}
		}
	};

	/**
	 * Only delegates to the base class; no result codes are handled here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		mContext = this;
		// Opened before the views are set up, because successHandler writes the new password into
		// these preferences.
		mDefaultPrefs = getSharedPreferences("sysconfig", 0);
		view = View.inflate(this, R.layout.set_password_layout, null);
		setContentView(view);
		findview();
		setview();

	}

	private void findview() {
		backBtn = (Button) findViewById(R.id.set_password_btn_back);
		oldPwdEdit = (EditText) findViewById(R.id.set_password_old_password_edit);
		newPwdEdit = (EditText) findViewById(R.id.set_password_new_password_edit);
		surePwdEdit = (EditText) findViewById(R.id.set_password_sure_new_password_edit);
		setPwdBtn = (LinearLayout) findViewById(R.id.set_password_change_password_layout);

	}

	private void setview() {
		backBtn.setOnClickListener(backBtnLsn);
		setPwdBtn.setOnClickListener(setPwdBtnLsn);

	}

	/**
	 * Created on the main thread, so it may finish activities and show toasts.
	 */
	private Handler successHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (RegisterActivity.mContext != null) {
				RegisterActivity.mContext.finish();
			}
			editor = mDefaultPrefs.edit();
			// Stores the new password untrimmed, the same text that was sent to the server.
			editor.putString("password", newPwdEdit.getText().toString());
			editor.commit();
			// finish only schedules destruction, so the activity can still serve as the context
			// for the toast that follows.
			finish();
			Toast.makeText(SetPassWordActivity.this, msg.getData().getString("KEY_INFO"), Toast.LENGTH_SHORT).show();
		}
	};

	private Handler failureHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Toast.makeText(SetPassWordActivity.this, msg.getData().getString("KEY_INFO"), Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Reads the fields from the worker thread and sends oldpwd and newpwd without trimming, unlike
	 * registration.
	 */
	private void changePassWordWithServers() {
		new Thread() {
			@Override
			public void run() {
				try {
					String serverstr = Constants.HTTP + "app/user/updatePwd";
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("oldpwd", oldPwdEdit.getText().toString()));
					params.add(new BasicNameValuePair("newpwd", newPwdEdit.getText().toString()));
					String str = Utility.getJSONData(serverstr, params);
					// A null or empty response is reported with the same generic failure text as
					// result code -3.
					if (str != null && str.length() > 0) {
						SetPassWordParser mSetPassWordParser = new SetPassWordParser(str);
						// Code 0 means success; -1 reports a wrong old password and -2 a badly
						// formatted new one.
						if (mSetPassWordParser.getSetPassWordInfo().getCallBackValue() == 0) {
							Message msg = successHandler.obtainMessage();
							Bundle data = new Bundle();
							data.putString("KEY_INFO", "修改成功");
							msg.setData(data);
							successHandler.sendMessage(msg);
						} else if(mSetPassWordParser.getSetPassWordInfo().getCallBackValue() == -1){
							Message msg = failureHandler.obtainMessage();
							Bundle data = new Bundle();
							data.putString("KEY_INFO", "旧密码错误");
							msg.setData(data);
							failureHandler.sendMessage(msg);
						} else if(mSetPassWordParser.getSetPassWordInfo().getCallBackValue() == -2){
							Message msg = failureHandler.obtainMessage();
							Bundle data = new Bundle();
							data.putString("KEY_INFO", "新密码格式错误");
							msg.setData(data);
							failureHandler.sendMessage(msg);
						} else if(mSetPassWordParser.getSetPassWordInfo().getCallBackValue() == -3){
							Message msg = failureHandler.obtainMessage();
							Bundle data = new Bundle();
							data.putString("KEY_INFO", "修改失败");
							msg.setData(data);
							failureHandler.sendMessage(msg);
						}
					} else {
						Message msg = failureHandler.obtainMessage();
						Bundle data = new Bundle();
						data.putString("KEY_INFO", "修改失败");
						msg.setData(data);
						failureHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					Message msg = failureHandler.obtainMessage();
					Bundle data = new Bundle();
					data.putString("KEY_INFO", "修改失败");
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

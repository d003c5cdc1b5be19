/*
 * Runs the first screen of the password reset, or of the phone-number change when the launching
 * intent has the boolean extra "changePhoneNum" set: the user enters a phone number and taps the
 * verification-code area. The tap starts a countdown on the main-thread handler and, on a worker
 * thread, posts the number to app/user/sendSMS. The worker reports back through successHandler or
 * failureHandler, whose messages run on the main thread. Success opens
 * ForgetPassWordSecondActivity or ChangePhoneNumSecondActivity with the number as "tel". The
 * static mContext and oncreat fields let other screens reach this instance and see whether it is
 * resumed.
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
import cn.mivanix.android.debug.Debug;
import cn.mivanix.android.interfaces.IBaseActivity;
import cn.mivanix.android.parser.GetVerifyCodeParser;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** 忘记密码第一步 */
public class ForgetPassWordFirstActivity extends BaseActivity implements IBaseActivity{
	private EditText 						phoneNumEditText;			// 手机号
	private LinearLayout					getVerifycode;				// 获取验证码layout
	private TextView 						getVerifycodeText;			// 获取验证码
	private TextView 						getVerifycodeTimeText;		// 获取验证码倒计时	
	private LinearLayout 					getVerifycodeTimeLayout;	// 获取验证码时间
	/**
	 * Seconds left on the countdown: set to 60 on each valid tap, then lowered by startTimer and
	 * by each tick of run.
	 */
	private int 							time;			// 时长
	/**
	 * Result code parsed from the server reply; written on the worker thread and read only there.
	 */
	private int 							callBackValue;
	private View							view;
	/**
	 * Created with the activity on the main thread, so the runnables it posts, including every
	 * countdown tick, run on the UI thread.
	 */
	private Handler 						handel = new Handler();
	private Button							backBtn;
	private TextView						mTitle;
	/**
	 * Set in onCreate (cleared in onDestroy) so ForgetPassWordSecondActivity can finish this screen
	 * after a successful reset.
	 */
	public static ForgetPassWordFirstActivity mContext;
	/**
	 * True from onResume until onStop, so it marks this screen as being in the foreground.
	 */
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
		oncreat=false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any queued countdown tick so none touches the views after the activity is gone.
		handel.removeCallbacks(run);
		// Clears the reference only if it still points here, so a newer instance that set mContext
		// in its own onCreate keeps it.
		if(mContext == this){
			mContext = null;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ForgetPassWordFirstActivity");
		MobclickAgent.onResume(this);
		oncreat=true;
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ForgetPassWordFirstActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		MobclickAgent.onError(this);
		view = View.inflate(this, R.layout.find_back_password_first_layout, null);
		setContentView(view);
		findview();
		setview();
	}
	/** 绑定控件   */
	private void findview() {
		mTitle = (TextView) findViewById(R.id.find_back_password_first_layout_title);
		backBtn = (Button) findViewById(R.id.find_back_password_first_layut_back_btn);
		phoneNumEditText = (EditText) findViewById(R.id.find_back_password_first_layout_phone_num);//电话
		getVerifycode = (LinearLayout) findViewById(R.id.find_back_password_first_layout_getauthcode_layout);//获取验证码布局
		getVerifycodeText = (TextView) findViewById(R.id.find_back_password_first_get_code_text);//获取验证码text
		getVerifycodeTimeLayout = (LinearLayout) findViewById(R.id.find_back_password_first_time_text_layout);//计时布局
		getVerifycodeTimeText = (TextView) findViewById(R.id.find_back_password_first_timetext);//计时
	}
	/** 设置控件   */
	private void setview() {
		// The same extra is read again in the request, to pick "type", and in successHandler, to
		// pick the next screen.
		if(getIntent().getBooleanExtra("changePhoneNum", false)){
			mTitle.setText("修改手机号第一步");
			phoneNumEditText.setHint("请输入新手机号");
		}
		getVerifycode.setOnClickListener(getVerifycodeLsn);	
		backBtn.setOnClickListener(backBtnLsn);
	}
	
	/** 各种点击事件监听   */
	private View.OnClickListener getVerifycodeLsn = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The only check is that the field is not empty; the text is sent as entered.
			if(phoneNumEditText.getText().toString().length() > 0){
				// Example: startTimer lowers 60 to 59 before the first tick, so the label shows 59
				// after one second and 0 after sixty, and the button is then restored.
				time = 60;
				startTimer();
				getVerifyCodeWithServers();
			}else{
				Toast.makeText(ForgetPassWordFirstActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
			}			
		}
	};
	
	private View.OnClickListener backBtnLsn = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {		
			finish();
		}
	};
	
	
	/**  验证码线程   */
	private Runnable run = new Runnable() {

		@Override
		public void run() {
			try {
				// Shows the value before lowering it; the tick that shows 0 takes the else branch
				// and ends the chain.
				getVerifycodeTimeText.setText(time + "");
				if (time > 0) {
					handel.postDelayed(run, 1000);
					time -= 1;
				} else {
					// Hides the countdown and makes the code area clickable again with its normal
					// background, so the user can ask for a new code.
					getVerifycodeTimeLayout.setVisibility(View.GONE);
					getVerifycodeText.setText("重新获取密码");
					getVerifycode.setClickable(true);
					getVerifycode.setBackgroundResource(R.drawable.title_bar);
					
					// This branch posts no new tick; the removal also drops any other queued copy
					// of run.
					handel.removeCallbacks(run);
				}
			} catch (Exception e) {

			}
		}
	};
	
	/** 成功 */
	private Handler successHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// In change-phone mode this screen closes itself; in reset mode it stays open, and
				// ForgetPassWordSecondActivity finishes it through mContext after a successful
				// reset.
				if(getIntent().getBooleanExtra("changePhoneNum", false)){
					Debug.println("changePhoneNum===>"+phoneNumEditText.getText().toString());
					Intent intent = new Intent(ForgetPassWordFirstActivity.this, ChangePhoneNumSecondActivity.class);
					intent.putExtra("tel", phoneNumEditText.getText().toString());
					startActivity(intent);
					Toast.makeText(ForgetPassWordFirstActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
					finish();
				}else{
					Intent intent = new Intent(ForgetPassWordFirstActivity.this, ForgetPassWordSecondActivity.class);
					intent.putExtra("tel", phoneNumEditText.getText().toString());
					startActivity(intent);
					Toast.makeText(ForgetPassWordFirstActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				
			}
		};
	};
	
	/** 失败 */
	private Handler failureHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// The countdown is not stopped here, so after a failure the code area stays
				// disabled until the timer reaches 0.
				Utility.closeProgressDialog();
				Toast.makeText(ForgetPassWordFirstActivity.this, msg.getData().getString("KEY_INFO"), Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				
			}
		};
	};
	
	/** 第一步网络请求   */
	private void getVerifyCodeWithServers(){
		
        
        // The HTTP call runs on this thread; results reach the UI only through the two handlers.
        final Thread thread = new Thread(){
        	
        	public void run() {
        		try{
        			
        			String url = Constants.HTTP + "app/user/sendSMS";

        			List<NameValuePair> params = new ArrayList<NameValuePair>();
        			params.add(new BasicNameValuePair("mobile", phoneNumEditText.getText().toString()));
        			// Sends type 1 for a phone-number change and type 2 for a password reset.
        			if(getIntent().getBooleanExtra("changePhoneNum", false)){
        				params.add(new BasicNameValuePair("type", "1"));
        			}else{
        				params.add(new BasicNameValuePair("type", "2"));
        			}
        			
        			String jsonString = Utility.getJSONData(url, params);
        			if(jsonString != null && jsonString.length() > 0){
        				
        				GetVerifyCodeParser mGetVerifyCodeParser = new GetVerifyCodeParser(jsonString);  
                        callBackValue = mGetVerifyCodeParser.getVerifyCodeInfo().getCallBackValue();
        				// Handles codes 0 to -3 only; any other value posts no message, so the
        				// user sees no response apart from the countdown.
        				if(callBackValue == 0){
                        	successHandler.sendMessage(successHandler.obtainMessage());
                        }else if(callBackValue == -1){
                        	
                        	Message msg = failureHandler.obtainMessage();
             				Bundle bundle = new Bundle();
             				bundle.putString("KEY_INFO", "手机号有误");
             				msg.setData(bundle);
             				failureHandler.sendMessage(msg);  
                        	
                        }else if(callBackValue == -2){//手机号已注册
                        	
                        	Message msg = failureHandler.obtainMessage();
             				Bundle bundle = new Bundle();
             				bundle.putString("KEY_INFO", "手机号已注册");
             				msg.setData(bundle);
             				failureHandler.sendMessage(msg);  
                        	
                        }else if(callBackValue == -3 ){
                        	
                        	Message msg = failureHandler.obtainMessage();
             				Bundle bundle = new Bundle();
             				bundle.putString("KEY_INFO", "发送失败");
             				msg.setData(bundle);
             				failureHandler.sendMessage(msg);  
                        	
                        }
        			}else{
        				
        				// A null or empty reply is reported with the generic failure message.
        				Message msg = failureHandler.obtainMessage();
        				Bundle bundle = new Bundle();
        				bundle.putString("KEY_INFO", "注册失败，请重新尝试");
        				msg.setData(bundle);
        				failureHandler.sendMessage(msg);
        				
        			}        			
        		}catch (Exception e) {
        			// Any exception, including one from the request or the parser, gets the same
        			// generic failure message.
        			Message msg = failureHandler.obtainMessage();
    				Bundle bundle = new Bundle();
    				bundle.putString("KEY_INFO", "注册失败，请重新尝试");
    				msg.setData(bundle);
    				failureHandler.sendMessage(msg);
				}
        	};
        };
        thread.start();
	}


	/** 验证码倒计时   */
	public void startTimer() {
		getVerifycodeTimeLayout.setVisibility(View.VISIBLE);
		getVerifycodeText.setText("重新获取密码");
		getVerifycode.setClickable(false);
		getVerifycode.setBackgroundColor(getResources().getColor(R.color.gray));
		try {
			// Takes the 60 set by the click to 59 before the first tick is scheduled.
			time --;
			// Removes any pending tick first, so a second call cannot start a parallel chain that
			// counts down twice as fast.
			handel.removeCallbacks(run);
			handel.postDelayed(run, 1000);			
		} catch (Exception e) {
			
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes result codes 1 and 2 from a child screen on to this screen's own caller; other
		// codes leave its result unchanged.
		if(resultCode == 2){
			setResult(2);
		}else if(resultCode == 1){
			setResult(1);
		}
	};
}

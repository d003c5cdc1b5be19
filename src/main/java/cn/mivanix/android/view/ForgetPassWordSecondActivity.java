/*
 * Runs the second screen of the password reset: it shows the phone number passed as the "tel"
 * extra and collects the verification code and the new password, entered twice. On confirm it
 * posts mobile, password and verifycode to app/user/forgetPwd on a worker thread. The parsed
 * result code goes to successHandler or failureHandler, which both run on the main thread. On
 * success it finishes the first reset screen and the screen held in SetPassWordActivity.mContext
 * through their static references, then finishes itself.
 */
package cn.mivanix.android.view;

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
import cn.mivanix.android.parser.ForGetPassWordParser;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** 忘记密码第二步 */
public class ForgetPassWordSecondActivity extends BaseActivity implements IBaseActivity{
	private EditText 						VerifycodeEditText;				//验证码输入框
	private EditText 						newPassWordEditText;			//新密码输入框
	private EditText 						sureNewPassWordEditText;		//确认新密码输入框
	private LinearLayout					sureBtn;						//确定按钮
	private TextView						mPhoneNumText;
	private int 							time;							// 时长
	private int 							callBackValue;
	private View							view;
	private Handler 						handel = new Handler();
	private Button							backBtn;
	/**
	 * Set to this instance in onCreate.
	 */
	public static ForgetPassWordSecondActivity mContext;
	/**
	 * True from onResume until onStop.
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
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ForgetPassWordSecondActivity");
		MobclickAgent.onResume(this);
		oncreat=true;
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ForgetPassWordSecondActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		MobclickAgent.onError(this);
		view = View.inflate(this, R.layout.find_back_password_second_layout, null);
		setContentView(view);
		findview();
		setview();
	}
	/**   绑定控件  */
	private void findview() {
		backBtn = (Button) findViewById(R.id.find_back_password_second_btn_back);
		VerifycodeEditText = (EditText) findViewById(R.id.find_back_password_second_verifycode_edit_text);
		newPassWordEditText = (EditText) findViewById(R.id.find_back_password_second_new_password_edit_text);
		sureNewPassWordEditText = (EditText) findViewById(R.id.find_back_password_second_sure_new_password_edit_text);
		mPhoneNumText = (TextView) findViewById(R.id.find_back_password_second_phone_num);
		sureBtn = (LinearLayout) findViewById(R.id.find_back_password_second_getauthcode_layout);
	}
	/**   设置控件  */
	private void setview() {
		// The request later reads the number back from this TextView, so the number sent is the
		// one passed by the first screen.
		mPhoneNumText.setText(getIntent().getStringExtra("tel"));
		sureBtn.setOnClickListener(sureBtnLsn);		
	}
	
	
	
	
	private View.OnClickListener sureBtnLsn = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// All four values must be non-empty; a field holding only spaces passes this check.
			if(mPhoneNumText.getText().toString().length() != 0 && VerifycodeEditText.getText().length() != 0 &&
					newPassWordEditText.getText().length()  != 0 && sureNewPassWordEditText.getText().length() != 0){
				// Exact string comparison of the two entries; the format of the password is left
				// to the server, which answers -4 for a bad format.
				if(newPassWordEditText.getText().toString().equals(sureNewPassWordEditText.getText().toString())){
					changePassWordServers();
				}else{
					Toast.makeText(ForgetPassWordSecondActivity.this, "两次填写密码不同，请查看", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(ForgetPassWordSecondActivity.this, "请填写完整", Toast.LENGTH_SHORT).show();
			}	
			
		}
	};
	/**  成功   */
	private Handler successHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				Toast.makeText(ForgetPassWordSecondActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
				// Null-checked because the first screen clears its own reference in onDestroy.
				if(ForgetPassWordFirstActivity.mContext != null){
					ForgetPassWordFirstActivity.mContext.finish();
				}
				if(SetPassWordActivity.mContext != null){
					SetPassWordActivity.mContext.finish();
				}
				// This screen finishes last, after the earlier screens in the flow have been
				// closed.
				finish();
			} catch (Exception e) {
				
			}
		};
	};
	
	/**  失败   */
	private Handler failureHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// Closes the progress dialog kept by Utility, then shows the message stored under
				// KEY_INFO.
				Utility.closeProgressDialog();
				Toast.makeText(ForgetPassWordSecondActivity.this, msg.getData().getString("KEY_INFO"), Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				
			}
		};
	};
	/**  修改密码网络请求   */
	private void changePassWordServers(){
		
        
        // The HTTP call runs off the UI thread; only the handlers touch the UI with the result.
        final Thread thread = new Thread(){
        	
        	public void run() {
        		try{
        			
        			String url = Constants.HTTP + "app/user/forgetPwd";

        			List<NameValuePair> params = new ArrayList<NameValuePair>();
        			params.add(new BasicNameValuePair("mobile", mPhoneNumText.getText().toString()));
        			params.add(new BasicNameValuePair("password", newPassWordEditText.getText().toString()));
        			params.add(new BasicNameValuePair("verifycode", VerifycodeEditText.getText().toString()));
        			
        			// A null or empty reply skips parsing and goes to the generic failure message
        			// below.
        			String jsonString = Utility.getJSONData(url, params);
        			if(jsonString != null && jsonString.length() > 0){
        				
        				ForGetPassWordParser mForGetPassWordParser = new ForGetPassWordParser(jsonString);  
        				callBackValue = mForGetPassWordParser.getForGetPassWordInfo().getCallBackValue();
        				// Codes 0 to -5 are handled. Any other value posts no message, so the user
        				// sees no response.
        				if(callBackValue == 0){
        					// Code 0 means the password was changed.
        					successHandler.sendMessage(successHandler.obtainMessage());
        				}else if(callBackValue == -1){
        					
        					Message msg = failureHandler.obtainMessage();
        					Bundle bundle = new Bundle();
        					bundle.putString("KEY_INFO", "手机号不存在");
        					msg.setData(bundle);
        					failureHandler.sendMessage(msg);  
        					
        				}else if(callBackValue == -2){
        					
        					Message msg = failureHandler.obtainMessage();
        					Bundle bundle = new Bundle();
        					bundle.putString("KEY_INFO", "验证码超时");
        					msg.setData(bundle);
        					failureHandler.sendMessage(msg);  
        					
        				}else if(callBackValue == -3 ){
        					
        					Message msg = failureHandler.obtainMessage();
        					Bundle bundle = new Bundle();
        					bundle.putString("KEY_INFO", "验证码错误");
        					msg.setData(bundle);
        					failureHandler.sendMessage(msg);  
        					
        				}else if(callBackValue == -4 ){
        					
        					Message msg = failureHandler.obtainMessage();
        					Bundle bundle = new Bundle();
        					bundle.putString("KEY_INFO", "密码格式错误");
        					msg.setData(bundle);
        					failureHandler.sendMessage(msg);  
        					
        				}else if(callBackValue == -5 ){
        					
        					Message msg = failureHandler.obtainMessage();
        					Bundle bundle = new Bundle();
        					bundle.putString("KEY_INFO", "修改失败");
        					msg.setData(bundle);
        					failureHandler.sendMessage(msg);  
        					
        				}
        			}else{
        				
        				// Reached when the server reply is null or empty.
        				Message msg = failureHandler.obtainMessage();
        				Bundle bundle = new Bundle();
        				bundle.putString("KEY_INFO", "注册失败，请重新尝试");
        				msg.setData(bundle);
        				failureHandler.sendMessage(msg);
        				
        			}        			
        		}catch (Exception e) {
        			// Any exception thrown during the request or parsing ends here with the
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

}

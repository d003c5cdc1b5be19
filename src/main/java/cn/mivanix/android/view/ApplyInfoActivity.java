/*
 * Shows the details of one lesson application passed in through the launching intent's extras, and
 * lets the user go back, open the lesson's web page, call a phone number, open a scratch-card page
 * or pay a deposit. onCreate reads the extras first, then binds the views, then wires the buttons,
 * then fills the text. The pay button runs a background POST that asks the server for the payment
 * state. When the server reports code 0, the payment screen opens for a result, and
 * onActivityResult marks the lesson paid. Paid state is kept in the static pay field and in the
 * matching item of LessonFargment.mItemArraysApply.
 */
package cn.mivanix.android.view;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.mivanix.android.R;
import cn.mivanix.android.base.BaseActivity;
import cn.mivanix.android.custom.Constants;
import cn.mivanix.android.interfaces.IBaseActivity;
import cn.mivanix.android.tool.ApplyLessonItem;
import cn.mivanix.android.tool.Util;

import com.alipay.android.msp.demo.ExternalPartner;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick method serves every button and picks the action by view id; refresh from
 * IBaseActivity does nothing here.
 */
public class ApplyInfoActivity extends BaseActivity implements IBaseActivity, View.OnClickListener {
	
	private Button mBtnBack, mBtnDetails, mBtnPay;
	private Button lesson_details_has_apply_contant_btn_tel,guaguakaBtn;
	private TextView lesson_details_has_apply_contant_textview_lessonname,
			lesson_details_has_apply_contant_textview_orgname,
			lesson_details_has_apply_contant_textview_stuname,
			lesson_details_has_apply_contant_textview_contactname,
			lesson_details_has_apply_contant_textview_applytime,
			lesson_details_has_apply_contant_textview_endtime,
			lesson_details_has_apply_contant_textview_free,
			lesson_details_has_apply_contant_textview_address,
			lesson_details_has_apply_contant_textview_teachername,
			lesson_details_has_apply_contant_textview_money;
	private String lessonname, orgname, stuname, contactname, applytime,
			endtime, free, address, tel, teachername;
	/**
	 * Static flag, true from onResume until onPause, so other classes can see whether this screen
	 * is in front.
	 */
	public static boolean oncreat = false;
	private String money;
	private int lessonId;
	private int studentid;
	/**
	 * Static payment flag: 0 means unpaid, which makes setListener enable the pay button; it is
	 * set to 1 once payment is confirmed.
	 */
	public static int pay;
	private String price;
	private FindPayStatusAsynTask mFindPayStatusAsynTask;
	private final String FIND_PAY_STATUS_URL = Constants.HTTP + "app/test/pay";
	/**
	 * Set by the background task and read by onPostExecute: server codes 0 to 3 pass through as
	 * sent, 100 means a network or HTTP failure and 101 means the code could not be read.
	 */
	private int findPayStatus = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this); 
		// Must run before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lesson_details_has_apply_contant);
		// init must come before setListener, which reads pay, and findViewById must come before
		// setListener and initData, which use the bound views.
		init();
		findViewById();
		setListener();
		initData();
	}

	@Override
	public void init() {
		Intent intent = new Intent();
		intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		this.lessonId = bundle.getInt("lessonId");
		lessonname = bundle.getString("lessonname");
		orgname = bundle.getString("orgname");
		stuname = bundle.getString("stuname");
		contactname = bundle.getString("contactname");
		applytime = bundle.getString("applytime");
		endtime = bundle.getString("endtime");
		free = bundle.getString("free");
		address = bundle.getString("address");
		tel = bundle.getString("tel");
		teachername = bundle.getString("teachername");
		money = bundle.getString("money");
		price = bundle.getString("price");
		// When the caller sends no pay extra this reads as 0, so the deposit is treated as unpaid.
		pay = bundle.getInt("pay");
		studentid = bundle.getInt("studentid");
	}

	public void initData() {
		lesson_details_has_apply_contant_textview_lessonname.setText(lessonname);// 课程名
		lesson_details_has_apply_contant_textview_orgname.setText(orgname);// 机构名
		lesson_details_has_apply_contant_textview_stuname.setText(stuname);// 学生姓名
		lesson_details_has_apply_contant_textview_contactname
				.setText(contactname);// 联系人
		lesson_details_has_apply_contant_textview_applytime
				.setText(applytime);// 申请时间
		lesson_details_has_apply_contant_textview_endtime
				.setText(endtime);// 截止时间
		lesson_details_has_apply_contant_textview_free
				.setText(free);// 免费或者支付金额
		lesson_details_has_apply_contant_textview_address.setText(address);// 地址
		// The number is shown on the call button and is the same value that onClickTel dials.
		lesson_details_has_apply_contant_btn_tel.setText(tel);// 电话
		lesson_details_has_apply_contant_textview_teachername
				.setText(teachername);// 老师名
		lesson_details_has_apply_contant_textview_money.setText(money);// 价格
	}

	/**
	 * Overloads Activity.findViewById(int) with a no-argument method that binds every view field
	 * once.
	 */
	protected void findViewById() {
		lesson_details_has_apply_contant_textview_lessonname = (TextView) findViewById(R.id.lesson_details_has_apply_contant_textview_lessonname);
		lesson_details_has_apply_contant_textview_orgname = (TextView) findViewById(R.id.lesson_details_has_apply_contant_textview_orgname);
		lesson_details_has_apply_contant_textview_stuname = (TextView) findViewById(R.id.lesson_details_has_apply_contant_textview_stuname);
		lesson_details_has_apply_contant_textview_contactname = (TextView) findViewById(R.id.lesson_details_has_apply_contant_textview_contactname);
		lesson_details_has_apply_contant_textview_applytime = (TextView) findViewById(R.id.lesson_details_has_apply_contant_textview_applytime);
		lesson_details_has_apply_contant_textview_endtime = (TextView) findViewById(R.id.lesson_details_has_apply_contant_textview_endtime);
		lesson_details_has_apply_contant_textview_free = (TextView) findViewById(R.id.lesson_details_has_apply_contant_textview_free);
		lesson_details_has_apply_contant_textview_address = (TextView) findViewById(R.id.lesson_details_has_apply_contant_textview_address);
		lesson_details_has_apply_contant_textview_teachername = (TextView) findViewById(R.id.lesson_details_has_apply_contant_textview_teachername);
		lesson_details_has_apply_contant_btn_tel = (Button) findViewById(R.id.lesson_details_has_apply_contant_btn_tel);
		lesson_details_has_apply_contant_textview_money = (TextView) findViewById(R.id.lesson_details_has_apply_contant_textview_money);
		mBtnBack = (Button) findViewById(R.id.lesson_details_has_apply_contant_btn_back);
		mBtnDetails = (Button) findViewById(R.id.lesson_details_has_apply_contant_btn_apply);
		mBtnPay = (Button) findViewById(R.id.lesson_details_has_apply_contant_btn_pay);
		guaguakaBtn = (Button) findViewById(R.id.lesson_details_has_apply_contant_btn_guaguaka);
	}

	protected void setListener() {
		mBtnDetails.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		lesson_details_has_apply_contant_btn_tel.setOnClickListener(this);
		// An unpaid deposit gets a click listener; a paid one gets fixed text and a button that
		// cannot be clicked.
		if (pay == 0) {
			mBtnPay.setClickable(true);
			mBtnPay.setOnClickListener(this);
		} else {
			mBtnPay.setText("已经支付订金");
			mBtnPay.setClickable(false);
		}
		guaguakaBtn.setOnClickListener(this);
	}
	/**
	 * Scans the collected-lesson list for this lessonId and sends "apply&collect" as orgId when it
	 * is found, or an empty string when it is not, through BaseActivity's two-argument
	 * startActivity helper.
	 */
	private void onClickOpenWeb() {
		boolean isCollect = false;
		for (int i = 0; i < LessonFargment.mItemArraysCollect.size(); i++) {
			if (LessonFargment.mItemArraysCollect.get(i).getLessonId() == lessonId) {
				isCollect = true;
				break;
			}
		}
		Bundle bundle = new Bundle();
		if (isCollect) {
			bundle.putString("orgId", "apply&collect");
		} else {
			bundle.putString("orgId", "");
		}
		bundle.putInt("lessonId", lessonId);
		bundle.putInt("orgType", 1);
		startActivity(LessonWebActivity.class, bundle);
	}

	private void onClickTel() {
		// ACTION_CALL dials at once without showing the dialer and needs the CALL_PHONE
		// permission; for example, tel "123" becomes the URI tel:123.
		Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
		startActivity(call);
	}

	private void onClickPay() {
		// A new task is built on each tap because an AsyncTask instance can run only once.
		if (Util.isInternetConnectionActive(this)) {
			mFindPayStatusAsynTask = new FindPayStatusAsynTask();
			mFindPayStatusAsynTask.execute();
		} else {
			Toast.makeText(this, "请您连接网络后再进行支付", Toast.LENGTH_SHORT).show();
		}
	}

	private void onClickGuaguaka(){
		// A logged-in user goes to the scratch-card web page for this lesson; otherwise the login
		// screen opens with type 1.
		if (WelcomeActivity.isLogin) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("data", "scratchcard");
			bundle.putInt("lessonId", lessonId);
			intent.putExtras(bundle);
			intent.setClass(this, RecommendWebActivity.class);
			startActivity(intent);
		} else {
			Intent loginIntent = new Intent(this, LoginActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 1);
			loginIntent.putExtras(bundle);
			startActivity(loginIntent);
		}
	}
	
	/**
	 * Inner class that writes findPayStatus on a background thread; onPostExecute then reads it on
	 * the UI thread.
	 */
	class FindPayStatusAsynTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			// The request is sent only when a stored cookie exists, and the same cookie is sent as
			// the Cookie header.
			if (Util.getPreference("cookie") != null) {
				try {
					HttpParams parms = new BasicHttpParams();
					parms.setParameter("charset", "UTF-8");
					// 8 * 1000 gives 8000 ms for both the connect timeout and the read timeout.
					HttpConnectionParams.setConnectionTimeout(parms, 8 * 1000);
					HttpConnectionParams.setSoTimeout(parms, 8 * 1000);
					HttpClient httpclient = new DefaultHttpClient(parms);
					// 请求HttpPost对象
					HttpPost httppost = new HttpPost(FIND_PAY_STATUS_URL);
					httppost.setHeader("Cookie", Util.getPreference("cookie"));
					// Post运作传送变量必須用NameValuePair[]阵列储存
					JSONObject obj = new JSONObject();
					// The JSON holds the student, the lesson, type 0 and empty price and
					// outTradeNo, and goes as the single form field "pay", URL-encoded in UTF-8.
					obj.put("studentid", studentid);
					obj.put("lessonid", lessonId);
					obj.put("type", 0);
					obj.put("price", "");
					obj.put("outTradeNo","");
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("pay", obj.toString()));
					httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					// 发出HTTP request
					HttpResponse response = httpclient.execute(httppost);
					// 取得HTTP response
					// 若狀態碼為200 ok
					if (response.getStatusLine().getStatusCode() == 200) {
						String strResult = EntityUtils.toString(response.getEntity()).trim();
						Log.i("ApplyInfoActivity", "strResult = " + strResult);
						// The JSON is parsed only when the body is not "0". A body that is not
						// valid JSON makes the constructor throw outside the inner try, so the
						// outer catch sets 100, not 101.
						if (!"0".equals(strResult)) {
							JSONObject jsonObj = new JSONObject(strResult);
							try {
								// A missing or non-integer code lands in the inner catch, which
								// sets 101.
								findPayStatus = jsonObj.getInt("code");
								/**
								 * (0:没付款，1:付款，2：申请不存在,3:课程已签约)
								 */
							} catch (JSONException e) {
								e.printStackTrace();
								findPayStatus = 101;
							}
						}
					} else {
						// Any HTTP status other than 200 is reported as a network error.
						findPayStatus = 100;
					}
				} catch (Exception e) {
					e.printStackTrace();
					findPayStatus = 100;
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			switch (findPayStatus) {
			// Code 0 means unpaid: the application details and price go to ExternalPartner,
			// started with request code 100.
			case 0:
				Intent intent = new Intent();// 支付宝
				Bundle bundle = new Bundle();
				bundle.putString("stuname", stuname);
				bundle.putString("orgname", orgname);
				bundle.putString("contactname", contactname);
				bundle.putString("lessonname", lessonname);
				bundle.putString("applytime", applytime);
				bundle.putString("endtime", endtime);
				bundle.putString("price", price);
				bundle.putInt("studentid", studentid);
				bundle.putInt("lessonid", lessonId);
				intent.putExtras(bundle);
				intent.setClass(ApplyInfoActivity.this, ExternalPartner.class);
				startActivityForResultBase(intent, 100);
				break;
			case 1:
				// Code 1 means already paid: the static flag is set and the first matching item in
				// the shared apply list, matched on both studentid and lessonId, is marked paid
				// before the button is disabled.
				pay = 1;
				for (int i = 0; i < LessonFargment.mItemArraysApply.size(); i++) {
					ApplyLessonItem item = LessonFargment.mItemArraysApply.get(i);
					if (studentid == item.getStudentid() && lessonId == item.getLessonid()) {
						item.setPay(1);
						break;
					}
				}
				mBtnPay.setText("已经支付订金");
				mBtnPay.setClickable(false);
				Toast.makeText(ApplyInfoActivity.this, "已支付订金,无需再次支付", Toast.LENGTH_SHORT).show();
				break;
			case 2:// (0:没付款，1:付款，2：申请不存在)
				Toast.makeText(ApplyInfoActivity.this, "预约记录不存在，如有异议请联系客服", Toast.LENGTH_SHORT).show();
				break;
			case 101:
				Toast.makeText(ApplyInfoActivity.this, "数据解析错误", Toast.LENGTH_SHORT).show();
				break;
			case 100:
				Toast.makeText(ApplyInfoActivity.this, "网络错误,请查看网络状态", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(ApplyInfoActivity.this, "课程已签约", Toast.LENGTH_SHORT).show();
				break;
			// Codes without a case produce no feedback.
			default:
				break;
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts Umeng page tracking for this screen and sets the foreground flag; onPause ends
		// the tracking and clears the flag.
		MobclickAgent.onPageStart("ApplyInfoActivity");
		MobclickAgent.onResume(this);
		oncreat = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ApplyInfoActivity");
		MobclickAgent.onPause(this);
		oncreat = false;
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; ids without a case are ignored.
		switch (v.getId()) {
		case R.id.lesson_details_has_apply_contant_btn_back:
			ApplyInfoActivity.this.finish();
			break;
		case R.id.lesson_details_has_apply_contant_btn_apply:
			onClickOpenWeb();
			break;
		case R.id.lesson_details_has_apply_contant_btn_tel:
			onClickTel();
			break;
		case R.id.lesson_details_has_apply_contant_btn_pay:
			onClickPay();
			break;
		case R.id.lesson_details_has_apply_contant_btn_guaguaka:
			onClickGuaguaka();
			break;
		default:
			break;
		} 
	}

	@Override
	public void refresh(Object... param) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The check is on resultCode, not requestCode, so any child activity that returns result
		// code 100 reaches this branch. The returned intent must carry extras with an int
		// "result", and only 1 counts as paid.
		if (resultCode == 100)// 支付订金回调
		{
			Bundle extras = intent.getExtras();
			int Result = extras.getInt("result");
			if (Result == 1)
			{
				// Applies the same paid-state updates as code 1 in onPostExecute, but shows no
				// toast.
				pay = 1;
				for (int i = 0; i < LessonFargment.mItemArraysApply.size(); i++) {
					ApplyLessonItem item = LessonFargment.mItemArraysApply.get(i);
					if (studentid == item.getStudentid() && lessonId == item.getLessonid()) {
						item.setPay(1);
						break;
					}
				}
				mBtnPay.setText("已经支付订金");
				mBtnPay.setClickable(false);
			}
		}
	}
}

/*
 * Lets a user rate one lesson on three star bars plus a free-text comment, then posts the rating
 * to the server. onCreate reads the lesson id, binds the views and attaches listeners. Each bar
 * writes twice its star value into its text view, and those texts, not the bars, are what gets
 * sent. Tapping send passes checkEvaluateInfo and the isSend guard, then SendEvaluateAsynTask
 * posts JSON with the stored cookie. A missing cookie or a "0" reply sends message 0 to _handler,
 * which runs ReloginAsynTask to log in again with the stored credentials and save fresh cookies;
 * the user must then tap send again.
 */
package cn.mivanix.android.view;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.mivanix.android.R;
import cn.mivanix.android.base.BaseActivity;
import cn.mivanix.android.base.BaseApplication;
import cn.mivanix.android.custom.Constants;
import cn.mivanix.android.interfaces.IBaseActivity;
import cn.mivanix.android.sqlite.DataBaseHelper;
import cn.mivanix.android.tool.Util;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateActivity extends BaseActivity implements IBaseActivity,
		OnClickListener, OnRatingBarChangeListener {
	private RatingBar mRatingBarEnvironment;
	private RatingBar mRatingBarQuality;
	private RatingBar mRatingBarServe;
	private TextView mTextViewEnvironment;
	private TextView mTextViewQuality;
	private TextView mTextViewServe;
	private EditText mEditText;
	private Button mBtnBack;
	private Button mBtnSend;
	private SendEvaluateAsynTask mSendEvaluateAsynTask;
	private ReloginAsynTask mReloginAsynTask;
	WebView wv;
	Handler handler;
	ProgressDialog pd;
	/**
	 * The login endpoint used by ReloginAsynTask; TEST_SEND_URL below receives the evaluation.
	 */
	private final String DATA_URL = Constants.HTTP + "app/test/regist";
	private final String TEST_SEND_URL = Constants.HTTP
			+ "app/test/sendEvaMsg";
	private int lessonId;
	private DataBaseHelper mDataBaseHelper;
	/**
	 * isSuc carries the outcome from doInBackground to onPostExecute. isSend blocks a second send
	 * while one is running.
	 */
	private boolean isSuc = false;
	private boolean isSend = false;
	/**
	 * Static so other code can ask whether this screen is currently in the foreground: it is set
	 * in onResume and cleared in onPause.
	 */
	public static boolean oncreat = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lesson_my_evaluate_layout);
		// init must run first for lessonId, and setListener must run after findViewById because it
		// uses the bound view fields.
		init();
		findViewById();
		setListener();
	}

	@Override
	public void init() {
		Bundle bundle = getIntent().getExtras();
		// getInt gives 0 when the key is absent, and getExtras returning null would throw here.
		lessonId = bundle.getInt("lessonId");
	}

	protected void findViewById() {
		mRatingBarEnvironment = (RatingBar) findViewById(R.id.lesson_my_evaluate_layout_environment_star);
		mRatingBarQuality = (RatingBar) findViewById(R.id.lesson_my_evaluate_layout_quality_star);
		mRatingBarServe = (RatingBar) findViewById(R.id.lesson_my_evaluate_layout_serve_star);
		mRatingBarEnvironment.setProgress(5);
		mRatingBarQuality.setProgress(5);
		mRatingBarServe.setProgress(5);
		mTextViewEnvironment = (TextView) findViewById(R.id.lesson_my_evaluate_layout_environment_text);
		mTextViewQuality = (TextView) findViewById(R.id.lesson_my_evaluate_layout_quality_text);
		mTextViewServe = (TextView) findViewById(R.id.lesson_my_evaluate_layout_serve_text);
		mTextViewEnvironment.setText("5");
		mTextViewQuality.setText("5");
		mTextViewServe.setText("5");
		mEditText = (EditText) findViewById(R.id.lesson_my_evaluate_layout_advice_edittext);
		mBtnSend = (Button) findViewById(R.id.lesson_my_evaluate_layout_right_btn);
		mBtnBack = (Button) findViewById(R.id.lesson_my_evaluate_layout_btn_back);
		mDataBaseHelper = new DataBaseHelper(this);
	}

	protected void setListener() {
		mRatingBarEnvironment
				.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar arg0, float rating,
							boolean arg2) {
						// Converts stars to the score that is shown and sent, e.g. 3.5 stars
						// becomes 7; the int cast drops any remaining fraction.
						rating = 2 * rating;
						mTextViewEnvironment.setText(String.valueOf((int) rating));
					}
				});
		mRatingBarQuality
				.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar arg0, float rating,
							boolean arg2) {
						rating = 2 * rating;
						mTextViewQuality.setText(String.valueOf((int) rating));
					}
				});
		mRatingBarServe
				.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar arg0, float rating,
							boolean arg2) {
						rating = 2 * rating;
						mTextViewServe.setText(String.valueOf((int) rating));
					}
				});
		mBtnSend.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
	}

	public void onClickTipText(View v) {
		String str = mEditText.getText().toString();
		TextView tv = (TextView) v;
		// Joins tip labels with commas and no leading comma: "" plus "Good" gives "Good", then
		// "Good,Clean".
		if ("".equals(str)) {
			str += tv.getText();
		} else {
			str += "," + tv.getText();
		}
		mEditText.setText(str);
	}

	private void onClickEvaluate() {
		if (checkEvaluateInfo()) {
			// Only one send runs at a time. The flag is cleared in onPostExecute, or in
			// doInBackground when there is no cookie.
			if (isSend==false) {
				isSend=true;
				mSendEvaluateAsynTask = new SendEvaluateAsynTask();
				mSendEvaluateAsynTask.execute();
			}
		}
	}

	/**
	 * Returns 0 and starts a relogin through _handler when no cookie is stored; returns 1 when a
	 * cookie exists.
	 */
	public int isCookieNull() {
		int i = 0;
		if (Util.getPreference("cookie") == null) {
			Message msg = new Message();
			msg.what = 0;
			Bundle bundle = new Bundle();
			bundle.putString("typeid", "111111");
			msg.setData(bundle);
			_handler.sendMessage(msg);
		} else {
			i = 1;
		}
		return i;
	}

	/**
	 * Joins every cookie with a non-empty name and value as "name=value;", e.g. "a=1;b=2;". It
	 * overwrites the stored cookie even when the result is empty.
	 */
	private void getCookie(DefaultHttpClient httpClient) {
		List<Cookie> cookies = httpClient.getCookieStore().getCookies();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < cookies.size(); i++) {
			Cookie cookie = cookies.get(i);
			String cookieName = cookie.getName();
			String cookieValue = cookie.getValue();
			if (!TextUtils.isEmpty(cookieName) && !TextUtils.isEmpty(cookieValue)) {
				sb.append(cookieName + "=");
				sb.append(cookieValue + ";");
			}
		}
		Util.savePreference("cookie", sb.toString());
	}

	/**
	 * Each instance performs one post. The outcome reaches onPostExecute only through the
	 * activity's isSuc field.
	 */
	class SendEvaluateAsynTask extends AsyncTask<Void, Void, Void> {
		// The values are read from the views here, on the UI thread where the task is made, so
		// they are what the screen showed when send was tapped.
		private String starEnvironment = mTextViewEnvironment.getText().toString();
		private String starQuality = mTextViewQuality.getText().toString();
		private String starServe = mTextViewServe.getText().toString();
		private String evaluateContent = mEditText.getText().toString();

		@Override
		protected Void doInBackground(Void... arg0) {
			// With no cookie nothing is posted. onPostExecute still runs with isSuc false and
			// shows the failure toast, while the relogin proceeds in the background.
			if (isCookieNull() == 0) {
				isSend = false;
				return null;
			}
			try {
				HttpParams parms = new BasicHttpParams();
				parms.setParameter("charset", "UTF-8");
				// Connect and read each time out after 8000 ms. A timeout throws, is caught below,
				// and leaves isSuc false.
				HttpConnectionParams.setConnectionTimeout(parms, 8000);
				HttpConnectionParams.setSoTimeout(parms, 8000);
				HttpClient httpclient = new DefaultHttpClient(parms);
				HttpPost httppost = new HttpPost(TEST_SEND_URL);
				// Sends the cookie string that getCookie saved during the last successful relogin.
				httppost.setHeader("Cookie", Util.getPreference("cookie"));
				JSONObject obj = new JSONObject();
				obj.put("starEnvironment", starEnvironment);
				obj.put("starQuality", starQuality);
				obj.put("starServe", starServe);
				obj.put("evaluateContent", evaluateContent);
				obj.put("lessonid", lessonId);
				List<NameValuePair> params1 = new ArrayList<NameValuePair>();
				// The whole JSON object travels as one URL-encoded form field named "sendEvaMsg".
				params1.add(new BasicNameValuePair("sendEvaMsg", obj.toString()));
				httppost.setEntity(new UrlEncodedFormEntity(params1, "UTF-8"));
				HttpResponse response = httpclient.execute(httppost);
				int code = response.getStatusLine().getStatusCode();
				if (code == 200) {
					String strResult = EntityUtils.toString(response.getEntity()).trim();
					// A plain "0" body is treated as an expired session: it triggers a relogin,
					// and this attempt still reports failure.
					if ("0".equals(strResult)) {
						Message msg = new Message();
						msg.what = 0;
						Bundle bundle = new Bundle();
						bundle.putString("typeid", "111111");
						msg.setData(bundle);
						_handler.sendMessage(msg);
					} else {
						JSONObject jsonObj = new JSONObject(strResult);
						// Only code 0 counts as success: a refusal (-1) or a reply without "code"
						// or "point" shows the failure message below.
						try {
							int c = jsonObj.getInt("code");
							switch (c) {
							case 0:
								int point = jsonObj.getInt("point");
								// The new point total is written both to the database and to the
								// in-memory login info, so both stay in step.
								mDataBaseHelper.updateUserPoint(BaseApplication.getLoginInfo().getUserId(),point);
								BaseApplication.getLoginInfo().setPoint(point);
								isSuc=true;
								break;
							case -1:
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (isSuc) {
				Toast.makeText(EvaluateActivity.this, "评价成功", Toast.LENGTH_SHORT).show();
				Toast.makeText(EvaluateActivity.this, "通过评论您已经获得200积分", Toast.LENGTH_SHORT).show();
				// Cleared before finishing because isSuc is a field of the activity, not of this
				// task.
				isSuc=false;
				finish();
			} else {
				Toast.makeText(EvaluateActivity.this, "评价失败,请稍后重试", Toast.LENGTH_SHORT).show();
			}
			// Runs on both branches, so a failed send can be retried.
			isSend=false;
		}
	}

	/**
	 * Logs in again with the saved username and password. Cookies are captured only on HTTP 200,
	 * and message 1 is sent afterwards.
	 */
	class ReloginAsynTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// 使用带参数的方式调用JSON
				HttpParams parms = new BasicHttpParams();
				parms.setParameter("charset", "UTF-8");
				HttpConnectionParams.setConnectionTimeout(parms, 8000);
				HttpConnectionParams.setSoTimeout(parms, 8000);
				DefaultHttpClient httpclient = new DefaultHttpClient(parms);
				HttpPost httppost = new HttpPost(DATA_URL);
				JSONObject obj = new JSONObject();
				obj.put("username", Util.getPreference("username"));
				obj.put("password", Util.getPreference("password"));
				JSONArray arr = new JSONArray();
				// Adds a single tag made of the current year and month, formatted for the China
				// locale calendar.
				arr.put(DateFormat.format("yyyyMM", Calendar.getInstance(Locale.CHINA)));
				obj.put("tags", arr);
				List<NameValuePair> params1 = new ArrayList<NameValuePair>();
				params1.add(new BasicNameValuePair("registerinfo", obj.toString()));
				httppost.setEntity(new UrlEncodedFormEntity(params1, "UTF-8"));
				HttpResponse response = httpclient.execute(httppost);
				int code = response.getStatusLine().getStatusCode();
				if (code == 200) {
					getCookie(httpclient);
					Message msg = new Message();
					msg.what = 1;
					Bundle bundle = new Bundle();
					bundle.putString("typeid", "111111");
					msg.setData(bundle);
					_handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}

	/**
	 * Created on the main thread, so the messages that the background tasks send to it are handled
	 * there. Only "what" matters; the "typeid" extra is not read.
	 */
	public Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 0 comes from a missing cookie or a "0" reply and starts a new relogin task
			// each time.
			case 0:
				mReloginAsynTask = new ReloginAsynTask();
				mReloginAsynTask.execute();
				break;
			// Sent after a successful relogin; no further action is taken, so the evaluation is
			// not resent automatically.
			case 1:
				break;
			}
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("EvaluateActivity");
		MobclickAgent.onResume(this);
		// Paired with onPause so the flag reflects only the resumed state, not whether the
		// activity exists.
		oncreat=true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("EvaluateActivity");
		MobclickAgent.onPause(this);
		oncreat=false;
	}

	/**
	 * Does nothing; each bar uses its own anonymous listener set in setListener.
	 */
	@Override
	public void onRatingChanged(RatingBar arg0, float arg1, boolean arg2) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lesson_my_evaluate_layout_btn_back:
			finish();
			break;
		case R.id.lesson_my_evaluate_layout_right_btn:
			onClickEvaluate();
			break;
		}
	}

	@Override
	public void refresh(Object... param) {
	}

	/**
	 * The rating texts start at "5" and the listeners always write a number, so in practice the
	 * empty comment field is the check that stops a send. The first empty field found shows its
	 * toast and the method returns false.
	 */
	private boolean checkEvaluateInfo() {
		boolean b = false;
		if (mTextViewEnvironment.getText().toString().equals("") && mTextViewEnvironment.getText().toString().length() <= 0) {
				Toast.makeText(this, "请您评价教学环境", Toast.LENGTH_SHORT).show();
		} else if (mTextViewQuality.getText().toString().equals("") && mTextViewQuality.getText().toString().length() <= 0) {
				Toast.makeText(this, "请您评价教学质量", Toast.LENGTH_SHORT).show();
		} else if (mTextViewServe.getText().toString().equals("") && mTextViewServe.getText().toString().length() <= 0) {
				Toast.makeText(this, "请您评价教学服务", Toast.LENGTH_SHORT).show();
		} else if (mEditText.getText().toString().equals("") && mEditText.getText().toString().length() <= 0) {
			Toast.makeText(this, "请您选择评价", Toast.LENGTH_SHORT).show();
		} else {
			b = true;
		}
		return b;
	}
}

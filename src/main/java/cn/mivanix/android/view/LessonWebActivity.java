/*
 * Lesson detail page built around a WebView, which loads lessonUrl or falls back to a page
 * addressed by lessonId. The orgId extra sets the starting state of the collect and apply buttons.
 * Collecting and applying both need WelcomeActivity.isLogin and otherwise open LoginActivity.
 * Collecting runs CollectAsynTask, which posts to the server, stores the lesson in the local
 * database and in LessonFargment's shared list, and then disables the button. Applying starts
 * ApplyActivity for a result; a reply of 100 is passed back to this page's caller and the page
 * closes.
 */
package cn.mivanix.android.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.mivanix.android.R;
import cn.mivanix.android.base.BaseActivity;
import cn.mivanix.android.base.BaseApplication;
import cn.mivanix.android.custom.Constants;
import cn.mivanix.android.custom.Utility;
import cn.mivanix.android.sqlite.DataBaseHelper;
import cn.mivanix.android.tool.CollectLessonItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 课程详情页. orgId 是课程的状态: 含 "add" 已加入, "apply" 已申请, "collect" 已收藏.
 * 可以收藏课程, 或去报名; 报名成功(resultCode 100)时把 100 传回打开本页的页面.
 */
public class LessonWebActivity extends BaseActivity implements View.OnClickListener {

	private final String COLLECT_COURSE_URL = Constants.HTTP + "app/test/collectCourse";
	private int lessonId;
	private String lessonName;
	private String lessonImg;
	private Button mCollectBtn;
	private WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lesson_details_layout);
		Bundle extras = getIntent().getExtras();
		String status = extras.getString("orgId");
		// A missing orgId becomes "" so the contains checks below can run without a null check.
		status = status == null ? "" : status;
		lessonId = extras.getInt("lessonId");
		lessonName = extras.getString("lessonName");
		lessonImg = extras.getString("lessonImg");
		String lessonUrl = extras.getString("lessonUrl");

		TextView title = (TextView) findViewById(R.id.lesson_details_layout_lesson_name);
		title.setText(lessonName == null ? "课程详情" : lessonName);
		mCollectBtn = (Button) findViewById(R.id.lesson_details_layout_collect_btn);
		Button applyBtn = (Button) findViewById(R.id.lesson_details_layout_apply_btn);
		// The collect check is independent of the apply-button checks, so a status holding both
		// "collect" and "add" disables both buttons. Between "add" and "apply", "add" wins.
		if (status.contains("collect")) {
			setCollected();
		}
		if (status.contains("add")) {
			applyBtn.setText("已加入");
			applyBtn.setEnabled(false);
		} else if (status.contains("apply")) {
			applyBtn.setText("已报名");
			applyBtn.setEnabled(false);
		}
		mCollectBtn.setOnClickListener(this);
		applyBtn.setOnClickListener(this);
		findViewById(R.id.lesson_details_layout_refresh_btn).setOnClickListener(this);

		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		// A null or empty lessonUrl falls back to the server page for this id. For example,
		// lessonId 42 loads Constants.HTTP + "mobile/lesson.jsp?id=42".
		mWebView.loadUrl(lessonUrl != null && lessonUrl.length() > 0 ? lessonUrl
				: Constants.HTTP + "mobile/lesson.jsp?id=" + lessonId);
	}

	/**
	 * Disabling the button after a collect, or when the status already says collected, keeps the
	 * user from starting a second collect request.
	 */
	private void setCollected() {
		mCollectBtn.setText("已收藏");
		mCollectBtn.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lesson_details_layout_collect_btn:
			if (WelcomeActivity.isLogin) {
				new CollectAsynTask().execute();
			} else {
				toLogin();
			}
			break;
		case R.id.lesson_details_layout_apply_btn:
			if (WelcomeActivity.isLogin) {
				Intent intent = new Intent(this, ApplyActivity.class);
				intent.putExtra("lessonId", lessonId);
				// Request code 100 is sent, but onActivityResult only looks at the result code.
				startActivityForResultBase(intent, 100);
			} else {
				toLogin();
			}
			break;
		case R.id.lesson_details_layout_refresh_btn:
			mWebView.reload();
			break;
		}
	}

	private void toLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		// The type extra of 1 is passed to LoginActivity unchanged. A login started here does not
		// return a result to this page.
		intent.putExtra("type", 1);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child returning 100, whatever its request code, makes this page hand 100 to its own
		// caller and close.
		if (resultCode == 100) {
			setResult(100);
			finish();
		}
	}

	/**
	 * collectCourse type 1 收藏; 应答 code 1 为成功
	 */
	class CollectAsynTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * The payload is a JSON object sent as the single form field "collectCourse". A reply code
		 * other than 1 means failure. Any exception, such as a network error, a reply that is not
		 * JSON or a missing "code", also yields false.
		 */
		protected Boolean doInBackground(Void... arg0) {
			try {
				JSONObject obj = new JSONObject();
				obj.put("lessonid", lessonId);
				obj.put("type", 1);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("collectCourse", obj.toString()));
				JSONObject jo = new JSONObject(Utility.getJSONData(COLLECT_COURSE_URL, params));
				if (jo.getInt("code") != 1) {
					return false;
				}
				CollectLessonItem item = new CollectLessonItem();
				item.setLessonId(lessonId);
				// Fields the server leaves out fall back to the name and image from this page's
				// extras. orgname falls back to the empty string.
				item.setLessonname(jo.optString("lessonname", lessonName));
				item.setLessonHead(jo.optString("lessonhead", lessonImg));
				item.setOrgname(jo.optString("orgname"));
				int userId = BaseApplication.getLoginInfo().getUserId();
				item.setUserId(userId);
				new DataBaseHelper(LessonWebActivity.this).addCollectLesson(lessonId, item.getLessonname(),
						item.getLessonHead(), item.getOrgname(), userId);
				// The item goes into LessonFargment's static collect list only after the database
				// insert, so a failed insert does not add it to the list.
				LessonFargment.mItemArraysCollect.add(item);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		/**
		 * This runs on the UI thread, so the button state changes and toasts are safe to make
		 * here.
		 */
		protected void onPostExecute(Boolean ok) {
			if (ok) {
				setCollected();
				Toast.makeText(LessonWebActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(LessonWebActivity.this, "收藏失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
	}
}

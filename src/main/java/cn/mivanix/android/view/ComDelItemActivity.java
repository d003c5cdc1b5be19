/*
 * Shows a delete-or-cancel prompt for one entry in a static list held by SetupStuActivity or
 * LessonFargment, chosen by the intent's type and position extras. Pressing delete copies that
 * entry's ids into fields, then one AsyncTask posts them to the server with the saved cookie and
 * clears matching local database rows off the UI thread. Its onPostExecute removes the list entry,
 * refreshes the adapter, shows a toast and closes the screen. The three delete tasks share
 * resultType to pass the outcome to onPostExecute. With no stored cookie, or a bare 0 reply, a
 * message to _handler starts ReloginAsynTask on the UI thread, which stores fresh cookies.
 */
package cn.mivanix.android.view;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.mivanix.android.R;
import cn.mivanix.android.base.BaseApplication;
import cn.mivanix.android.custom.Constants;
import cn.mivanix.android.debug.Debug;
import cn.mivanix.android.sqlite.DataBaseHelper;
import cn.mivanix.android.tool.ApplyLessonItem;
import cn.mivanix.android.tool.StuListItem;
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

public class ComDelItemActivity extends Activity implements View.OnClickListener {

	private final String DEL_STU_URL = Constants.HTTP + "app/test/delStudent";

	private DataBaseHelper mDataBaseHelper;
	/**
	 * Endpoint that ReloginAsynTask posts credentials to; its 200 reply supplies the cookies the
	 * delete requests send.
	 */
	private final String DATA_URL = Constants.HTTP + "app/test/regist";

	private final String COLLECT_COURSE_URL = Constants.HTTP + "app/test/collectCourse";
	
	private final String DEL_LESSON_URL = Constants.HTTP + "app/test/delLesson";

	/**
	 * Outcome written by the delete tasks in doInBackground and read in onPostExecute. Only
	 * SendDeleteStuAsynTask resets it, to -1. The other two keep whatever value is already there
	 * when their request is skipped or fails, starting from the int default 0.
	 */
	private int resultType;
	private SendDelCollectAsynTask mSendDelCollectAsynTask;
	private SendDelLessonAsynTask mSendDelLessonAsynTask;
	private Button common_delete_item_btn_del;
	private Button common_delete_item_btn_exit;
	private int type;
	private int position;
	/**
	 * Holds the student id for type 0 and, for type 1, the lesson id of the collected course; each
	 * task matches list entries against it.
	 */
	private int delStuId = 0;

	/**
	 * Set by _handler when a relogin starts; onPostExecute checks it for null before asking for
	 * another relogin.
	 */
	private ReloginAsynTask mReloginAsynTask;

	private SendDeleteStuAsynTask mSendDeleteStuAsynTask;
	
	/**
	 * Filled by delItem for types 2 and 3. delLessonType is the server's type field: 0 for a
	 * sign-up (student and lesson ids), 1 for a class (class id).
	 */
	private int delLessonType;
	private int delLessonStuId;
	private int delLessonLessonId;
	private int delLessonClassId;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.common_delete_item_layout);
		// init must run before any click, and findViewById before setListener, because setListener
		// uses the buttons that findViewById assigns.
		init();
		findViewById();
		setListener();
	}

	public void init() {
		// The intent must carry extras, or mBundle is null and the next line throws; a missing key
		// reads as 0, which selects type 0 and the first row.
		Bundle mBundle = getIntent().getExtras();
		type = mBundle.getInt("type");
		position = mBundle.getInt("position");

		Debug.println("type: " + type + " position: " + position);

	}

	protected void findViewById() {
		common_delete_item_btn_del = (Button) findViewById(R.id.common_delete_item_btn_del);
		common_delete_item_btn_exit = (Button) findViewById(R.id.common_delete_item_btn_exit);
		mDataBaseHelper = new DataBaseHelper(this);
	}

	protected void setListener() {
		common_delete_item_btn_del.setOnClickListener(this);
		common_delete_item_btn_exit.setOnClickListener(this);
	}

	/**
	 * Any touch that no button consumes closes the screen, so tapping outside the two buttons acts
	 * as cancel.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		this.finish();
		return true;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_delete_item_btn_del:
			Debug.println("delItem(); ");
			delItem();
			break;
		case R.id.common_delete_item_btn_exit:
			this.finish();
			break;
		}
	}

	private void delItem() {
		// position indexes the list shown behind this screen and must still be in range here. A
		// type outside 0 to 3 starts nothing and leaves the screen open. Example: type 2, position
		// 4 reads the student and lesson ids from mItemArraysApply entry 4 and sends a type 0
		// lesson delete.
		switch (type) {
		case 0:
			delStuId = SetupStuActivity.mDataArrays.get(position).getId();
			mSendDeleteStuAsynTask = new SendDeleteStuAsynTask();
			mSendDeleteStuAsynTask.execute();
			break;
		case 1:
			delStuId = LessonFargment.mItemArraysCollect.get(position).getLessonId();
			mSendDelCollectAsynTask = new SendDelCollectAsynTask();
			mSendDelCollectAsynTask.execute();
			break;
		case 2:
			delLessonType = 0;
			delLessonStuId = LessonFargment.mItemArraysApply.get(position).getStudentid();
			delLessonLessonId = LessonFargment.mItemArraysApply.get(position).getLessonid();
			mSendDelLessonAsynTask = new SendDelLessonAsynTask();
			mSendDelLessonAsynTask.execute();
			break;
			case 3:
				delLessonType = 1;
				delLessonClassId = LessonFargment.mItemArraysAdd.get(position).getClassId();
				mSendDelLessonAsynTask = new SendDelLessonAsynTask();
				mSendDelLessonAsynTask.execute();
				break;
		}
	}
	
	
	/**
	 * Returns 1 when a cookie is stored, else 0. With no cookie it also posts what 0 to _handler,
	 * so the relogin starts on the UI thread even though the callers run this in doInBackground.
	 */
	public int isCookieNull() {
		int result = 0;
		if (Util.getPreference("cookie") == null) {
			// 若无COOKIE，则进行重新登录操作
			Message msg = new Message();
			msg.what = 0;
			Bundle bundle = new Bundle();
			bundle.putString("typeid", "111111");
			msg.setData(bundle);
			_handler.sendMessage(msg);
		} else {
			result = 1;
		}
		return result;
	}
	
	class SendDeleteStuAsynTask extends AsyncTask<Void, Void, Void> {

		protected Void doInBackground(Void... params) {
			// 0 is the server's "deleted": a request that gets no code shows no success
			resultType = -1;
			if (isCookieNull() != 0) {

				try {

					// Connect and read timeouts are 8000 ms each; a timeout throws into the catch
					// below, leaving resultType at -1, so onPostExecute shows no toast and just
					// closes.
					HttpParams parms = new BasicHttpParams();
					parms.setParameter("charset", "UTF-8"); 
					HttpConnectionParams.setConnectionTimeout(parms, 8000);
					HttpConnectionParams.setSoTimeout(parms, 8000);
					HttpClient httpclient = new DefaultHttpClient(parms); 
					HttpPost httppost = new HttpPost(DEL_STU_URL); 

					// Sends the string getCookie stored, such as a=1;b=2;, as the session.
					httppost.setHeader("Cookie", Util.getPreference("cookie"));

					JSONObject obj = new JSONObject();
					obj.put("studentid", delStuId);
					Debug.println("studentid: " + delStuId);
					List<NameValuePair> params1 = new ArrayList<NameValuePair>();
					// The server reads the JSON from one form field, for student 12 the field
					// delStudent holding {"studentid":12}.
					params1.add(new BasicNameValuePair("delStudent",
							obj.toString()));
					httppost.setEntity(new UrlEncodedFormEntity(params1,
							"UTF-8"));

					HttpResponse response = httpclient.execute(httppost);
					if (response.getStatusLine().getStatusCode() == 200) {
						String strResult = EntityUtils
								.toString(response.getEntity()).trim();
						Debug.println("strResult: " + strResult);

						// A body of just 0 is not parsed, so resultType stays -1 and nothing is
						// shown. Any other body must be a JSON object with an integer code, or the
						// exception is caught with the same result.
						if (!"0".equals(strResult)) {
							JSONObject jsonObj = new JSONObject(strResult);
							Debug.println("strResult: " + strResult);
							try {
								resultType = jsonObj.getInt("code");
								// Only code 0 clears the student's local rows; codes 1 and 2 only
								// choose a toast.
								if (resultType == 0) {
									mDataBaseHelper
											.clearStuInfoListByStuId(delStuId);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Values with no case, including -1, show no toast.
			switch (resultType) {
			//删除成功
			case 0:
				// The list is bound to the adapter, so it is changed here, on the UI thread, and the
				// adapter told.
				for (int i = 0; i < SetupStuActivity.mDataArrays
						.size(); i++) {
					StuListItem mStuListItem = SetupStuActivity.mDataArrays
							.get(i);
					// Matched by id, not by the position the screen opened with; only the first
					// match is removed.
					if (mStuListItem.getId() == delStuId) {
						SetupStuActivity.mDataArrays
								.remove(i);
						break;
					}
				}
				SetupStuActivity.mStuListAdapter.notifyDataSetChanged();
				Toast.makeText(ComDelItemActivity.this, "删除学生成功", Toast.LENGTH_LONG).show();
				break;
			case 1:
				Toast.makeText(ComDelItemActivity.this, "学生不存在,请检查", Toast.LENGTH_LONG)
						.show();
				break;
			case 2:
				Toast.makeText(ComDelItemActivity.this, "删除失败,请检查", Toast.LENGTH_LONG)
						.show();
				break;
			}
			ComDelItemActivity.this.finish();
		}
	}

	// 进行重新登录
	class ReloginAsynTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Posts the stored username and password, plus a tags array holding the current year and
		 * month formatted as yyyyMM in the China locale.
		 */
		protected Void doInBackground(Void... params) {
			try {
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
				arr.put(DateFormat.format("yyyyMM",
						Calendar.getInstance(Locale.CHINA)));
				obj.put("tags", arr);

				List<NameValuePair> params1 = new ArrayList<NameValuePair>();
				params1.add(new BasicNameValuePair("registerinfo", obj
						.toString()));

				httppost.setEntity(new UrlEncodedFormEntity(params1, "UTF-8"));

				// 检测是否登录成功
				HttpResponse response = httpclient.execute(httppost);
				// Only a 200 reply saves cookies. The what 1 message sent afterwards falls to the
				// handler's default branch, which does nothing.
				if (response.getStatusLine().getStatusCode() == 200) {
					// 保存 Cookie
					getCookie(httpclient);
					String strResult1 = EntityUtils.toString(
							response.getEntity()).trim();
					Message msg = new Message();
					msg.what = 1;
					Bundle bundle = new Bundle();
					bundle.putString("typeid", "111111");
					msg.setData(bundle);
					_handler.sendMessage(msg);

				}
			} catch (Exception e) {
				// A failed login only prints the error and leaves the stored cookie as it was.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

		}
	}
	/**
	 * Joins every cookie the client now holds as name=value; pairs, skipping any with an empty
	 * name or value: cookies a and b with values 1 and 2 give a=1;b=2;. The result replaces the
	 * stored cookie.
	 */
	private void getCookie(DefaultHttpClient httpClient) {
		List<Cookie> cookies = httpClient.getCookieStore().getCookies();
		StringBuffer buffer = new StringBuffer();
	    for (int i = 0; i < cookies.size(); i++) {
	        // fetching a cookie
	    	Cookie cookie = cookies.get(i);
	        String cookieName = cookie.getName();
	        String cookieValue = cookie.getValue();
	 
	        if (!TextUtils.isEmpty(cookieName) && !TextUtils.isEmpty(cookieValue)) {
	        	buffer.append(cookieName + "=");
	        	buffer.append(cookieValue + ";");
	        }
	    }

		Util.savePreference("cookie", buffer.toString());
	}

	/**
	 * Removes a collected course by sending the lesson id held in delStuId, with type 0, to the
	 * collect endpoint.
	 */
	class SendDelCollectAsynTask extends AsyncTask<Void, Void, Void> {

		protected Void doInBackground(Void... params) {
			// resultType is not reset here, so a skipped or failed request leaves its earlier
			// value, 0 on a fresh screen, which onPostExecute treats as a relogin case.
			if (isCookieNull() != 0) {

				try {

					HttpParams parms = new BasicHttpParams();
					parms.setParameter("charset", "UTF-8"); 
					HttpConnectionParams.setConnectionTimeout(parms, 8000);
					HttpConnectionParams.setSoTimeout(parms, 8000);
					HttpClient httpclient = new DefaultHttpClient(parms); 
					HttpPost httppost = new HttpPost(COLLECT_COURSE_URL); 

					httppost.setHeader("Cookie", Util.getPreference("cookie"));

					JSONObject obj = new JSONObject();
					obj.put("lessonid", delStuId);
					obj.put("type", 0);
					List<NameValuePair> params1 = new ArrayList<NameValuePair>();
					params1.add(new BasicNameValuePair("collectCourse",
							obj.toString()));
					httppost.setEntity(new UrlEncodedFormEntity(params1,
							"UTF-8"));

					HttpResponse response = httpclient.execute(httppost);
					int resultCode = response.getStatusLine().getStatusCode();
					if (resultCode == 200) {
						String strResult = EntityUtils
								.toString(response.getEntity()).trim();
						if (!"0".equals(strResult)) {
							JSONObject jsonObj = new JSONObject(strResult);
							try {
								// The database row cleared is the lesson id the server echoes, not
								// delStuId.
								int lessonId = jsonObj.getInt("lessonid");
								int result = jsonObj.getInt("code");
								// Codes 1 and other values both clear the lesson locally. They
								// differ only in resultType, and both show the same toast. The
								// list entry goes in onPostExecute, on the UI thread.
								if (1 == result) {
									resultType = 1;
									mDataBaseHelper
											.clearCollectLessonListByLessonId(lessonId);

								} else {
									resultType = 2;
									mDataBaseHelper
											.clearCollectLessonListByLessonId(lessonId);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							// A bare 0 body counts as a lost session: resultType 0 and a relogin
							// request are set together.
							resultType = 0;
							Message msg = new Message();
							msg.what = 0;
							Bundle bundle = new Bundle();
							bundle.putString("typeid", "111111");
							msg.setData(bundle);
							_handler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Codes 1 and 2 remove the first collected entry whose lesson id equals the one sent,
			// then refresh its adapter.
			if (resultType == 1 || resultType == 2) {
				Toast.makeText(ComDelItemActivity.this, "课程已经删除",
						Toast.LENGTH_SHORT).show();
				for (int i = 0; i < LessonFargment.mItemArraysCollect
						.size(); i++) {
					if (LessonFargment.mItemArraysCollect
							.get(i).getLessonId() == delStuId) {
						LessonFargment.mItemArraysCollect
								.remove(i);
						break;
					}
				}
				LessonFargment.mCollectInfoAdapter.notifyDataSetChanged();
			} else if (resultType == 0) {
				// Every path that leaves resultType at 0 lands here, including a request skipped
				// for lack of a cookie.
				Toast.makeText(ComDelItemActivity.this, "正在重新登录，请稍后重新收藏", Toast.LENGTH_SHORT).show();
				//若无COOKIE，则进行重新登录操作
				Message  msg = new Message();
				msg.what = 0;
				Bundle bundle = new Bundle();
				bundle.putString("typeid", "111111");
				msg.setData(bundle);
				// no cookie or a bare 0 reply queued a relogin already in doInBackground
				if (mReloginAsynTask == null) {
					_handler.sendMessage(msg);
				}
			}
			ComDelItemActivity.this.finish();
		}
	}

	/**
	 * Deletes a lesson sign-up or an added class; delLessonType picks which ids are sent, with
	 * zeros for the rest.
	 */
	class SendDelLessonAsynTask extends AsyncTask<Void, Void, Void> {

		protected Void doInBackground(Void... params) {
			if (isCookieNull() != 0) {

				try {

					HttpParams parms = new BasicHttpParams();
					parms.setParameter("charset", "UTF-8");
					HttpConnectionParams.setConnectionTimeout(parms, 8000);
					HttpConnectionParams.setSoTimeout(parms, 8000);
					HttpClient httpclient = new DefaultHttpClient(parms);
					HttpPost httppost = new HttpPost(DEL_LESSON_URL);

					httppost.setHeader("Cookie", Util.getPreference("cookie"));

					JSONObject obj = new JSONObject();
					obj.put("type", delLessonType);
					// Example: type 1 with class 7 sends type 1, lessonid 0, stuid 0 and classid
					// 7. A delLessonType outside 0 and 1 sends type alone.
					switch (delLessonType) {
					case 0:
						obj.put("lessonid", delLessonLessonId);
						obj.put("stuid", delLessonStuId);
						obj.put("classid", 0);
						break;
					case 1:
						obj.put("lessonid", 0);
						obj.put("stuid", 0);
						obj.put("classid", delLessonClassId);
						break;
					}
					
					List<NameValuePair> params1 = new ArrayList<NameValuePair>();
					params1.add(new BasicNameValuePair("delLesson",
							obj.toString()));
					httppost.setEntity(new UrlEncodedFormEntity(params1,
							"UTF-8"));

					HttpResponse response = httpclient.execute(httppost);
					int resultCode = response.getStatusLine().getStatusCode();
					if (resultCode == 200) {
						String strResult = EntityUtils
								.toString(response.getEntity()).trim();
						if (!"0".equals(strResult)) {
							JSONObject jsonObj = new JSONObject(strResult);
							try {
								// The database removal uses the type and ids the server echoes;
								// the list entry, removed in onPostExecute on the UI thread, is
								// the one sent (the server echoes the same ids).
								int type = jsonObj.getInt("type");
								int lessonId = jsonObj.getInt("lessonid");
								int stuId = jsonObj.getInt("stuid");
								int classId = jsonObj.getInt("classid");
								// If any of these five keys is missing or not an integer, the
								// catch below leaves resultType unchanged.
								int result = jsonObj.getInt("code");
								
								// This type is the server's echo and hides the screen's type
								// field. Code 1 and any code other than 2 both clear local rows
								// and differ only in 11/22 versus 33/44, which onPostExecute
								// treats alike. Code 2 clears nothing and maps to 100.
								if (1 == result) {
									switch (type) {
									case 0:
										resultType = 11;
										mDataBaseHelper.clearApplyLessonListByStuIdAndLessonId(stuId, lessonId);
										break;
										case 1:
											resultType = 22;
											// Added-class rows are keyed by class and user id;
											// with no login info, user id -1 is passed.
											if (BaseApplication.getLoginInfo() != null) {
												mDataBaseHelper.clearAddLessonListByClassId( classId, BaseApplication.getLoginInfo().getUserId());
											} else {
												mDataBaseHelper.clearAddLessonListByClassId( classId, -1);
											}
											break;
									}

								} 
								else if (2 == result){
									resultType = 100;
								}
								else {
									switch (type) {
									case 0:
										resultType = 33;
										mDataBaseHelper.clearApplyLessonListByStuIdAndLessonId(stuId, lessonId);
										break;
										case 1:
											resultType = 44;
											if (BaseApplication.getLoginInfo() != null) {
												mDataBaseHelper.clearAddLessonListByClassId( classId, BaseApplication.getLoginInfo().getUserId());
											} else {
												mDataBaseHelper.clearAddLessonListByClassId( classId, -1);
											}
											break;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							// As in the collect task, a bare 0 body sets resultType 0 and asks for
							// a relogin.
							resultType = 0;
							Message msg = new Message();
							msg.what = 0;
							Bundle bundle = new Bundle();
							bundle.putString("typeid", "111111");
							msg.setData(bundle);
							_handler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The lists are bound to the adapters, so they are changed here on the UI thread, and
			// the adapters refreshed.
			if ((resultType == 11) || (resultType == 33)) {
				Toast.makeText(ComDelItemActivity.this, "您选择的报名信息已经删除",
						Toast.LENGTH_SHORT).show();
				for (int i = 0; i < LessonFargment.mItemArraysApply.size(); i++) {
					ApplyLessonItem mItem = LessonFargment.mItemArraysApply.get(i);
					// Matches on both ids that were sent and removes only the first such entry.
					if ((mItem.getStudentid() == delLessonStuId) && (mItem.getLessonid() == delLessonLessonId)) {
						LessonFargment.mItemArraysApply.remove(i);
						break;
					}
				}
				LessonFargment.mApplyInfoAdapter.notifyDataSetChanged();
			}else if ((resultType == 22) || (resultType == 44)) {
				Toast.makeText(ComDelItemActivity.this, "您选择的班级信息已经删除",
						Toast.LENGTH_SHORT).show();
				for (int i = 0; i < LessonFargment.mItemArraysAdd.size(); i++) {
					if (LessonFargment.mItemArraysAdd.get(i).getClassId() == delLessonClassId) {
						LessonFargment.mItemArraysAdd.remove(i);
						break;
					}
				}
				LessonFargment.mAddInfoAdapter.notifyDataSetChanged();
			}
			else if (resultType == 100) {
				// Code 2: the toast says the sign-up's deposit is paid, so it can't be deleted
				// yet; no list or database change is made.
				Toast.makeText(ComDelItemActivity.this, "您选择的报名信息已经交完订金，暂时无法删除",
						Toast.LENGTH_SHORT).show();
			}
			else if (resultType == 0) {
				Toast.makeText(ComDelItemActivity.this, "正在重新登录，请稍后重新收藏",
						Toast.LENGTH_SHORT).show();
				Message  msg = new Message();
				msg.what = 0;
				Bundle bundle = new Bundle();
				bundle.putString("typeid", "111111");
				msg.setData(bundle);
				// no cookie or a bare 0 reply queued a relogin already in doInBackground
				if (mReloginAsynTask == null) {
					_handler.sendMessage(msg);
				}
			}
			ComDelItemActivity.this.finish();
		}
	}
	/**
	 * Built by the no-argument Handler constructor while the activity is created, so messages run
	 * on the main thread. That lets background tasks start ReloginAsynTask, whose execute must be
	 * called on the UI thread.
	 */
	public Handler _handler = new Handler(){

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			// Only what 0 acts; each one starts a new relogin task and replaces mReloginAsynTask.
			case 0: {
				//重新开始login
				mReloginAsynTask = new ReloginAsynTask();
				mReloginAsynTask.execute();
			}
			break;
				default:
					break;
			}
		}

	};

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with the page end call in onPause, so the analytics page time covers the span the
		// screen is visible.
		MobclickAgent.onPageStart("ComDelItemActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ComDelItemActivity");  
		MobclickAgent.onPause(this);
		}
}

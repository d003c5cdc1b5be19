package cn.mivanix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.mivanix.android.base.BaseApplication;
import cn.mivanix.android.custom.Constants;
import cn.mivanix.android.custom.Utility;
import cn.mivanix.android.view.AddInfoActivity;
import cn.mivanix.android.view.LessonFargment;
import cn.mivanix.android.view.LoginActivity;
import cn.mivanix.android.view.MenuFragmentActivity;
import cn.mivanix.android.view.SetupStuActivity;
import cn.mivanix.android.view.WelcomeActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/**
 * What the tests share: the app started as a user starts it, and waiting for work that crosses
 * threads (HTTP, push) while the main looper runs.
 */
public class Fixture {

	/** The stand-in servers, then the launcher screen (which makes the local database), logged out as in a new process. */
	public static WelcomeActivity start() throws Exception {
		StandIns.ensureStarted();
		WelcomeActivity.isLogin = false;
		BaseApplication.setLoginInfo(null);
		BaseApplication.setUSER_SESSIONID(null);
		return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
	}

	/** Runs the main looper until done is true; fails after 15 s. */
	public static void idleUntil(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	public static void toast(String text) throws Exception {
		idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The start of the screen cls once a (after its server call, if any) makes it; a's other starts are passed over. */
	public static Intent next(Activity a, Class<?> cls) throws Exception {
		ShadowActivity starts = shadowOf(a);
		idleUntil(() -> {
			for (Intent i; (i = starts.peekNextStartedActivity()) != null; starts.getNextStartedActivity()) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
					return true;
				}
			}
			return false;
		});
		return starts.getNextStartedActivity();
	}

	/** The screen cls that a starts, set up. */
	public static <T extends Activity> T open(Activity a, Class<T> cls) throws Exception {
		return Robolectric.buildActivity(cls, next(a, cls)).setup().get();
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	public static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	/** The row at position as the list shows it once the main looper has run. */
	public static View row(AdapterView<?> list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		return list.getAdapter().getView(position, null, list);
	}

	/** A form POST through the app's own HTTP call; fields are name, value, name, value... */
	public static String post(String path, String... fields) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < fields.length; i += 2) {
			params.add(new BasicNameValuePair(fields[i], fields[i + 1]));
		}
		return Utility.getJSONData(Constants.HTTP + path, params);
	}

	/** The server's answer to a call made with the saved session cookie. */
	public static JSONObject server(String path, String... fields) throws Exception {
		return new JSONObject(post(path, fields));
	}

	/** Registers mobile with the SMS code the stand-in sent, which is the new password; returns it. */
	public static String register(String mobile, String name) throws Exception {
		post("app/user/sendSMS", "type", "0", "mobile", mobile);
		String password = StandIns.http().lastSmsCode(mobile);
		post("app/user/register", "mobile", mobile, "name", name, "password", password);
		return password;
	}

	/** Logs in through the login screen and waits for the login and its data sync. */
	public static void login(String mobile, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("type", 1)).setup().get();
		((EditText) login.findViewById(R.id.login_layout_user_name_edit_text)).setText(mobile);
		((EditText) login.findViewById(R.id.login_layout_password_edit_text)).setText(password);
		login.findViewById(R.id.login_layout_login_btn).performClick();
		idleUntil(() -> WelcomeActivity.isLogin && BaseApplication.getLoginInfo() != null
				&& "同步完成".equals(ShadowToast.getTextOfLatestToast()));
	}

	interface Setup {
		void run(int[] students) throws Exception;
	}

	/**
	 * Registers mobile, adds one student per name on the server, runs setup (server calls as this
	 * user), then logs in through the login screen; returns the student ids.
	 */
	public static int[] signIn(String mobile, Setup setup, String... students) throws Exception {
		start();
		String password = register(mobile, "家长" + mobile.substring(7));
		int[] ids = new int[students.length];
		for (int i = 0; i < students.length; i++) {
			ids[i] = student(students[i]);
		}
		if (setup != null) {
			setup.run(ids);
		}
		login(mobile, password);
		return ids;
	}

	/** Adds a child to the user on the server; returns its id. */
	public static int student(String name) throws Exception {
		return server("app/test/addStudent", "addStudent", "{studentid:0,name:'" + name + "',sex:0,age:8,relation:'父亲',phone:''}")
				.getInt("studentid");
	}

	public static void collect(int lessonId) throws Exception {
		post("app/test/collectCourse", "collectCourse", "{lessonid:" + lessonId + ",type:1}");
	}

	/** Applies on the server; the school accepts it into a class when join is true; returns the class id (else 0). */
	public static int applied(int studentId, int lessonId, boolean join) throws Exception {
		post("app/test/applyCourse", "applyCourse", "{lessonid:" + lessonId + ",channelid:'12',studentids:[" + studentId + "]}");
		return join ? StandIns.http().openClass(studentId, lessonId) : 0;
	}

	/** The Lesson tab with one of its lists shown. */
	public static MenuFragmentActivity lessonTab(int listButton) {
		MenuFragmentActivity menu = Robolectric.buildActivity(MenuFragmentActivity.class).setup().get();
		menu.findViewById(listButton).performClick();
		return menu;
	}

	/** The first joined class, opened from the Lesson tab's list. */
	public static AddInfoActivity joinedClass() throws Exception {
		MenuFragmentActivity menu = lessonTab(R.id.lesson_fragment_layout_has_add_btn);
		ListView list = menu.findViewById(R.id.lesson_fragment_layout_listview);
		list.performItemClick(row(list, 0), 0, 0);
		return open(menu, AddInfoActivity.class);
	}

	/** Set when a list that uiLists() put in place was changed off the main thread since. */
	public static volatile boolean changedOffMain;

	/**
	 * New lists in place of those the Lesson tab and the student screen show (they fill them from
	 * the database), which note a change off the main thread, where their list views live.
	 */
	public static void uiLists() {
		changedOffMain = false;
		LessonFargment.mItemArraysAdd = uiList();
		LessonFargment.mItemArraysApply = uiList();
		LessonFargment.mItemArraysCollect = uiList();
		SetupStuActivity.mDataArrays = uiList();
	}

	static <T> List<T> uiList() {
		return new ArrayList<T>() {
			void note() {
				changedOffMain |= !Looper.getMainLooper().isCurrentThread();
			}

			public boolean add(T t) {
				note();
				return super.add(t);
			}

			public T remove(int i) {
				note();
				return super.remove(i);
			}

			public void clear() {
				note();
				super.clear();
			}
		};
	}
}

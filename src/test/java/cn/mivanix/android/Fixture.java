package cn.mivanix.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.mivanix.android.base.BaseApplication;
import cn.mivanix.android.custom.Constants;
import cn.mivanix.android.custom.Utility;
import cn.mivanix.android.view.LoginActivity;
import cn.mivanix.android.view.WelcomeActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.Robolectric;

/**
 * What the tests share: the app started as a user starts it, and waiting for work that crosses
 * threads (HTTP, push) while the main looper runs.
 */
public class Fixture {

	/** The stand-in servers, then the launcher screen (which makes the local database). */
	public static WelcomeActivity start() throws Exception {
		standin.StandIns.ensureStarted();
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

	/** A form POST through the app's own HTTP call; fields are name, value, name, value... */
	public static String post(String path, String... fields) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < fields.length; i += 2) {
			params.add(new BasicNameValuePair(fields[i], fields[i + 1]));
		}
		return Utility.getJSONData(Constants.HTTP + path, params);
	}

	/** Registers mobile with the SMS code the stand-in sent, which is the new password; returns it. */
	public static String register(String mobile, String name) throws Exception {
		post("app/user/sendSMS", "type", "0", "mobile", mobile);
		String password = standin.StandIns.http().lastSmsCode(mobile);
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
				&& org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null
				&& org.robolectric.shadows.ShadowToast.getTextOfLatestToast().equals("同步完成"));
	}
}

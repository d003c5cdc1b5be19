/*
 * Drives the app's account jobs under Robolectric: login from the More tab, SMS registration, a
 * forgotten password, changing the phone number or password, logout, a saved session at the next
 * start, and renewing an expired session. Each test starts logged out through Fixture.start and
 * clicks through the real screens. Work that crosses threads is awaited with Fixture.idleUntil or
 * toast, which run the main looper. Results are checked three ways: the app's statics
 * (WelcomeActivity.isLogin, BaseApplication.getLoginInfo), the saved preferences and local
 * database, and the server's own answer through Fixture.server, which sends whatever session
 * cookie the app has saved at that moment.
 */
package cn.mivanix.android;

import static cn.mivanix.android.Fixture.next;
import static cn.mivanix.android.Fixture.open;
import static cn.mivanix.android.Fixture.server;
import static cn.mivanix.android.Fixture.text;
import static cn.mivanix.android.Fixture.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import cn.mivanix.android.base.BaseApplication;
import cn.mivanix.android.service.MainService;
import cn.mivanix.android.sqlite.DataBaseHelper;
import cn.mivanix.android.tool.Util;
import cn.mivanix.android.view.ChangePhoneNumSecondActivity;
import cn.mivanix.android.view.ForgetPassWordFirstActivity;
import cn.mivanix.android.view.ForgetPassWordSecondActivity;
import cn.mivanix.android.view.LessonFargment;
import cn.mivanix.android.view.LoginActivity;
import cn.mivanix.android.view.MenuFragmentActivity;
import cn.mivanix.android.view.RegisterActivity;
import cn.mivanix.android.view.RegisterNextActivity;
import cn.mivanix.android.view.SetPassWordActivity;
import cn.mivanix.android.view.WelcomeActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** The account jobs, through their screens, against the HTTP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Runs before every test, so each one begins with isLogin false, no login info and no session
	 * id, and with the launcher built, which also creates the local database.
	 */
	@Before
	public void loggedOut() throws Exception {
		Fixture.start();
	}

	/**
	 * Sets the text on the view found by id; the cast to TextView also covers EditText fields,
	 * since EditText extends TextView.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * The extra selectTab "2" opens the menu on the tab holding the login button and profile;
	 * setup() takes the activity through create, start and resume, so the views exist before any
	 * click.
	 */
	private static ActivityController<MenuFragmentActivity> moreTab() {
		return Robolectric.buildActivity(MenuFragmentActivity.class, new Intent().putExtra("selectTab", "2")).setup();
	}

	@Test
	public void loginFromTheMoreTabKeepsTheSessionSyncsAndShowsTheProfile() throws Exception {
		// register returns the SMS code, which becomes the password. Its calls go through the
		// app's HTTP code, so a cookie is already saved here; keeping it lets the test show later
		// that login replaced it.
		String password = Fixture.register("13950000001", "赵敏");
		String registerCookie = Util.getPreference("cookie");
		ActivityController<MenuFragmentActivity> menu = moreTab();
		// Logged out, the button reads "登录". Its click must start LoginActivity with type 0, and
		// next() passes over any other starts on the way.
		assertEquals("登录", text(menu.get(), R.id.more_fargment_layout_set_log_btn));
		menu.get().findViewById(R.id.more_fargment_layout_set_log_btn).performClick();
		Intent intent = next(menu.get(), LoginActivity.class);
		assertEquals(0, intent.getIntExtra("type", -1));
		// The menu is paused while the login screen works, so that resuming it later makes the
		// More tab reload the profile. Clearing the image memory cache means the head image found
		// at the end was loaded after login.
		menu.pause();
		ImageLoader.getInstance().clearMemoryCache();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();

		type(login, R.id.login_layout_user_name_edit_text, "13950000001");
		type(login, R.id.login_layout_password_edit_text, password);
		// The server drops the next login call, and the app must show the same failure toast as
		// for a wrong password.
		StandIns.http().dropNext("app/user/login");
		login.findViewById(R.id.login_layout_login_btn).performClick();
		toast("登陆失败，请查看账号密码是否填写正确");
		// Without the reset, the wait for the second failure toast would pass at once on the toast
		// left by the first failure.
		ShadowToast.reset();
		type(login, R.id.login_layout_password_edit_text, "wrong1");
		login.findViewById(R.id.login_layout_login_btn).performClick();
		toast("登陆失败，请查看账号密码是否填写正确");
		assertFalse(WelcomeActivity.isLogin);

		type(login, R.id.login_layout_password_edit_text, password);
		login.findViewById(R.id.login_layout_login_btn).performClick();
		// A good login ends with the sync toast, "同步完成", and only then are isLogin and the new
		// cookie checked.
		toast("同步完成");
		assertTrue(WelcomeActivity.isLogin);
		assertNotEquals(registerCookie, Util.getPreference("cookie"));
		// server() uses the newly saved cookie, so logind 1 shows that the server ties this cookie
		// to the logged-in user.
		assertEquals(1, server("app/user/isLogined").getInt("logind"));
		int userId = BaseApplication.getLoginInfo().getUserId();
		assertEquals(1, new DataBaseHelper(login).getUserInfoListByUserId(userId).size());
		// a stored user without an email is found again, not added twice
		for (int i = 0; i < 2; i++) {
			// userId + 1 is a user that has no stored row yet, so the first call inserts it and
			// the second call must match the stored row despite the empty email.
			new DataBaseHelper(login).addUserInfo(userId + 1, "赵敏", "", "h.png", "13950000002", 0, 1, "敏", "赵敏", 0, null);
		}
		assertEquals(1, new DataBaseHelper(login).getUserInfoListByUserId(userId + 1).size());
		assertEquals(2, MenuFragmentActivity.mTabHost.getCurrentTab());

		// On resume the More tab reads the profile again; the phone text fills in only after that
		// call returns, hence the wait.
		menu.resume();
		Fixture.idleUntil(() -> text(menu.get(), R.id.more_fargment_layout_parents_tel_text).equals("13950000001"));
		assertEquals("赵敏", text(menu.get(), R.id.more_fargment_layout_parents_name_text));
		assertEquals("退出登录", text(menu.get(), R.id.more_fargment_layout_set_log_btn));
		// The head URL is taken from the server's profile. The wait ends only once the image
		// loader has a bitmap cached for that URL.
		String head = server("app/user/getUserInfo").getString("head");
		Fixture.idleUntil(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(head, ImageLoader.getInstance().getMemoryCache()).isEmpty());
	}

	@Test
	public void registerBySmsCodeLogsTheNewUserIn() throws Exception {
		// With an empty phone field, the code button only shows the "请输入手机号" toast. No server call
		// is made, so the toast is checked without waiting.
		RegisterActivity first = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		first.findViewById(R.id.register_send_sms_getauthcode_layout).performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(first, R.id.register_send_sms_phone_edittext, "13950000002");
		first.findViewById(R.id.register_send_sms_getauthcode_layout).performClick();
		RegisterNextActivity second = open(first, RegisterNextActivity.class);
		assertEquals("13950000002", text(second, R.id.register_login_phone_num));

		// The code the server sent to this number. The wrong password is picked to differ from it:
		// if the code is "000000" the test types "000001", otherwise it types "000000", so it is
		// always wrong.
		String code = StandIns.http().lastSmsCode("13950000002");
		type(second, R.id.register_layout_user_name_edit_text, "周芷若");
		type(second, R.id.register_layout_password_edit_text, code.equals("000000") ? "000001" : "000000");
		second.findViewById(R.id.register_login_right_btn).performClick();
		toast("密码错误");
		type(second, R.id.register_layout_password_edit_text, code);
		second.findViewById(R.id.register_login_right_btn).performClick();
		// The second, correct attempt registers and logs in. The saved password is the code, and
		// the server's profile and user id match the app's login info.
		Fixture.idleUntil(() -> WelcomeActivity.isLogin);
		assertEquals("周芷若", BaseApplication.getLoginInfo().getName());
		assertEquals(code, Util.getPreference("password"));
		JSONObject profile = server("app/user/getUserInfo");
		assertEquals("13950000002", profile.getString("mobile"));
		assertEquals(profile.getInt("userid"), BaseApplication.getLoginInfo().getUserId());
		// Both registration screens finish once the new user is logged in.
		assertTrue(second.isFinishing() && first.isFinishing());
	}

	@Test
	public void forgotPasswordSetsANewOneThatLogsIn() throws Exception {
		String old = Fixture.register("13950000003", "张无忌");
		ForgetPassWordFirstActivity first = Robolectric.buildActivity(ForgetPassWordFirstActivity.class).setup().get();
		first.findViewById(R.id.find_back_password_first_layout_getauthcode_layout).performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(first, R.id.find_back_password_first_layout_phone_num, "13950000003");
		first.findViewById(R.id.find_back_password_first_layout_getauthcode_layout).performClick();
		ForgetPassWordSecondActivity second = open(first, ForgetPassWordSecondActivity.class);

		type(second, R.id.find_back_password_second_verifycode_edit_text, StandIns.http().lastSmsCode("13950000003"));
		type(second, R.id.find_back_password_second_new_password_edit_text, "newpass1");
		// The confirmation differs from the new password, so the screen refuses locally with a
		// toast and no server call is made.
		type(second, R.id.find_back_password_second_sure_new_password_edit_text, "newpass2");
		second.findViewById(R.id.find_back_password_second_getauthcode_layout).performClick();
		assertEquals("两次填写密码不同，请查看", ShadowToast.getTextOfLatestToast());
		type(second, R.id.find_back_password_second_sure_new_password_edit_text, "newpass1");
		second.findViewById(R.id.find_back_password_second_getauthcode_layout).performClick();
		toast("修改成功");
		// After "修改成功" both forgot-password screens finish.
		assertTrue(second.isFinishing() && first.isFinishing());

		// The old password is now refused with code -2 (other tests in this class get 0 for an
		// accepted login), and the new one logs in through the login screen.
		assertEquals(-2, server("app/user/login", "username", "13950000003", "password", old).getInt("code"));
		Fixture.login("13950000003", "newpass1");
		assertEquals("13950000003", BaseApplication.getLoginInfo().getTel());
	}

	@Test
	public void changePhoneMovesTheAccountToTheNewNumber() throws Exception {
		String password = Fixture.register("13950000004", "殷离");
		Fixture.login("13950000004", password);
		ActivityController<MenuFragmentActivity> menu = moreTab();
		menu.get().findViewById(R.id.more_fargment_layout_parents_tel_btn).performClick();
		// The More tab's phone button reuses ForgetPassWordFirstActivity, and its title shows that
		// it runs in change-phone mode.
		ForgetPassWordFirstActivity first = open(menu.get(), ForgetPassWordFirstActivity.class);
		assertEquals("修改手机号第一步", text(first, R.id.find_back_password_first_layout_title));
		type(first, R.id.find_back_password_first_layout_phone_num, "13950000005");
		first.findViewById(R.id.find_back_password_first_layout_getauthcode_layout).performClick();
		ChangePhoneNumSecondActivity second = open(first, ChangePhoneNumSecondActivity.class);

		// With no code typed, the second screen answers "请填写完整" and stays open.
		second.findViewById(R.id.change_phone_num_second_getauthcode_layout).performClick();
		assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());
		type(second, R.id.change_phone_num_second_verifycode_edit_text, StandIns.http().lastSmsCode("13950000005"));
		second.findViewById(R.id.change_phone_num_second_getauthcode_layout).performClick();
		toast("修改成功");
		assertTrue(second.isFinishing() && first.isFinishing());
		// The account now answers to the new number, and the unchanged password still logs in with
		// it (code 0).
		assertEquals("13950000005", server("app/user/getUserInfo").getString("mobile"));
		assertEquals(0, server("app/user/login", "username", "13950000005", "password", password).getInt("code"));
	}

	@Test
	public void changePasswordRetiresTheOldOne() throws Exception {
		String old = Fixture.register("13950000006", "小昭");
		Fixture.login("13950000006", old);
		ActivityController<MenuFragmentActivity> menu = moreTab();
		menu.get().findViewById(R.id.more_fargment_layout_change_password_btn).performClick();
		SetPassWordActivity set = open(menu.get(), SetPassWordActivity.class);
		type(set, R.id.set_password_old_password_edit, old);
		// "abc" is shorter than six characters, so the screen refuses it with a toast before any
		// server call.
		type(set, R.id.set_password_new_password_edit, "abc");
		type(set, R.id.set_password_sure_new_password_edit, "abc");
		set.findViewById(R.id.set_password_change_password_layout).performClick();
		assertEquals("请填写6位以上的密码", ShadowToast.getTextOfLatestToast());

		type(set, R.id.set_password_new_password_edit, "secret77");
		type(set, R.id.set_password_sure_new_password_edit, "secret77");
		set.findViewById(R.id.set_password_change_password_layout).performClick();
		toast("修改成功");
		// The saved password follows the change, and the server accepts only the new one.
		assertEquals("secret77", Util.getPreference("password"));
		assertEquals(-2, server("app/user/login", "username", "13950000006", "password", old).getInt("code"));
		assertEquals(0, server("app/user/login", "username", "13950000006", "password", "secret77").getInt("code"));
	}

	@Test
	public void logoutClearsTheStateEndsTheSessionAndOpensLogin() throws Exception {
		// register runs first as the argument to login and hands it the password it returns.
		Fixture.login("13950000007", Fixture.register("13950000007", "宋青书"));
		ActivityController<MenuFragmentActivity> menu = moreTab();
		// Waits until the profile is shown, so the logout must empty a field that was filled.
		Fixture.idleUntil(() -> text(menu.get(), R.id.more_fargment_layout_parents_tel_text).equals("13950000007"));
		// These local resets happen within the click, so they are asserted without waiting; the
		// login screen is then started with type 0.
		menu.get().findViewById(R.id.more_fargment_layout_set_log_btn).performClick();
		assertFalse(WelcomeActivity.isLogin);
		assertNull(BaseApplication.getLoginInfo());
		assertNull(Util.getPreference("password"));
		assertEquals("", text(menu.get(), R.id.more_fargment_layout_parents_tel_text));
		assertEquals(0, next(menu.get(), LoginActivity.class).getIntExtra("type", -1));
		// The server's side of the logout is polled, because the check needs the looper to run.
		Fixture.idleUntil(() -> server("app/user/isLogined").getInt("logind") == 0);
	}

	@Test
	public void aLiveSavedSessionBringsBackTheListsAndThePushLoginAtTheNextStart() throws Exception {
		// The setup seeds one item for each of the three lesson lists: a collected lesson 301, a
		// pending application for 201 and an application for 102 that the school turns into a
		// class.
		Fixture.signIn("13950000008", stus -> {
			Fixture.collect(301);
			Fixture.applied(stus[0], 201, false);
			Fixture.applied(stus[0], 102, true);
		}, "小芙");
		// The app's static state is cleared here to act as a new process: its started services and
		// the three lists held in LessonFargment's statics.
		BaseApplication app = BaseApplication.getBBTContactApplication();
		shadowOf(app).clearStartedServices();
		LessonFargment.mItemArraysAdd.clear();
		LessonFargment.mItemArraysApply.clear();
		LessonFargment.mItemArraysCollect.clear();
		WelcomeActivity welcome = Fixture.start(); // a new process: the statics are gone, prefs and database stay
		// The launcher asks for MainService; the test builds the service from that intent and
		// delivers the first start command.
		ServiceController<MainService> service = Robolectric.buildService(MainService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		try {
			// The service asks for itself to start again, and that second intent is delivered with
			// start id 2.
			Fixture.idleUntil(() -> shadowOf(app).peekNextStartedService() != null);
			service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
			// Waits until the application's getMpnStatus() returns 3.
			Fixture.idleUntil(() -> app.getMpnStatus() == 3);
			// idleFor moves the main looper's clock on by 3 seconds and runs the tasks that fall
			// due, which plain idle() would leave waiting.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			MenuFragmentActivity menu = open(welcome, MenuFragmentActivity.class);
			assertEquals("lesson", MenuFragmentActivity.mTabHost.getCurrentTabTag());
			ListView list = menu.findViewById(R.id.lesson_fragment_layout_listview);
			// Each list button must show exactly the one item the setup seeded for it, now read
			// back from the saved session.
			for (int button : new int[] { R.id.lesson_fragment_layout_has_add_btn, R.id.lesson_fragment_layout_has_apply_btn,
					R.id.lesson_fragment_layout_has_collect_btn }) {
				menu.findViewById(button).performClick();
				assertEquals(1, list.getAdapter().getCount());
			}
		} finally {
			// Destroying the service in finally stops it even when an assertion fails.
			service.destroy();
		}
	}

	@Test
	public void anExpiredSessionIsRenewedWithTheSavedLogin() throws Exception {
		Fixture.login("13950000009", Fixture.register("13950000009", "杨不悔"));
		MenuFragmentActivity menu = Robolectric.buildActivity(MenuFragmentActivity.class).setup().get();
		String old = Util.getPreference("cookie");
		// A test endpoint ends the server session for the saved cookie, and isLogined confirms it
		// is gone.
		server("app/test/logout", "logout", "{\"type\":0}");
		assertEquals(0, server("app/user/isLogined").getInt("logind"));
		// The sync needs a session, so the app logs in again with the saved login; a new cookie
		// appears and the server reports the user logged in.
		menu.findViewById(R.id.lesson_fragment_layout_sync_btn).performClick();
		Fixture.idleUntil(() -> !old.equals(Util.getPreference("cookie")));
		assertEquals(1, server("app/user/isLogined").getInt("logind"));
	}
}

/*
 * Registers a user, logs in over HTTP with LoginParser, sets that login info and stores the
 * password in the sysconfig preferences, then starts MainService. The test waits for push status 3
 * and checks that the push server lists the user. It then drops the connection on the server side
 * and waits for status 3 again with a new token that Tokens.valid accepts for the device id.
 */
package cn.mivanix.android;

import static org.junit.Assert.assertTrue;

import cn.mivanix.android.base.BaseApplication;
import cn.mivanix.android.parser.LoginParser;
import cn.mivanix.android.service.MainService;
import cn.mivanix.android.tool.LoginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import standin.StandIns;
import standin.Tokens;

/** The push connection of MainService against the MPN stand-in: connect, init, login, and again after a drop. */
@RunWith(RobolectricTestRunner.class)
public class PushConnectionTest {

	@Test
	public void theServiceLogsInToThePushServerAndAgainAfterADrop() throws Exception {
		final BaseApplication app = (BaseApplication) Fixture.start().getApplication();
		String password = Fixture.register("13900000301", "王芳");
		String uid = String.valueOf(new LoginParser(Fixture.post("app/user/login", "username", "13900000301", "password", password))
				.getLoginInfo().getUserId());
		LoginInfo user = new LoginInfo();
		user.setUserId(Integer.parseInt(uid));
		user.setNickname("芳");
		BaseApplication.setLoginInfo(user);
		// commit writes synchronously, so the password is stored before the service starts.
		app.getSharedPreferences("sysconfig", 0).edit().putString("password", password).commit();
		ServiceController<MainService> service = Robolectric.buildService(MainService.class).create().startCommand(0, 1);
		try {
			Fixture.idleUntil(() -> app.getMpnStatus() == 3);
			assertTrue(StandIns.mpn().loggedIn().contains(uid));
			// Kept so the wait after the drop ends only on a fresh token, not on the status the
			// app already had.
			final String token = app.getToken();
			StandIns.mpn().drop(uid);
			Fixture.idleUntil(() -> app.getMpnStatus() == 3 && !token.equals(app.getToken()));
			assertTrue(Tokens.valid(app.getMpnDeviceId(), app.getToken()));
		} finally {
			// Runs even when a wait fails, so the service is destroyed and the static login info
			// is cleared for later tests.
			service.destroy();
			BaseApplication.setLoginInfo(null);
		}
	}
}

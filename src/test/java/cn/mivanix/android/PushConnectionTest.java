package cn.mivanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.mivanix.android.base.BaseApplication;
import cn.mivanix.android.service.MainService;
import cn.mivanix.android.sqlite.DataBaseHelper;
import cn.mivanix.android.tool.LoginInfo;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.MpnStandIn;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class PushConnectionTest {

	@Test
	public void theServiceLogsInToThePushServerAndLogsInAgainAfterADrop() throws Exception {
		MpnStandIn mpn = MpnStandIn.start(Integer.getInteger("mpn.port"), StandIns.API_KEY, null);
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		new DataBaseHelper(app).createDataBase();
		LoginInfo user = new LoginInfo();
		user.setUserId(7001);
		user.setNickname("芳");
		BaseApplication.setLoginInfo(user);
		app.getSharedPreferences("sysconfig", 0).edit().putString("password", "secret").commit();
		ServiceController<MainService> service = Robolectric.buildService(MainService.class).create().startCommand(0, 1);
		try {
			waitFor(app, null);
			assertEquals(3, app.getMpnStatus());
			assertEquals(Collections.singletonList("7001"), mpn.loggedIn());

			String token = app.getToken();
			mpn.drop("7001");
			waitFor(app, token);
			assertEquals(3, app.getMpnStatus());
			assertNotEquals(token, app.getToken());
		} finally {
			service.destroy();
			BaseApplication.setLoginInfo(null);
			mpn.stop();
		}
	}

	/** Runs the main looper until the push status is 3 with a token other than oldToken, or 10 s pass. */
	private static void waitFor(BaseApplication app, String oldToken) throws InterruptedException {
		for (int i = 0; i < 200 && (app.getMpnStatus() != 3 || app.getToken().equals(oldToken)); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}
}

package cn.mivanix.android;

import static org.junit.Assert.assertTrue;

import cn.mivanix.android.base.BaseApplication;
import cn.mivanix.android.custom.Constants;
import cn.mivanix.android.custom.Utility;
import cn.mivanix.android.parser.RegisterParser;
import cn.mivanix.android.service.MainService;
import cn.mivanix.android.tool.LoginInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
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

	private static String post(String path, String... fields) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < fields.length; i += 2) {
			params.add(new BasicNameValuePair(fields[i], fields[i + 1]));
		}
		return Utility.getJSONData(Constants.HTTP + path, params);
	}

	@Test
	public void theServiceLogsInToThePushServerAndAgainAfterADrop() throws Exception {
		final BaseApplication app = (BaseApplication) Fixture.start().getApplication();
		post("app/user/sendSMS", "type", "0", "mobile", "13900000301");
		String password = StandIns.http().lastSmsCode("13900000301");
		String uid = String.valueOf(new RegisterParser(post("app/user/register", "mobile", "13900000301", "name", "王芳",
				"password", password)).getRegisterInfo().getUserId());
		LoginInfo user = new LoginInfo();
		user.setUserId(Integer.parseInt(uid));
		user.setNickname("芳");
		BaseApplication.setLoginInfo(user);
		app.getSharedPreferences("sysconfig", 0).edit().putString("password", password).commit();
		ServiceController<MainService> service = Robolectric.buildService(MainService.class).create().startCommand(0, 1);
		try {
			Fixture.idleUntil(() -> app.getMpnStatus() == 3);
			assertTrue(StandIns.mpn().loggedIn().contains(uid));
			final String token = app.getToken();
			StandIns.mpn().drop(uid);
			Fixture.idleUntil(() -> app.getMpnStatus() == 3 && !token.equals(app.getToken()));
			assertTrue(Tokens.valid(app.getDeviceId_2(), app.getToken()));
		} finally {
			service.destroy();
			BaseApplication.setLoginInfo(null);
		}
	}
}

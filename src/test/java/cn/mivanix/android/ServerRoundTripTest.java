package cn.mivanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import cn.mivanix.android.custom.Constants;
import cn.mivanix.android.custom.Utility;
import cn.mivanix.android.parser.GetVerifyCodeParser;
import cn.mivanix.android.parser.LoginParser;
import cn.mivanix.android.parser.RegisterParser;
import cn.mivanix.android.tool.LoginInfo;
import cn.mivanix.android.tool.RegisterInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

/** The account calls, through the app's own request code and parsers, against the HTTP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerRoundTripTest {

	@BeforeClass
	public static void startServers() throws Exception {
		StandIns.ensureStarted();
	}

	private static String smsCode(String mobile) throws Exception {
		assertEquals(0, new GetVerifyCodeParser(Fixture.post("app/user/sendSMS", "type", "0", "mobile", mobile)).getVerifyCodeInfo()
				.getCallBackValue());
		return StandIns.http().lastSmsCode(mobile);
	}

	@Test
	public void registerThenLoginThenReadTheProfile() throws Exception {
		String code = smsCode("13900000101");
		RegisterInfo reg = new RegisterParser(Fixture.post("app/user/register", "mobile", "13900000101", "name", "王芳", "password", code))
				.getRegisterInfo();
		assertEquals(0, reg.getCallBackValue());

		LoginInfo login = new LoginParser(Fixture.post("app/user/login", "username", "13900000101", "password", code)).getLoginInfo();
		assertEquals(0, login.getCode());
		assertEquals(reg.getUserId(), login.getUserId());

		LoginInfo info = new LoginParser(Utility.getJSONData(Constants.HTTP + "app/user/getUserInfo", login.getSessionid(), null))
				.getLoginInfo();
		assertEquals(0, info.getCode());
		assertEquals("王芳", info.getName());
		assertEquals("13900000101", info.getTel());
	}

	@Test
	public void aWrongSmsCodeOrPasswordIsRefused() throws Exception {
		String code = smsCode("13900000102");
		String wrong = code.equals("000000") ? "000001" : "000000";
		assertEquals(-5, new RegisterParser(Fixture.post("app/user/register", "mobile", "13900000102", "name", "李雷", "password", wrong))
				.getRegisterInfo().getCallBackValue());
		assertEquals(0, new RegisterParser(Fixture.post("app/user/register", "mobile", "13900000102", "name", "李雷", "password", code))
				.getRegisterInfo().getCallBackValue());
		assertNotEquals(0, new LoginParser(Fixture.post("app/user/login", "username", "13900000102", "password", wrong)).getLoginInfo()
				.getCode());
	}
}

/*
 * Holds the server's reply to registration: callBackValue, the new userId and username, logined
 * and sessionid. logined has a setter only.
 */
package cn.mivanix.android.tool;

/**
 * 注册返回信息
 */
public class RegisterInfo {
	private int callBackValue;
	private int userId;
	private String username;
	private int logined;
	private String sessionid;

	public int getCallBackValue() {
		return callBackValue;
	}

	public void setCallBackValue(int callBackValue) {
		this.callBackValue = callBackValue;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setLogined(int logined) {
		this.logined = logined;
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}
}

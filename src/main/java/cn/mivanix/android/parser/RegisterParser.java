/*
 * Turns a registration reply into a RegisterInfo once, during construction, copying each key that
 * is present and not JSON null. The reply's "code" is stored as callBackValue. A session id, when
 * present, is also stored in BaseApplication. One try covers all keys, so a failure on one key
 * skips every key after it.
 */
package cn.mivanix.android.parser;

import cn.mivanix.android.base.BaseApplication;
import cn.mivanix.android.tool.RegisterInfo;

import org.json.JSONObject;

/**
 * 解析用户注册JSON数据
 * 
 */
public class RegisterParser {

	/**
	 * 定义用户注册信息*******************************************
	 */
	private final String CODE = "code";  // 注册状态码
	private final String USER_ID = "userid";
	private final String USER_NAME = "username";
	private final String USER_LOGINED = "logined";
	private final String USER_SESSIONID = "sessionid";
	
	
	/**
	 * 定义接收的JSON数据文件
	 */
	private String json;
	
	/**
	 * 定义RegisterInfo对象
	 */
	private RegisterInfo mRegisterInfo;

	public RegisterParser(String json) {
		this.json = json;
		mRegisterInfo = new RegisterInfo();
		parseJSON();
	}

	private void parseJSON() {
		try {
			JSONObject jObject = new JSONObject(this.json);
		
			//判断返回的JSON数据中的key是否为空，不为空的话赋值给mRegisterInfo
			if (!jObject.isNull(CODE)) {	
				mRegisterInfo.setCallBackValue(jObject.getInt(CODE));
			}
			if (!jObject.isNull(USER_ID)) {	
				mRegisterInfo.setUserId(jObject.getInt(USER_ID));
			}
			if (!jObject.isNull(USER_NAME)) {	
				mRegisterInfo.setUsername(jObject.getString(USER_NAME));
			}
			if (!jObject.isNull(USER_LOGINED)) {	
				mRegisterInfo.setLogined(jObject.getInt(USER_LOGINED));
			}
			if (!jObject.isNull(USER_SESSIONID)) {	
				mRegisterInfo.setSessionid(jObject.getString(USER_SESSIONID));
				// Replaces any session id stored earlier by this or LoginParser.
				BaseApplication.setUSER_SESSIONID(jObject.getString(USER_SESSIONID));
			}
			
		} catch (Exception e) {
		}
	}
	

	public RegisterInfo getRegisterInfo() {
		return mRegisterInfo;
	}
}

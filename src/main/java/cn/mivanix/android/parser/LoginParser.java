/*
 * Turns a login reply into a LoginInfo once, during construction, copying each key that is present
 * and not JSON null. As a side effect it also stores the session id in BaseApplication. One try
 * covers every key, so a failure on one key keeps the values read before it and skips those after
 * it. For example, a non-integer "age" leaves mobile, code and head set but no name, user id or
 * session id.
 */
package cn.mivanix.android.parser;

import cn.mivanix.android.base.BaseApplication;
import cn.mivanix.android.tool.LoginInfo;

import org.json.JSONObject;

/**
 * 解析用户登录JSON数据
 * 
 */
public class LoginParser {

	/**
	 * 定义登录信息的KEY*******************************************
	 */
	private final String TEL = "mobile";  // 手机号码
	private final String HEAD_URL = "head";// 头像地址
	private final String AGE = "age";     // 年龄
	private final String REAL_NAME = "realname"; // 真名
	private final String NICK_NAME = "nickname"; // 昵称
	private final String SEX = "sex"; // 性别
	private final String POINT = "point"; // 积分
	private final String CODE = "code";  // 登录状态码
	private final String USERID = "userid";
	private final String USERNAME = "username";
	private final String USER_SESSIONID = "sessionid";
	
	
	/**
	 * 定义接收的JSON数据文件
	 */
	private String json;
	
	/**
	 * 定义LoginInfo对象
	 */
	private LoginInfo mLoginInfo;

	public LoginParser(String json) {
		this.json = json;
		mLoginInfo = new LoginInfo();
		parseJSON();
	}

	private void parseJSON() {
		try {
			JSONObject jObject = new JSONObject(this.json);
		
			//判断返回的JSON数据中的key是否为空，不为空的话赋值给mLoginInfo
			if (!jObject.isNull(TEL)) {	
				mLoginInfo.setTel(jObject.getString(TEL));
			}
			if (!jObject.isNull(CODE)) {	
				mLoginInfo.setCode(jObject.getInt(CODE));
			}
			if (!jObject.isNull(HEAD_URL)) {	
				mLoginInfo.setHead_icon_url(jObject.getString(HEAD_URL));
			}
			if (!jObject.isNull(AGE)) {	
				mLoginInfo.setAge(jObject.getInt(AGE));
			}
			if (!jObject.isNull(REAL_NAME)) {	
				mLoginInfo.setName(jObject.getString(REAL_NAME));
			}
			if (!jObject.isNull(NICK_NAME)) {	
				mLoginInfo.setNickname(jObject.getString(NICK_NAME));
			}
			if (!jObject.isNull(SEX)) {	
				mLoginInfo.setSex(jObject.getInt(SEX));
			}
			if (!jObject.isNull(POINT)) {	
				mLoginInfo.setPoint(jObject.getInt(POINT));
			}
			if (!jObject.isNull(USERID)) {	
				mLoginInfo.setUserId(jObject.getInt(USERID));
			}
			if (!jObject.isNull(USERNAME)) {	
				mLoginInfo.setUsername(jObject.getString(USERNAME));
			}
			if (!jObject.isNull(USER_SESSIONID)) {	
				// The session id is written both to the returned LoginInfo and globally, replacing
				// any id stored earlier by this or RegisterParser.
				mLoginInfo.setSessionid(jObject.getString(USER_SESSIONID));
				BaseApplication.setUSER_SESSIONID(jObject.getString(USER_SESSIONID));
			}
		} catch (Exception e) {
		}
	}
	

	public LoginInfo getLoginInfo() {
		return mLoginInfo;
	}
}

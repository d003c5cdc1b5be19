/*
 * Parses a JSON reply into a ChangePhoneNumInfo once, during construction, for
 * getChangePhoneNumInfo to return.
 */
package cn.mivanix.android.parser;

import cn.mivanix.android.tool.ChangePhoneNumInfo;

import org.json.JSONObject;

public class ChangePhoneNumParser {

	private final String CALLBACK = "callBackValue";  // 状态码
	/**
	 * 定义接收的JSON数据文件
	 */
	private String json;
	
	/**
	 * 定义ChangePhoneNumInfo对象
	 */
	private ChangePhoneNumInfo mChangePhoneNumInfo;

	public ChangePhoneNumParser(String json) {
		this.json = json;
		mChangePhoneNumInfo = new ChangePhoneNumInfo();
		parseJSON();
	}

	private void parseJSON() {
		try {
			JSONObject jObject = new JSONObject(this.json);
			//判断返回的JSON数据中的key是否为空，不为空的话赋值给状态码
			if (!jObject.isNull(CALLBACK)) {	
				mChangePhoneNumInfo.setCallBackValue(jObject.getInt(CALLBACK));
			}
		} catch (Exception e) {
		}
	}
	

	public ChangePhoneNumInfo getChangePhoneNumInfo() {
		return mChangePhoneNumInfo;
	}
}

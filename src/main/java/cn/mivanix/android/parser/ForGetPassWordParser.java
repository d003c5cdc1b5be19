/*
 * Parses a JSON reply into a ForGetPassWordInfo once, during construction, for
 * getForGetPassWordInfo to return.
 */
package cn.mivanix.android.parser;

import cn.mivanix.android.tool.ForGetPassWordInfo;

import org.json.JSONObject;

public class ForGetPassWordParser {

	private final String CALLBACK = "callBackValue";  // 状态码
	/**
	 * 定义接收的JSON数据文件
	 */
	private String json;
	
	/**
	 * 定义ForGetPassWordInfo对象
	 */
	private ForGetPassWordInfo mForGetPassWordInfo;

	public ForGetPassWordParser(String json) {
		this.json = json;
		mForGetPassWordInfo = new ForGetPassWordInfo();
		parseJSON();
	}

	private void parseJSON() {
		try {
			JSONObject jObject = new JSONObject(this.json);
			//判断返回的JSON数据中的key是否为空，不为空的话赋值给状态码
			if (!jObject.isNull(CALLBACK)) {	
				mForGetPassWordInfo.setCallBackValue(jObject.getInt(CALLBACK));
			}
		} catch (Exception e) {
		}
	}
	

	public ForGetPassWordInfo getForGetPassWordInfo() {
		return mForGetPassWordInfo;
	}
}

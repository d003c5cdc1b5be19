/*
 * Parses a JSON reply into a SetPassWordInfo once, during construction; the reply's "code" is
 * stored as its callBackValue.
 */
package cn.mivanix.android.parser;

import cn.mivanix.android.tool.SetPassWordInfo;

import org.json.JSONObject;

public class SetPassWordParser {

	private final String CODE = "code";  // 状态码
	/**
	 * 定义接收的JSON数据文件
	 */
	private String json;
	
	/**
	 * 定义SetPassWordInfo对象
	 */
	private SetPassWordInfo mSetPassWordInfo;

	public SetPassWordParser(String json) {
		this.json = json;
		mSetPassWordInfo = new SetPassWordInfo();
		parseJSON();
	}

	private void parseJSON() {
		try {
			JSONObject jObject = new JSONObject(this.json);
			//判断返回的JSON数据中的key是否为空，不为空的话赋值给状态码
			if (!jObject.isNull(CODE)) {	
				mSetPassWordInfo.setCallBackValue(jObject.getInt(CODE));
			}
		} catch (Exception e) {
		}
	}
	

	public SetPassWordInfo getSetPassWordInfo() {
		return mSetPassWordInfo;
	}
}

/*
 * Parses a JSON reply into a VerifyCodeInfo once, during construction; the reply's "code" value is
 * stored as its callBackValue.
 */
package cn.mivanix.android.parser;

import cn.mivanix.android.tool.VerifyCodeInfo;

import org.json.JSONObject;

public class GetVerifyCodeParser {

	private final String CODE = "code";  // 验证码获取状态码
	/**
	 * 定义接收的JSON数据文件
	 */
	private String json;
	
	/**
	 * 定义VerifyCodeInfo对象
	 */
	private VerifyCodeInfo mVerifyCodeInfo;

	public GetVerifyCodeParser(String json) {
		this.json = json;
		mVerifyCodeInfo = new VerifyCodeInfo();
		parseJSON();
	}

	private void parseJSON() {
		try {
			JSONObject jObject = new JSONObject(this.json);
			//判断返回的JSON数据中的key是否为空，不为空的话赋值给状态码
			if (!jObject.isNull(CODE)) {	
				mVerifyCodeInfo.setCallBackValue(jObject.getInt(CODE));
			}
		} catch (Exception e) {
		}
	}
	

	public VerifyCodeInfo getVerifyCodeInfo() {
		return mVerifyCodeInfo;
	}
}

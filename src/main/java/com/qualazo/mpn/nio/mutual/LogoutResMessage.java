/*
 * Carries the "logoutRes" reply as JSON with a result code, an optional info text and extra string
 * params. The JSONObject constructor reads them by key, and toJsonString writes them back, adding
 * info only for a non-OK result.
 */
package com.qualazo.mpn.nio.mutual;

import com.qualazo.mpn.nio.constant.MpnConstant;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutResMessage extends MinaMessage implements Serializable {

	private Integer result;
	private String info;// 反馈错误信息备用

	public LogoutResMessage() {

	}

	/**
	 * Unknown keys are kept as string params. A JSONException from a value of the wrong type is
	 * printed and stops the loop.
	 */
	public LogoutResMessage(JSONObject source) {
		Iterator<String> sourceItor = source.keys();
		try {
			while (sourceItor.hasNext()) {
				String sourceKey = sourceItor.next();
				if (sourceKey.equals("timestamp")) {
					this.setTimestamp(source.getLong(sourceKey));
				} else if (sourceKey.equals("result")) {
					this.setResult(source.getInt(sourceKey));
				} else if (sourceKey.equals("info")) {
					this.setInfo(source.getString(sourceKey));
				} else {
					this.setParam(sourceKey, source.getString(sourceKey));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public Integer getResult() {
		return result;
	}

	public void setResult(Integer result) {
		this.result = result;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	@Override
	public String toJsonString() {
		JSONObject tmp = new JSONObject();

		jsonPut(tmp, "type", "logoutRes");
		jsonPut(tmp, "timestamp", timestamp);

		// A null result is left out by org.json's put, and the check below then drops info as
		// well.
		jsonPut(tmp, "result", result);
		// info goes out only with a set, non-zero result and a non-null value. Unlike the initRes
		// reply, an empty info is still sent.
		if (result != null && result.intValue() != MpnConstant.MessageResultOption.OK && info != null) {
			jsonPut(tmp, "info", info);
		}

		Set<String> keys = paramMap.keySet();
		for (String key : keys) {
			jsonPut(tmp, key, paramMap.get(key));
		}

		return tmp.toString();
	}

	@Override
	public String getType() {
		return "logoutRes";
	}

}

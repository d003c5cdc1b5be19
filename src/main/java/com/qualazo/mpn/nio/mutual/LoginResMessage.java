/*
 * Carries the "loginRes" reply as JSON: a result code with either a session token or a failure
 * reason, plus extra string params. The JSONObject constructor reads the keys into fields, and
 * toJsonString uses result to choose whether token or info is sent.
 */
package com.qualazo.mpn.nio.mutual;

import com.qualazo.mpn.nio.constant.MpnConstant;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResMessage extends MinaMessage implements Serializable {
	private Integer result;
	private String info;// 认证失败原因描述
	private String token;// MPN会话令牌

	public LoginResMessage() {

	}

	/**
	 * Both token and info are stored whenever the source has them, whatever the result; only
	 * toJsonString chooses between them. A JSONException is printed and ends the loop.
	 */
	public LoginResMessage(JSONObject source) {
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
				} else if (sourceKey.equals("token")) {
					this.setToken(source.getString(sourceKey));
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

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	@Override
	public String toJsonString() {
		JSONObject tmp = new JSONObject();

		jsonPut(tmp, "type", "loginRes");
		jsonPut(tmp, "timestamp", timestamp);

		jsonPut(tmp, "result", result);
		// A result of 0 sends only token, and any other result (or none) sends only info. Either
		// one is skipped when null or empty.
		if (result != null && result.intValue() == MpnConstant.MessageResultOption.OK) {
			if (token != null && !token.equals("")) {
				jsonPut(tmp, "token", token);
			}
		} else {
			if (info != null && !info.equals("")) {
				jsonPut(tmp, "info", info);
			}
		}
		// Params are written after token or info, so a param named "token" or "info" is still sent
		// when the branch above left that key out.
		Set<String> keys = paramMap.keySet();
		for (String key : keys) {
			jsonPut(tmp, key, paramMap.get(key));
		}

		return tmp.toString();
	}

	@Override
	public String getType() {
		return "loginRes";
	}

}

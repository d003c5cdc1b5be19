/*
 * Carries the "initRes" reply to an init request as JSON with a result code, an optional info text
 * and any extra string params. The JSONObject constructor parses these, and toJsonString writes
 * them back.
 */
package com.qualazo.mpn.nio.mutual;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class InitResMessage extends MinaMessage implements Serializable {
	private Integer result;
	private String info;

	public InitResMessage() {

	}

	/**
	 * Keys map by name onto timestamp, result and info, and other keys become params. A
	 * JSONException stops the loop after printing.
	 */
	public InitResMessage(JSONObject source) {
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

		jsonPut(tmp, "type", "initRes");
		jsonPut(tmp, "timestamp", timestamp);

		jsonPut(tmp, "result", result);
		// Unlike the other replies, info here does not depend on result: it is sent for any
		// result, including none, as long as it is non-null and non-empty.
		if (info != null && !info.equals("")) {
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
		return "initRes";
	}
}

/*
 * Carries an "internal" message as JSON with an error level and text plus extra string params. The
 * JSONObject constructor reads lev and info by key, and toJsonString writes them back.
 */
package com.qualazo.mpn.nio.mutual;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class InternalMessage extends MinaMessage implements Serializable {

	private Integer lev;// 错误级别
	private String info;// 附加报错信息

	public InternalMessage() {

	}

	/**
	 * Unknown keys are kept as string params. A value of the wrong type throws JSONException,
	 * which is printed and ends parsing.
	 */
	public InternalMessage(JSONObject source) {
		Iterator<String> sourceItor = source.keys();
		try {
			while (sourceItor.hasNext()) {
				String sourceKey = sourceItor.next();
				if (sourceKey.equals("timestamp")) {
					this.setTimestamp(source.getLong(sourceKey));
				} else if (sourceKey.equals("lev")) {
					this.setLev(source.getInt(sourceKey));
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

	public Integer getLev() {
		return lev;
	}

	public void setLev(Integer lev) {
		this.lev = lev;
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

		jsonPut(tmp, "type", "internal");
		jsonPut(tmp, "timestamp", timestamp);

		// lev and info are always put; org.json's put drops a null one, so the output then lacks
		// that key.
		jsonPut(tmp, "lev", lev);
		jsonPut(tmp, "info", info);

		Set<String> keys = paramMap.keySet();
		for (String key : keys) {
			jsonPut(tmp, key, paramMap.get(key));
		}

		return tmp.toString();
	}

	@Override
	public String getType() {
		return "internal";
	}

}

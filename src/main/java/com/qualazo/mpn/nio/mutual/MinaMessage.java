/*
 * Base of the JSON messages: holds the timestamp and a map of extra string params that each
 * subclass fills when parsing and appends when serializing.
 */
package com.qualazo.mpn.nio.mutual;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MinaMessage {
	protected HashMap<String, String> paramMap = new HashMap<String, String>();
	protected long timestamp;

	public MinaMessage() {
		// The parsing constructors in the subclasses replace this time only when the source has a
		// "timestamp" key.
		this.timestamp = System.currentTimeMillis();
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public Object getParamValue(String key) {
		return this.paramMap.get(key);
	}

	public void setParam(String key, String value) {
		this.paramMap.put(key, value);
	}

	public void removeParam(String key) {
		this.paramMap.remove(key);
	}

	/**
	 * Returns the live map, so changes made through it appear in later toJsonString output.
	 */
	public HashMap<String, String> getParamMap() {
		return this.paramMap;
	}

	public abstract String toJsonString();

	public abstract String getType();

	protected static void jsonPut(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			// Rethrowing unchecked lets toJsonString skip a throws clause, and a failed put
			// reaches the caller instead of being printed as in the parsing constructors.
			throw new RuntimeException(e);
		}

	}
}

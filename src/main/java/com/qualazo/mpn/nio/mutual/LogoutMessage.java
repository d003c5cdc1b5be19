/*
 * Carries a "logout" request as JSON holding only a timestamp and free string params, parsed from
 * a JSONObject and written back by toJsonString.
 */
package com.qualazo.mpn.nio.mutual;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutMessage extends MinaMessage implements Serializable {

	public LogoutMessage() {

	}

	/**
	 * Only "timestamp" is typed; every other key goes into the param map as a string.
	 */
	public LogoutMessage(JSONObject source) {
		Iterator<String> sourceItor = source.keys();
		try {
			while (sourceItor.hasNext()) {
				String sourceKey = sourceItor.next();
				if (sourceKey.equals("timestamp")) {
					this.setTimestamp(source.getLong(sourceKey));
				} else {
					this.setParam(sourceKey, source.getString(sourceKey));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toJsonString() {
		JSONObject tmp = new JSONObject();

		jsonPut(tmp, "type", "logout");
		jsonPut(tmp, "timestamp", timestamp);

		// Each param becomes a top-level key beside type and timestamp.
		Set<String> keys = paramMap.keySet();
		for (String key : keys) {
			jsonPut(tmp, key, paramMap.get(key));
		}

		return tmp.toString();
	}

	@Override
	public String getType() {
		return "logout";
	}

}

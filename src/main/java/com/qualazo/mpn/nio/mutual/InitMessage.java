/*
 * Carries an "init" request as JSON, holding did, hash, platform and an optional apnsToken plus
 * free string params. The JSONObject constructor maps keys onto these fields, and toJsonString
 * writes them back under the same names.
 */
package com.qualazo.mpn.nio.mutual;

import com.qualazo.mpn.nio.constant.MpnConstant;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class InitMessage extends MinaMessage implements Serializable {
	private String did;
	private String hash;
	/**
	 * Defaults to MpnConstant.Platform.ANDROID, so a message built without a platform, or parsed
	 * from JSON with no "platform" key, still reports and sends that value.
	 */
	private Integer platform = MpnConstant.Platform.ANDROID;
	private String apnsToken;

	public InitMessage() {

	}

	/**
	 * A JSONException from a value of the wrong type is printed and ends the loop, so fields for
	 * keys not yet reached stay at their defaults.
	 */
	public InitMessage(JSONObject source) {
		Iterator<String> sourceItor = source.keys();
		try {
			while (sourceItor.hasNext()) {
				String sourceKey = sourceItor.next();
				if (sourceKey.equals("timestamp")) {
					this.setTimestamp(source.getLong(sourceKey));
				} else if (sourceKey.equals("did")) {
					this.setDid(source.getString(sourceKey));
				} else if (sourceKey.equals("hash")) {
					this.setHash(source.getString(sourceKey));
				} else if (sourceKey.equals("platform")) {
					this.setPlatform(source.getInt(sourceKey));
				} else if (sourceKey.equals("apnsToken")) {
					this.setApnsToken(source.getString(sourceKey));
				} else {
					this.setParam(sourceKey, source.getString(sourceKey));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public Integer getPlatform() {
		return platform;
	}

	public void setPlatform(Integer platform) {
		this.platform = platform;
	}

	public String getApnsToken() {
		return apnsToken;
	}

	public void setApnsToken(String apnsToken) {
		this.apnsToken = apnsToken;
	}

	@Override
	public String toJsonString() {
		JSONObject tmp = new JSONObject();

		jsonPut(tmp, "type", "init");
		jsonPut(tmp, "timestamp", timestamp);

		// did and hash are put without checks, and org.json's put leaves out a null one. platform
		// is absent only if it was explicitly set to null.
		jsonPut(tmp, "did", did);
		jsonPut(tmp, "hash", hash);
		jsonPut(tmp, "platform", platform);
		if (apnsToken != null) {
			jsonPut(tmp, "apnsToken", apnsToken);
		}

		Set<String> keys = paramMap.keySet();
		for (String key : keys) {
			jsonPut(tmp, key, paramMap.get(key));
		}

		return tmp.toString();
	}

	@Override
	public String getType() {
		return "init";
	}

}

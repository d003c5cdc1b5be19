/*
 * Carries the "dnRes" reply to a notice as JSON. The JSONObject constructor fills msgId, result
 * and info from their keys and keeps any other key as a string param, and toJsonString writes them
 * back, adding info only for a non-OK result.
 */
package com.qualazo.mpn.nio.mutual;

import com.qualazo.mpn.nio.constant.MpnConstant;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DeliverNoticeResMessage extends MinaMessage implements Serializable {

	private Long msgId;
	private Integer result;
	private String info;

	public DeliverNoticeResMessage() {

	}

	/**
	 * A value of the wrong type throws JSONException, which is printed and stops the loop, leaving
	 * later keys unread and their fields null.
	 */
	public DeliverNoticeResMessage(JSONObject source) {
		Iterator<String> sourceItor = source.keys();
		try {
			while (sourceItor.hasNext()) {
				String sourceKey = sourceItor.next();
				if (sourceKey.equals("timestamp")) {
					this.setTimestamp(source.getLong(sourceKey));
				} else if (sourceKey.equals("msgId")) {
					this.setMsgId(source.getLong(sourceKey));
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

	public Long getMsgId() {
		return msgId;
	}

	public void setMsgId(Long msgId) {
		this.msgId = msgId;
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
		jsonPut(tmp, "type", "dnRes");
		jsonPut(tmp, "timestamp", timestamp);
		// msgId and result are put unconditionally; org.json's put drops a null value, so an unset
		// one is omitted rather than written as null.
		jsonPut(tmp, "msgId", msgId);
		jsonPut(tmp, "result", result);
		// info is written only when result is set and not 0.
		if (result != null && !result.equals(MpnConstant.MessageResultOption.OK)) {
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
		return "dnRes";
	}

}

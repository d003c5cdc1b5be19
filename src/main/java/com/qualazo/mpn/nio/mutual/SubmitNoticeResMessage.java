/*
 * Carries the "snRes" reply to a notice submission, with an optional message id, a result code and
 * an info text. The JSONObject constructor routes timestamp, msgId, result and info to their
 * setters and other keys to setParam as strings. toJsonString rebuilds the JSON with the "snRes"
 * type tag that getType also returns, appending the stored params last.
 */
package com.qualazo.mpn.nio.mutual;

import com.qualazo.mpn.nio.constant.MpnConstant;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitNoticeResMessage extends MinaMessage implements Serializable{
	private Long msgId;
	private Integer result;
	private String info;

	public SubmitNoticeResMessage(){
		
	}
	
	/**
	 * Parsing stops at the first JSONException, whose trace is printed. Fields set before it stay,
	 * and later keys are ignored.
	 */
	public SubmitNoticeResMessage(JSONObject obj){
		Iterator<String> keys = obj.keys();
		try{
			while(keys.hasNext()){
				String item = keys.next();
				if(item.equals("timestamp"))
					this.setTimestamp(obj.getLong(item));
				else
				if(item.equals("msgId"))
					this.setMsgId(obj.getLong(item));
				else
				if(item.equals("result"))
					this.setResult(obj.getInt(item));
				else
				if(item.equals("info"))
					this.setInfo(obj.getString(item));
				else
					this.setParam(item, obj.getString(item));
			}
		}catch(JSONException e){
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
		JSONObject jsonObj = new JSONObject();
		jsonPut(jsonObj, "type", "snRes");
		jsonPut(jsonObj, "timestamp", timestamp);
		// msgId is optional and left out when null.
		if(msgId != null)
			jsonPut(jsonObj, "msgId", msgId);
		// result is handed to jsonPut even when null, while msgId above is skipped in that case.
		jsonPut(jsonObj, "result", result);
		// info goes out only with a set, nonzero result.
		if(result != null && !result.equals(MpnConstant.MessageResultOption.OK))
			jsonPut(jsonObj, "info", info);
		
		Iterator<String> iter = paramMap.keySet().iterator();
		while(iter.hasNext()){
			String key = iter.next();
			jsonPut(jsonObj, key, paramMap.get(key));
		}
		return jsonObj.toString();
	}

	@Override
	public String getType() {
		return "snRes";
	}

}

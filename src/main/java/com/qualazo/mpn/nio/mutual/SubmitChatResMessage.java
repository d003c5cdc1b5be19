/*
 * Carries the "scRes" reply to a chat submission, holding a message id, a result code and an info
 * text. The JSONObject constructor maps timestamp, msgId, result and info to their setters and
 * passes any other key to setParam as a string. toJsonString writes these back along with the
 * stored params, and getType returns the same "scRes" tag.
 */
package com.qualazo.mpn.nio.mutual;

import com.qualazo.mpn.nio.constant.MpnConstant;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitChatResMessage extends MinaMessage implements Serializable{
	private Long msgId;
	private Integer result;
	private String info;
	
	public SubmitChatResMessage(){
		
	}
	
	/**
	 * If a getter throws JSONException, the trace is printed and the remaining keys are left
	 * unread.
	 */
	public SubmitChatResMessage(JSONObject obj){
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
		jsonPut(jsonObj, "type", "scRes");
		jsonPut(jsonObj, "timestamp", timestamp);
		// msgId and result go to jsonPut with no null check, unlike the notice and upload replies,
		// which skip null fields.
		jsonPut(jsonObj, "msgId", msgId);
		jsonPut(jsonObj, "result", result);
		// info is sent only for a set, nonzero result, so result 0 or none omits it.
		if(result != null && !result.equals(MpnConstant.MessageResultOption.OK))
			jsonPut(jsonObj, "info", info);
		
		// Inherited params are appended after the typed fields.
		Iterator<String> iter = paramMap.keySet().iterator();
		while(iter.hasNext()){
			String key = iter.next();
			jsonPut(jsonObj, key, paramMap.get(key));
		}
		return jsonObj.toString();
	}

	@Override
	public String getType() {
		return "scRes";
	}

}

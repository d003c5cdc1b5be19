/*
 * Carries the "upRes" reply to an upload: an sn, the file URL, a result code with its info, and
 * the media format with an optional thumbnail. The JSONObject constructor maps each known key to
 * its setter and sends the rest to setParam as strings. toJsonString writes back only the fields
 * that are set, with thumb gated on format and info gated on result, then the stored params.
 * getType returns "upRes", matching the type key.
 */
package com.qualazo.mpn.nio.mutual;

import com.qualazo.mpn.nio.constant.MpnConstant;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadResMessage extends MinaMessage implements Serializable{
	private Long sn;
	private String fileUrl;
	private Integer result;
	private String info;
	private Integer format;
	private String thumb;
	
	public UploadResMessage(){
	
	}
	
	/**
	 * A JSONException stops the loop after printing its trace, leaving keys not yet reached unset.
	 */
	public UploadResMessage(JSONObject obj){
		Iterator<String> keys = obj.keys();
		try{
			while(keys.hasNext()){
				String item = keys.next();
				if(item.equals("sn"))
					this.setSn(obj.getLong(item));
				else
				if(item.equals("timestamp"))
					this.setTimestamp(obj.getLong(item));
				else
				if(item.equals("fileUrl"))
					this.setFileUrl(obj.getString(item));
				else
				if(item.equals("result"))
					this.setResult(obj.getInt(item));
				else
				if(item.equals("info"))
					this.setInfo(obj.getString(item));
				else
				if(item.equals("format"))
					this.setFormat(obj.getInt(item));
				else
				if(item.equals("thumb"))
					this.setThumb(obj.getString(item));
				else
					this.setParam(item, obj.getString(item));
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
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

	public Integer getFormat() {
		return format;
	}

	public void setFormat(Integer format) {
		this.format = format;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public Long getSn() {
		return sn;
	}

	public void setSn(Long sn) {
		this.sn = sn;
	}

	@Override
	public String toJsonString() {
		JSONObject jsonObj = new JSONObject();
		jsonPut(jsonObj, "type", "upRes");
		jsonPut(jsonObj, "timestamp", timestamp);
		// Each optional field is checked for null before it is written. For example, a reply with
		// only result set to OK carries type, timestamp, result and any params.
		if(sn != null)
			jsonPut(jsonObj, "sn", sn);
		if(fileUrl != null)
			jsonPut(jsonObj, "fileUrl", fileUrl);
		if(format != null)
			jsonPut(jsonObj, "format", format);
		// format 1 carries a thumbnail
		if(format != null && format.intValue() == MpnConstant.FormatOption.IMAGE)
			jsonPut(jsonObj, "thumb", thumb);
		if(result != null)
			jsonPut(jsonObj, "result", result);
		// Info goes out only with a set result other than OK, so an OK result omits it even when
		// info holds text.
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
		return "upRes";
	}

}

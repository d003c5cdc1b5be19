/*
 * Carries a chat submission of type "sc" between JSON and typed fields. The JSONObject constructor
 * walks the incoming keys, fills each matching field through its setter and hands every other key
 * to the inherited setParam as a string. toJsonString goes the other way: it writes the fields,
 * then the format-dependent media fields, then the stored params. getType returns the same "sc"
 * tag that toJsonString writes under "type", so the two must stay in step.
 */
package com.qualazo.mpn.nio.mutual;

import com.qualazo.mpn.nio.constant.MpnConstant;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitChatMessage extends MinaMessage implements Serializable{
	private Long sn;
	private Integer us;
	private Integer ctype;
	private String rid;
	private String info;
	private Integer format;
	private String thumb;
	private String fileUrl;
	
	public SubmitChatMessage(){
		
	}
	
	/**
	 * A JSONException from any getter ends the loop after its trace is printed. Keys not yet
	 * reached are then skipped, and the object keeps only the fields set before the failure. The
	 * constructor itself never throws.
	 */
	public SubmitChatMessage(JSONObject obj){
		Iterator<String> keys = obj.keys();
		try{
			while(keys.hasNext()){
				String item = keys.next();
				if(item.equals("timestamp"))
					this.setTimestamp(obj.getLong(item));
				else
				if(item.equals("sn"))
					this.setSn(obj.getLong(item));
				else
				if(item.equals("us"))
					this.setUs(obj.getInt(item));
				else
				if(item.equals("ctype"))
					this.setCtype(obj.getInt(item));
				else
				if(item.equals("rid"))
					this.setRid(obj.getString(item));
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
				if(item.equals("fileUrl"))
					this.setFileUrl(obj.getString(item));
				else
					this.setParam(item, obj.getString(item));
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	public Long getSn() {
		return sn;
	}

	public void setSn(Long sn) {
		this.sn = sn;
	}

	public Integer getUs() {
		return us;
	}

	public void setUs(Integer us) {
		this.us = us;
	}

	public Integer getCtype() {
		return ctype;
	}

	public void setCtype(int ctype) {
		this.ctype = ctype;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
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

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	/**
	 * Builds a new JSONObject on each call and returns its text form.
	 */
	@Override
	public String toJsonString() {
		JSONObject jsonObj = new JSONObject();
		jsonPut(jsonObj, "type", "sc");
		jsonPut(jsonObj, "timestamp", timestamp);
		jsonPut(jsonObj, "sn", sn);
		jsonPut(jsonObj, "us", us);
		jsonPut(jsonObj, "ctype", ctype);
		jsonPut(jsonObj, "rid", rid);
		jsonPut(jsonObj, "info", info);
		jsonPut(jsonObj, "format", format);

		// format 0 is plain text, 1 carries a thumbnail
		if(format != null && format.intValue() != MpnConstant.FormatOption.TEXT){
			// Only a set, non-TEXT format gets here. IMAGE adds both thumb and fileUrl, and any
			// other such format adds fileUrl alone. A null or TEXT format sends neither field.
			if(format.intValue() == MpnConstant.FormatOption.IMAGE){
				jsonPut(jsonObj, "thumb", thumb);
			}
			jsonPut(jsonObj, "fileUrl", fileUrl);
		}
		
		// Extra params from the inherited paramMap are written after the typed fields, in the
		// map's iteration order.
		Iterator<String> iter = paramMap.keySet().iterator();
		while(iter.hasNext()){
			String key = iter.next();
			jsonPut(jsonObj, key, paramMap.get(key));
		}
		return jsonObj.toString();
	}

	@Override
	public String getType() {
		return "sc";
	}

}

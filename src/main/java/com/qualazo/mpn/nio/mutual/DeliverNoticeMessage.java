/*
 * Carries one "dn" notice as a flat JSON object. The JSONObject constructor copies known keys into
 * typed fields and every other key into the inherited param map, and toJsonString reverses that,
 * writing the fixed fields first and the param entries last. Field names match JSON keys except
 * submitTimestamp, which travels as "st".
 */
package com.qualazo.mpn.nio.mutual;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DeliverNoticeMessage extends MinaMessage implements Serializable {

	private Long msgId;
	private Integer mode;
	private Long submitTimestamp;
	private String orid;
	private String sid;
	private Integer us;
	private String sname;
	private String cid;
	private String title;
	private String info;
	private String url;// 跳转地址
	private String imgUrl;// 图片链接地址
	private String ordate;

	public DeliverNoticeMessage() {

	}

	/**
	 * Keys are handled in whatever order the iterator gives them. A value that cannot be read as
	 * the type asked for, such as a non-numeric "msgId", throws JSONException. The exception is
	 * printed and ends the loop, so keys already read keep their values and the rest are never
	 * applied. A key absent from source leaves its field null, and timestamp keeps the
	 * construction time set by MinaMessage.
	 */
	public DeliverNoticeMessage(JSONObject source) {
		Iterator<String> sourceItor = source.keys();
		try {
			while (sourceItor.hasNext()) {
				String sourceKey = sourceItor.next();
				if (sourceKey.equals("timestamp")) {
					this.setTimestamp(source.getLong(sourceKey));
				} else if (sourceKey.equals("mode")) {
					this.setMode(source.getInt(sourceKey));
				} else if (sourceKey.equals("st")) {
					this.setSubmitTimestamp(source.getLong(sourceKey));
				} else if (sourceKey.equals("msgId")) {
					this.setMsgId(source.getLong(sourceKey));
				} else if (sourceKey.equals("orid")) {
					this.setOrid(source.getString(sourceKey));
				} else if (sourceKey.equals("ordate")) {
					this.setOrdate(source.getString(sourceKey));
				} else if (sourceKey.equals("sid")) {
					this.setSid(source.getString(sourceKey));
				} else if (sourceKey.equals("us")) {
					this.setUs(source.getInt(sourceKey));
				} else if (sourceKey.equals("sname")) {
					this.setSname(source.getString(sourceKey));
				} else if (sourceKey.equals("cid")) {
					this.setCid(source.getString(sourceKey));
				} else if (sourceKey.equals("title")) {
					this.setTitle(source.getString(sourceKey));
				} else if (sourceKey.equals("info")) {
					this.setInfo(source.getString(sourceKey));
				} else if (sourceKey.equals("url")) {
					this.setUrl(source.getString(sourceKey));
				} else if (sourceKey.equals("imgUrl")) {
					this.setImgUrl(source.getString(sourceKey));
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

	public Integer getMode() {
		return mode;
	}

	public void setMode(Integer mode) {
		this.mode = mode;
	}

	public Long getSubmitTimestamp() {
		return submitTimestamp;
	}

	public void setSubmitTimestamp(Long submitTimestamp) {
		this.submitTimestamp = submitTimestamp;
	}

	public String getOrid() {
		return orid;
	}

	public void setOrid(String orid) {
		this.orid = orid;
	}

	public String getSid() {
		return sid;
	}

	public void setOrdate(String ordate){
		this.ordate = ordate;
	}
	
	public String getOrdate() {
		return ordate;
	}
	
	public void setSid(String sid) {
		this.sid = sid;
	}

	public Integer getUs() {
		return us;
	}

	public void setUs(Integer us) {
		this.us = us;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	@Override
	public String toJsonString() {
		JSONObject tmp = new JSONObject();
		jsonPut(tmp, "type", "dn");
		jsonPut(tmp, "timestamp", timestamp);
		// st, msgId and mode are put without a null check; org.json's put removes a key whose
		// value is null, so an unset one is left out, the same result the explicit checks below
		// reach.
		jsonPut(tmp, "st", submitTimestamp);
		jsonPut(tmp, "msgId", msgId);
		jsonPut(tmp, "mode", mode);
		if (orid != null) {
			jsonPut(tmp, "orid", orid);
		}
		if (ordate != null) {
			jsonPut(tmp, "ordate", ordate);
		}
		if (sid != null) {
			jsonPut(tmp, "sid", sid);
		}
		if (us != null) {
			jsonPut(tmp, "us", us);
		}
		if (sname != null) {
			jsonPut(tmp, "sname", sname);
		}
		if (cid != null) {
			jsonPut(tmp, "cid", cid);
		}
		if (title != null) {
			jsonPut(tmp, "title", title);
		}
		if (info != null) {
			jsonPut(tmp, "info", info);
		}
		if (url != null) {
			jsonPut(tmp, "url", url);
		}
		if (imgUrl != null) {
			jsonPut(tmp, "imgUrl", imgUrl);
		}

		// Params go in after the fixed fields, so a param with the same key as a fixed field, such
		// as a "type" kept from a parsed message, replaces the value put above.
		Set<String> keys = paramMap.keySet();
		for (String key : keys) {
			jsonPut(tmp, key, paramMap.get(key));
		}

		return tmp.toString();
	}

	@Override
	public String getType() {
		return "dn";
	}

}

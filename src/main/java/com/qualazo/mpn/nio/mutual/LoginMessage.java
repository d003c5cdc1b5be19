/*
 * Carries a "login" request as JSON: uid, us, pwd, comma-separated oids and gids, a display name
 * and an optional head URL, plus extra string params. The JSONObject constructor maps each key
 * onto its field, and toJsonString writes the same key names back.
 */
package com.qualazo.mpn.nio.mutual;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginMessage extends MinaMessage implements Serializable {

	private String uid;// 用户id
	private Integer us;// 用户来源
	private String pwd;// 解密后，SSO下为用户名，其他为密码
	private String oids;// 机构ID，","分割
	private String gids;// 群ID，","分割
	private String sname;// 用于显示在聊天消息中的用户友好名称
	private String head;// 头像URL

	public LoginMessage() {

	}

	/**
	 * Each key is matched by name in any order, so a missing key leaves its field null. If a value
	 * has the wrong type, for example a non-numeric "us", the JSONException is printed and the
	 * loop stops, leaving the remaining keys unread.
	 */
	public LoginMessage(JSONObject source) {
		Iterator<String> sourceItor = source.keys();
		try {
			while (sourceItor.hasNext()) {
				String sourceKey = sourceItor.next();
				if (sourceKey.equals("timestamp")) {
					this.setTimestamp(source.getLong(sourceKey));
				} else if (sourceKey.equals("uid")) {
					this.setUid(source.getString(sourceKey));
				} else if (sourceKey.equals("us")) {
					this.setUs(source.getInt(sourceKey));
				} else if (sourceKey.equals("pwd")) {
					this.setPwd(source.getString(sourceKey));
				} else if (sourceKey.equals("sname")) {
					this.setSname(source.getString(sourceKey));
				} else if (sourceKey.equals("head")) {
					this.setHead(source.getString(sourceKey));
				} else if (sourceKey.equals("oids")) {
					this.setOids(source.getString(sourceKey));
				} else if (sourceKey.equals("gids")) {
					this.setGids(source.getString(sourceKey));
				} else {
					this.setParam(sourceKey, source.getString(sourceKey));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public Integer getUs() {
		return us;
	}

	public void setUs(Integer us) {
		this.us = us;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getGids() {
		return gids;
	}

	public void setGids(String gids) {
		this.gids = gids;
	}

	public String getOids() {
		return oids;
	}

	public void setOids(String oids) {
		this.oids = oids;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	@Override
	public String toJsonString() {
		JSONObject tmp = new JSONObject();

		jsonPut(tmp, "type", "login");
		jsonPut(tmp, "timestamp", timestamp);

		// Every field but head is put unconditionally. org.json's put omits a key whose value is
		// null, so the explicit check on head gives the same result as the calls above it.
		jsonPut(tmp, "uid", uid);
		jsonPut(tmp, "us", us);
		jsonPut(tmp, "pwd", pwd);
		jsonPut(tmp, "oids", oids);
		jsonPut(tmp, "gids", gids);
		jsonPut(tmp, "sname", sname);
		if (head != null) {
			jsonPut(tmp, "head", head);
		}

		Set<String> keys = paramMap.keySet();
		for (String key : keys) {
			jsonPut(tmp, key, paramMap.get(key));
		}

		return tmp.toString();
	}

	@Override
	public String getType() {
		return "login";
	}

}

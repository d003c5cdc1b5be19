/*
 * Chat message model decoded from and encoded to JSON. The JSON constructor walks every key,
 * copies each known key into its typed field and puts any other key, as a string, into the
 * inherited extra parameters. toJsonString writes the type, the typed fields and then those extra
 * parameters, leaving out head when null and choosing URL keys by format. Getters and setters give
 * plain field access with no checks.
 */
package com.qualazo.mpn.nio.mutual;

import com.qualazo.mpn.nio.constant.MpnConstant;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/*
 mpn推送聊天消息
 */
public class DeliverChatMessage extends MinaMessage implements Serializable {
    /*
     * 消息ID(mpn)
     * */
    private Long msgId;
    /*
     * 消息发送时间(客户端提交时间)
     * */
    private Long submitTimestamp;
    /*
     * 发送者ID
     * */
    private String sid;
    /*
     * 发送者昵称
     * */
    private String sname;
    /*
     * 发送者头像URL
     * */
    private String head;
    /*
     * 发送者类型
     * */
    private Integer us;
    /*
     * 聊天类型 0 私聊 1 群聊
     * */
    private Integer ctype;
    /*
     * 群ID
     * */
    private String gid;
    /*
     * 聊天信息内容
     * */
    private String info;
    /*
     * 内容类型 0：文本，1：图片(同时有缩略地址和地址) ，2：语音，3：视频,4:文件
     * */
    private Integer format;
    /*
     * 图片缩略图URL
     * */
    private String thumb;
    /*
     * 文件URL
     * */
    private String fileUrl;

    /**
     * The empty constructor leaves every field null for the sender to fill through setters.
     */
    public DeliverChatMessage() {
    }

    public DeliverChatMessage(JSONObject jsonObj) {
        Iterator<String> keys = jsonObj.keys();
        try {
            while (keys.hasNext()) {
                String name = keys.next();
                if (name.equals(MpnConstant.MessageParamName.TIMESTAMP)) {
                    setTimestamp(jsonObj.getLong(name));
                } else if (name.equals(MpnConstant.MessageParamName.SUBMIT_TIMESTAMP)) {
                    // The submit time is carried under the short key st, separate from the
                    // inherited timestamp key.
                    setSubmitTimestamp(jsonObj.getLong(name));
                } else if (name.equals(MpnConstant.MessageParamName.MESSAGE_ID)) {
                    setMsgId(jsonObj.getLong(name));
                } else if (name.equals(MpnConstant.MessageParamName.SENDER_ID)) {
                    setSid(jsonObj.getString(name));
                } else if (name.equals(MpnConstant.MessageParamName.HEAD_PIC)) {
                    setHead(jsonObj.getString(name));
                } else if (name.equals(MpnConstant.MessageParamName.SENDER_NAME)) {
                    setSname(jsonObj.getString(name));
                } else if (name.equals(MpnConstant.MessageParamName.USER_STYLE)) {
                    setUs(jsonObj.getInt(name));
                } else if (name.equals(MpnConstant.MessageParamName.CHAT_TYPE)) {
                    setCtype(jsonObj.getInt(name));
                } else if (name.equals(MpnConstant.MessageParamName.GROUP_ID)) {
                    setGid(jsonObj.getString(name));
                } else if (name.equals(MpnConstant.MessageParamName.INFO)) {
                    setInfo(jsonObj.getString(name));
                } else if (name.equals(MpnConstant.MessageParamName.FORMAT)) {
                    setFormat(jsonObj.getInt(name));
                } else if (name.equals(MpnConstant.MessageParamName.THUMB)) {
                    setThumb(jsonObj.getString(name));
                } else if (name.equals(MpnConstant.MessageParamName.FILE_URL)) {
                    setFileUrl(jsonObj.getString(name));
                } else {
                    // Keys without a field, including the type key itself, are kept as extra
                    // parameters; for example type dc ends up in the params and is later written
                    // back among them.
                    setParam(name, jsonObj.getString(name));
                }
            }
        } catch (JSONException e) {
            // The catch sits outside the loop, so the first key that fails to convert stops the
            // reading and later keys stay unset; the error is printed, not rethrown.
            e.printStackTrace();
        }
    }

    public Long getMsgId() {
        return msgId;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public Long getSubmitTimestamp() {
        return submitTimestamp;
    }

    public void setSubmitTimestamp(Long submitTimestamp) {
        this.submitTimestamp = submitTimestamp;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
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

    /**
     * Takes a primitive int while the field and getter use Integer, so passing a null Integer here
     * throws on unboxing.
     */
    public void setCtype(int ctype) {
        this.ctype = ctype;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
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

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    @Override
    public String toJsonString() {
        JSONObject json = new JSONObject();
        jsonPut(json, MpnConstant.MessageParamName.TYPE, MpnConstant.MessageType.DELIVER_CHAT);
        jsonPut(json, MpnConstant.MessageParamName.TIMESTAMP, timestamp);
        jsonPut(json, MpnConstant.MessageParamName.SUBMIT_TIMESTAMP, submitTimestamp);
        jsonPut(json, MpnConstant.MessageParamName.MESSAGE_ID, msgId);
        jsonPut(json, MpnConstant.MessageParamName.SENDER_ID, sid);
        jsonPut(json, MpnConstant.MessageParamName.SENDER_NAME, sname);

        // head is the one sender field skipped when null.
        if (head != null) {
            jsonPut(json, MpnConstant.MessageParamName.HEAD_PIC, head);
        }

        jsonPut(json, MpnConstant.MessageParamName.USER_STYLE, us);
        jsonPut(json, MpnConstant.MessageParamName.CHAT_TYPE, ctype);
        jsonPut(json, MpnConstant.MessageParamName.GROUP_ID, gid);
        jsonPut(json, MpnConstant.MessageParamName.INFO, info);
        jsonPut(json, MpnConstant.MessageParamName.FORMAT, format);

        // Example: format 1 (IMAGE) writes thumb and fileUrl, format 2 writes only fileUrl, and
        // format 0 or null writes neither.
        if (format != null && format.intValue() != MpnConstant.FormatOption.TEXT) {
            if (format.intValue() == MpnConstant.FormatOption.IMAGE) {
                jsonPut(json, MpnConstant.MessageParamName.THUMB, thumb);
            }
            jsonPut(json, MpnConstant.MessageParamName.FILE_URL, fileUrl);
        }

        // Extra parameters go in last, after all named keys.
        Set<String> keys = paramMap.keySet();
        for (String name : keys) {
            jsonPut(json, name, paramMap.get(name));
        }
        return json.toString();
    }

    @Override
    public String getType() {
        return MpnConstant.MessageType.DELIVER_CHAT;
    }
}

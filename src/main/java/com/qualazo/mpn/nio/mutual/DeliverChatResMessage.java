/*
 * Reply model for a delivered chat message, keyed by msgId with a numeric result and an info text.
 * Reading copies the known keys into fields and keeps any other key as a string extra parameter.
 * Writing emits type, timestamp, msgId and result, adds info only for a non-OK result, and appends
 * the extra parameters.
 */
package com.qualazo.mpn.nio.mutual;

import com.qualazo.mpn.nio.constant.MpnConstant;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/*
mpn推送聊天应答消息
 */
public class DeliverChatResMessage extends MinaMessage implements Serializable {
    /*
    * 消息ID
    * */
    private Long msgId;

    private Integer result;

    private String info;

    public DeliverChatResMessage() {
    }

    public DeliverChatResMessage(JSONObject jsonObj) {
        Iterator<String> keys = jsonObj.keys();
        try {
            while (keys.hasNext()) {
                String name = keys.next();
                if (name.equals(MpnConstant.MessageParamName.TIMESTAMP)) {
                    setTimestamp(jsonObj.getLong(name));
                } else if (name.equals(MpnConstant.MessageParamName.MESSAGE_ID)) {
                    setMsgId(jsonObj.getLong(name));
                } else if (name.equals(MpnConstant.MessageParamName.RESULT)) {
                    setResult(jsonObj.getInt(name));
                } else if (name.equals(MpnConstant.MessageParamName.INFO)) {
                    setInfo(jsonObj.getString(name));
                } else {
                    // The type key is among those unmatched here, so decoding stores it as an
                    // extra parameter.
                    setParam(name, jsonObj.getString(name));
                }
            }
        } catch (JSONException e) {
            // A conversion error stops the loop since the try wraps it, so later keys are not
            // read.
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
        JSONObject json = new JSONObject();
        jsonPut(json, MpnConstant.MessageParamName.TYPE, MpnConstant.MessageType.DELIVER_CHAT_RES);
        jsonPut(json, MpnConstant.MessageParamName.TIMESTAMP, timestamp);
        jsonPut(json, MpnConstant.MessageParamName.MESSAGE_ID, msgId);
        jsonPut(json, MpnConstant.MessageParamName.RESULT, result);
        // OK autoboxes to Integer 0 for equals: result 0 omits info, result 1 writes it, and a
        // null result omits it.
        if (result != null && !result.equals(MpnConstant.MessageResultOption.OK)) {
            jsonPut(json, MpnConstant.MessageParamName.INFO, info);
        }
        Set<String> keys = paramMap.keySet();
        for (String name : keys) {
            jsonPut(json, name, paramMap.get(name));
        }
        return json.toString();
    }

    @Override
    public String getType() {
        return MpnConstant.MessageType.DELIVER_CHAT_RES;
    }
}

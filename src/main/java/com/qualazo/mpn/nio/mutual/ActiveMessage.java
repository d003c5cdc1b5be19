/*
 * Heartbeat message model that converts to and from JSON. The JSON constructor copies only the
 * timestamp key and ignores all others. toJsonString writes just the type value act and the
 * timestamp, so no extra parameters survive a round trip. A JSONException while reading is printed
 * and not rethrown.
 */
package com.qualazo.mpn.nio.mutual;

import com.qualazo.mpn.nio.constant.MpnConstant;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/*
  心跳消息，(由client发送)
 */
public class ActiveMessage extends MinaMessage implements Serializable {

    public ActiveMessage() {
    }

    public ActiveMessage(JSONObject jsonObj) {
        Iterator<String> keys = jsonObj.keys();
        try {
            while (keys.hasNext()) {
                String name = keys.next();
                if (name.equals(MpnConstant.MessageParamName.TIMESTAMP)) {
                    setTimestamp(jsonObj.getLong(name));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toJsonString() {
        JSONObject json = new JSONObject();
        jsonPut(json, MpnConstant.MessageParamName.TYPE, MpnConstant.MessageType.ACTIVE);
        jsonPut(json, MpnConstant.MessageParamName.TIMESTAMP, timestamp);
        return json.toString();
    }

    @Override
    public String getType() {
        return MpnConstant.MessageType.ACTIVE;
    }
}

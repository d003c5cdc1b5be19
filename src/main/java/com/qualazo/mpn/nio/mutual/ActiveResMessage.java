/*
 * Heartbeat reply model, built by ActiveHandler with the server time and decoded by MessageDecoder
 * for the actRes type. Reading keeps only the timestamp key and writing emits only the type and
 * timestamp, so extra keys are dropped both ways. A JSONException during reading is printed, and
 * the constructor still completes.
 */
package com.qualazo.mpn.nio.mutual;

import com.qualazo.mpn.nio.constant.MpnConstant;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveResMessage extends MinaMessage implements Serializable {

    public ActiveResMessage() {
    }

    public ActiveResMessage(JSONObject jsonObj) {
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
        jsonPut(json, MpnConstant.MessageParamName.TYPE, MpnConstant.MessageType.ACTIVE_RES);
        jsonPut(json, MpnConstant.MessageParamName.TIMESTAMP, timestamp);
        return json.toString();
    }

    @Override
    public String getType() {
        return MpnConstant.MessageType.ACTIVE_RES;
    }
}

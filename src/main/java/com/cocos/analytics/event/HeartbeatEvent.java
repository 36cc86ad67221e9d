/*
 * A "heartbeat" event that carries the device id. The id is read once, or made and saved on first
 * use, when the event is built.
 */
package com.cocos.analytics.event;

import android.content.Context;

import com.cocos.analytics.net.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartbeatEvent extends Event {
    private final String mDeviceId;

    public HeartbeatEvent(Context context) {
        super("heartbeat");
        mDeviceId = DeviceInfo.getDeviceId(context);
    }

    @Override
    protected void fillJson(JSONObject json) throws JSONException {
        json.put("device_id", mDeviceId);
    }
}

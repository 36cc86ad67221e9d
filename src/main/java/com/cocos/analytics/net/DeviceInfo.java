package com.cocos.analytics.net;

import android.content.Context;

import java.util.UUID;

public class DeviceInfo {
    /**
     * A random id made on first use and kept in the store.
     */
    public static String getDeviceId(Context context) {
        StoreEngine storeEng = new StoreEngine(context);
        String deviceId = storeEng.getString("device_id", null);
        // Null means no id has been stored yet; the new one is saved so later calls and later runs
        // return it.
        if (null == deviceId) {
            deviceId = UUID.randomUUID().toString();
            storeEng.putString("device_id", deviceId);
        }
        return deviceId;
    }

    public static String getSessionSeed() {
        // A new value on every call, and nothing is stored.
        return UUID.randomUUID().toString();
    }
}

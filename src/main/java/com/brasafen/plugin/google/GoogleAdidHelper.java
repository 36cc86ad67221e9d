/*
 * Fetches the device advertising ID on a background thread during init and returns it as JSON from
 * getId. Until that fetch finishes, or if it fails, getId reports an empty string.
 */
package com.brasafen.plugin.google;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.brasafen.plugins.PluginListener;
import org.mivefen.game.GameActivity;

public class GoogleAdidHelper extends PluginListener {
    /**
     * volatile so the value written by the worker thread is seen by the thread calling getId.
     */
    private volatile String mAdvertisingId = "";

    public GoogleAdidHelper() {
        super();
    }

    @Override
    public void init(final GameActivity activity, Context context, Bundle savedInstanceState) {
        super.init(activity, context, savedInstanceState);
        // getAdvertisingIdInfo blocks and refuses to run on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                    mAdvertisingId = adInfo.getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public String getId(JSONObject params) {
        JSONObject res = new JSONObject();
        try {
            res.put("id", mAdvertisingId);
            res.put("field", "adid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res.toString();
    }
}

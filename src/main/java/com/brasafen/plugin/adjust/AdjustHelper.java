/*
 * Connects the plugin host's lifecycle and tracking calls to the Adjust SDK. start builds a
 * production-environment configuration with verbose logging and initializes the SDK. onPause and
 * onResume run the parent handler first, then forward to the SDK. trackEvent turns a JSON
 * description into an Adjust event with callback parameters.
 */
package com.brasafen.plugin.adjust;

import android.app.Application;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.brasafen.plugins.PluginListener;
import org.brasafen.plugins.PluginTrackListener;

public class AdjustHelper extends PluginListener implements PluginTrackListener {

    @Override
    public void start(Application app) {
        String appToken = "YOUR_ADJUST_APP_TOKEN";
        String adjustEnv = AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(app, appToken, adjustEnv);
        config.setLogLevel(LogLevel.VERBOSE);
        Adjust.onCreate(config);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any exception from the SDK is swallowed, so it does not propagate into the host's
        // lifecycle handling.
        try {
            Adjust.onPause();
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Adjust.onResume();
        } catch (Exception ignored) {

        }
    }

    @Override
    public void trackEvent(JSONObject eventJson) {
        Log.v("AdjustHelper", "trackEvent："+eventJson.toString());
        // Expects {"event_token": ..., "event_params": [{"key": ..., "value": ...}, ...]}. A
        // missing field or a malformed entry throws JSONException before Adjust.trackEvent is
        // reached, so the whole event is dropped rather than sent with only some of its
        // parameters.
        try {
            String eventToken = eventJson.getString("event_token");
            JSONArray eventParams = eventJson.getJSONArray("event_params");
            AdjustEvent adjustEvent = new AdjustEvent(eventToken);
            int adjustEventParamLen = eventParams.length();
            for (int i = 0; i < adjustEventParamLen; i++) {
                JSONObject adjustEventParam = eventParams.getJSONObject(i);
                adjustEvent.addCallbackParameter(adjustEventParam.getString("key"), adjustEventParam.getString("value"));
            }
            Adjust.trackEvent(adjustEvent);
        } catch (JSONException e) {
            Log.e("AdjustHelper", e.toString());
            e.printStackTrace();
        }
    }

}

/*
 * Base for login plugins: initSdk stores two event names from the plugin's config section, and
 * subclasses implement login.
 */
package org.brasafen.plugins;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录Listener
 */
public abstract class PluginLoginListener extends PluginListener {
    protected String mInitSdkEvent;
    protected String mLoginEvent;

    @Override
    public void initSdk(JSONObject config) {
        if (config == null) {
            return;
        }
        try {
            // If EVENT_INITSDK is missing, neither field is set; if only EVENT_LOGIN is missing,
            // mLoginEvent alone stays null.
            mInitSdkEvent = config.getString("EVENT_INITSDK");
            mLoginEvent = config.getString("EVENT_LOGIN");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public abstract void login(JSONObject config);
}

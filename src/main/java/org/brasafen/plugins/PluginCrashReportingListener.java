/*
 * Contract for crash-reporting plugins: user data, log text and exception reports in JSON.
 */
package org.brasafen.plugins;

import org.json.JSONObject;

public interface PluginCrashReportingListener {
    void setUserData(JSONObject params);

    void sendLogs(String error);

    void sendException(JSONObject params);
}

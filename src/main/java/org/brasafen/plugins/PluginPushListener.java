/*
 * Callbacks to schedule, clear and remove local notifications, one or several at a time, with
 * every request passed as a JSON object.
 */
package org.brasafen.plugins;

import org.json.JSONObject;

public interface PluginPushListener {
    void localNotification(JSONObject jsonObject);

    void localNotifications(JSONObject jsonObject);

    void clearLocalNotification(JSONObject jsonObject);

    void removeNotificationWithUserData(JSONObject jsonObject);

    void removeNotificationsWithUserData(JSONObject jsonObject);
}

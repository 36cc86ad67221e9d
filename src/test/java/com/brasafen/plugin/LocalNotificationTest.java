/*
 * Checks LocalNotification through the shadow AlarmManager and NotificationManager. Each repeat
 * value maps to an alarm interval, and notifications can be removed by user-data id or cleared all
 * at once. A fired alarm posts a notification only while the activity is paused.
 */
package com.brasafen.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.brasafen.plugins.PluginManager;
import org.junit.Test;
import org.mivefen.game.GameTest;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class LocalNotificationTest extends GameTest {

    /**
     * Fetched anew on each call from the activity's AlarmManager.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    private static void invoke(String method, String params) {
        PluginManager.invokeV(call("LocalNotification", method, params));
    }

    @Test
    public void notificationsAreScheduledAndCancelled() {
        start();
        long now = System.currentTimeMillis();
        // Six notifications, each due in 60 s: one for each repeat value, and one with no repeat
        // but with user-data id 40.
        invoke("localNotifications", "{\"data\": [{\"text\": \"a\", \"interval\": 60, \"repeat\": \"day\"},"
                + " {\"text\": \"b\", \"interval\": 60, \"repeat\": \"hour\"}, {\"text\": \"c\", \"interval\": 60, \"repeat\": \"minute\"},"
                + " {\"text\": \"d\", \"interval\": 60, \"repeat\": \"second\"}, {\"text\": \"e\", \"interval\": 60, \"repeat\": \"weekday\"},"
                + " {\"text\": \"f\", \"interval\": 60, \"userdata\": {\"id\": 40}}]}");
        idle();
        List<Long> intervals = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // Each alarm must be due within 5 s of now + 60 000 ms, so interval is given in
            // seconds.
            assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 60000) < 5000);
            intervals.add(alarm.getIntervalMs());
        }
        intervals.sort(null);
        // Sorted intervals: no repeat gives 0, second 1000 ms, minute 60 000 ms, then hour, day,
        // and weekday as seven days.
        assertEquals(List.of(0L, 1000L, 60000L, AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_DAY, 7 * AlarmManager.INTERVAL_DAY), intervals);

        invoke("localNotification", "{\"text\": \"g\", \"interval\": 5}");
        idle();
        // The alarm for g makes seven.
        assertEquals(7, alarms().getScheduledAlarms().size());
        invoke("removeNotificationWithUserData", "{\"id\": 40}");
        invoke("removeNotificationsWithUserData", "{\"data\": [{\"id\": 0}, {\"id\": 1}]}");
        // Three alarms go, the one with id 40 and those matching ids 0 and 1, leaving 4 of the 7.
        assertEquals(4, alarms().getScheduledAlarms().size());
        invoke("clearLocalNotification", "{}");
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    @Test
    public void firedAlarmNotifiesOnlyWhileTheGameIsPaused() throws Exception {
        start();
        invoke("localNotification", "{\"text\": \"Come back\", \"interval\": 60}");
        idle();
        ScheduledAlarm alarm = alarms().getScheduledAlarms().get(0);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the alarm's PendingIntent fires it by hand; while the activity is resumed, no
        // notification is posted.
        alarm.operation.send();
        idle();
        assertEquals(0, shadowOf(manager).size());

        // After pause, the same alarm posts a notification with the title and text asserted below,
        // and tapping it opens AppActivity.
        controller.pause();
        alarm.operation.send();
        idle();
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Mivefen", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("org.mivefen.game.AppActivity",
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}

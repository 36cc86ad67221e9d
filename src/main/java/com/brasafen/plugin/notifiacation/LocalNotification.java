/*
 * Schedules local notifications as AlarmManager broadcasts to AlarmReceiver and cancels them by
 * id. Requests arrive as JSON through the PluginPushListener methods. Additions run on the UI
 * thread and go through addNotification to startAlarm; removal and clearing run on the caller's
 * thread. An alarm id comes from userdata.id or from an atomic counter, and the same id is the
 * PendingIntent request code, so each id names one scheduled alarm.
 */
package com.brasafen.plugin.notifiacation;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.brasafen.plugins.PluginListener;
import org.brasafen.plugins.PluginPushListener;

public class LocalNotification extends PluginListener implements PluginPushListener {
    /**
     * The flag is static so that AlarmReceiver can read it without holding this plugin instance.
     */
    static public boolean isActive = false;
    private final int INIT_ID = -1;
    /**
     * Holds the last id handed out; starting at INIT_ID makes the first getID call return 0.
     */
    private final AtomicInteger notificationIdCounter = new AtomicInteger(INIT_ID);
    /**
     * Drawable id passed to AlarmReceiver as the icon extra; 0 makes the receiver look for a
     * drawable named icon.
     */
    public int mIconId = 0;

    public LocalNotification() {
    }

    public LocalNotification(int iconId) {
        mIconId = iconId;
    }

    @Override
    public void onResume() {
        isActive = true;
    }

    @Override
    public void onPause() {
        isActive = false;
    }

    @Override
    public void localNotification(final JSONObject params) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addNotification(params);
            }
        });
    }


    @Override
    public void localNotifications(final JSONObject params) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Expects {"data": [...]} with one addNotification object per element. A
                    // JSONException ends the loop, and the elements before the bad one stay
                    // scheduled.
                    JSONArray notifys = params.getJSONArray("data");
                    for (int i = 0; i < notifys.length(); ++i) {
                        JSONObject notify = notifys.getJSONObject(i);
                        addNotification(notify);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void removeNotificationWithUserData(JSONObject params) {
        try {
            // Reads the id from the top level, while addNotification reads it from userdata.id.
            int id = params.getInt("id");
            boolean result = removeNotificationWithId(id);
            System.out.println("Cooking removeNotificationWithUserData:" + params + " result:" + result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void removeNotificationsWithUserData(JSONObject params) {
        try {
            JSONArray notifys = params.getJSONArray("data");
            for (int i = 0; i < notifys.length(); ++i) {
                JSONObject notify = notifys.getJSONObject(i);
                int id = notify.getInt("id");
                removeNotificationWithId(id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clearLocalNotification(JSONObject params) {
        NotificationManager manager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes notifications already on screen; the loop below cancels alarms that have not
        // fired yet.
        manager.cancelAll();

        // Counter ids are not recorded anywhere else, so every id up to the counter is swept, and
        // ids 0 to 499 are tried if no id was ever generated. Example: after three getID calls the
        // counter is 2, so ids 0, 1 and 2 are cancelled. The counter is reset to 0 in both cases,
        // so the next generated id is 1.
        int max_id = 0;
        if (notificationIdCounter.get() == INIT_ID) {
            max_id = 500;
            notificationIdCounter.set(0);
        } else {
            // The counter holds the last generated id, which is cancelled too.
            max_id = notificationIdCounter.get() + 1;
            notificationIdCounter.set(0);
        }
        Log.w("Cooking", "began:" + max_id + ">>>" + System.currentTimeMillis());
        for (int i = 0; i < max_id; ++i) {
            removeNotificationWithId(i);
        }
        Log.w("Cooking", "end:" + System.currentTimeMillis());
        return;
    }

    private void addNotification(final JSONObject params) {

        try {
            String repeat = "";
            if (params.has("repeat")) {
                repeat = params.getString("repeat");
            }
            // When userdata is absent the id stays 0, and startAlarm then draws an id from the
            // counter.
            int id = 0;
            if (params.has("userdata")) {
                JSONObject userdata = params.getJSONObject("userdata");
                id = userdata.getInt("id");
            }
            // text and interval are required; if either is missing, the JSONException is printed
            // and nothing is scheduled. The app label becomes the notification title.
            startAlarm(getAppName(), params.getString("text"), params.getInt("interval"), repeat, id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean removeNotificationWithId(int id) {
        Intent intent = new Intent(mActivity, AlarmReceiver.class);
        // FLAG_NO_CREATE returns the registered PendingIntent for this request code, or null if
        // there is none, so the return value tells whether an alarm with this id was found.
        PendingIntent sender = PendingIntent.getBroadcast(mActivity, id, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);

        if (sender != null) {
            AlarmManager am = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
            am.cancel(sender);
            return true;
        }
        return false;
    }


    public String getAppName() {
        return mContext.getString(mContext.getApplicationInfo().labelRes);
    }

    private int getID() {
        return notificationIdCounter.incrementAndGet();
    }

    private void startAlarm(String title, String message, int seconds, String repeat, int id) {
        Log.i("Cooking", "startAlarm..." + title + "  " + message + "   " + seconds);
        AlarmManager am = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(mActivity, AlarmReceiver.class);
        if (id == 0) {
            id = getID();
        }
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("id", id);
        intent.putExtra("class", mActivity.getLocalClassName());
        intent.putExtra("icon", mIconId);
        // FLAG_UPDATE_CURRENT lets a later call with the same id overwrite the extras, and
        // scheduling that PendingIntent again replaces the earlier alarm.
        PendingIntent sender = PendingIntent.getBroadcast(mActivity, id,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Calendar calendar = Calendar.getInstance();
        // The alarm fires the given number of seconds from now; for example, interval 60 schedules
        // it one minute ahead.
        calendar.add(Calendar.SECOND, seconds);
        if (repeat.isEmpty()) {
            System.out.println("Cooking Time:" + calendar.getTimeInMillis());
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    sender);
        } else {
            long frequency = 0;
            if (repeat.equals("day")) {
                frequency = AlarmManager.INTERVAL_DAY;
            } else if (repeat.equals("hour")) {
                frequency = AlarmManager.INTERVAL_HOUR;
            } else if (repeat.equals("minute")) {
                // INTERVAL_HOUR is 3,600,000 ms, so this gives 60,000 ms and the next branch gives
                // 1,000 ms; the weekday branch gives 604,800,000 ms.
                frequency = AlarmManager.INTERVAL_HOUR / 60L;
            } else if (repeat.equals("second")) {
                frequency = AlarmManager.INTERVAL_HOUR / 3600L;
            } else if (repeat.equals("weekday")) {
                frequency = AlarmManager.INTERVAL_DAY * 7L;
            } else {
                // An unknown value sets no alarm.
                Log.e("Cooking", "Invalid repeat interval:" + repeat);
                return;
            }
            // Repeats are inexact, so the system may shift each delivery rather than keep the
            // exact frequency.
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), frequency, sender);
        }
    }
}

/*
 * Turns a fired alarm broadcast into a status-bar notification, using the title, message, icon, id
 * and activity class name that LocalNotification.startAlarm puts in the intent extras. Nothing is
 * posted while LocalNotification.isActive is true; the plugin sets that flag on resume and clears
 * it on pause. Tapping the notification opens the named activity through a one-shot pending
 * intent.
 */
package com.brasafen.plugin.notifiacation;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Every notification uses this single channel; on Android O and later the channel is created
     * just before posting.
     */
    private static final String CHANNEL_ID = "default_channel_id";
    private static final String CHANNEL_NAME = "Channel human readable title";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Unity", "Alarm Recieved!" + LocalNotification.isActive);
        // While the game is in the foreground the alarm is dropped and no notification appears.
        if (LocalNotification.isActive) {
            return;
        }
        Bundle b = intent.getExtras();
        String msg = b.getString("message");
        String title = b.getString("title");
        int icon = b.getInt("icon");
        int id = b.getInt("id");
        String cls = b.getString("class");
        // With no target class there is nothing to open on tap, so no notification is posted.
        if (cls == null) {
            return;
        }
        Class<?> c = null;
        try {
            c = Class.forName(cls);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        Intent intent2 = new Intent(context, c);
        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The notification id is also the request code, so different ids get separate pending
        // intents; FLAG_ONE_SHOT lets each one be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent2, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        // Icon 0 means no icon was configured, so the code falls back to a drawable named icon in
        // the app package; if that lookup also returns 0, it only logs an error.
        if (icon == 0) {
            icon = context.getResources().getIdentifier("icon", "drawable", context.getPackageName());
            if (icon == 0) {
                Log.e("Unity", "The icon invalid, you won't receive notification");
            }
        }

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(msg)
                .setAutoCancel(true)
                .setSound(notificationSound)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // Posting again with the same id replaces a notification that is already showing under
        // that id.
        notificationManager.notify(id, notificationBuilder.build());
    }
}

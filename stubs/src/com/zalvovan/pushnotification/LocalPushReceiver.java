package com.zalvovan.pushnotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the platform SDK's local notification receiver: when an alarm of
 * LocalPushNotification goes off, posts its title and message as a notification under its id.
 */
public class LocalPushReceiver extends BroadcastReceiver {
    private static final String CHANNEL = "local";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Notices", NotificationManager.IMPORTANCE_DEFAULT));
        manager.notify(intent.getIntExtra(LocalPushNotification.EXTRA_ID, 0), new Notification.Builder(context, CHANNEL)
                .setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(intent.getStringExtra(LocalPushNotification.EXTRA_TITLE))
                .setContentText(intent.getStringExtra(LocalPushNotification.EXTRA_MESSAGE))
                .build());
    }
}

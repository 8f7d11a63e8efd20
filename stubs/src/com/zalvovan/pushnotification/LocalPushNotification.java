package com.zalvovan.pushnotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the platform SDK's local notifications: each is an AlarmManager alarm whose
 * broadcast (to LocalPushReceiver) carries the title, message and extras (JSON); the ids of the
 * scheduled ones are kept in preferences so that all can be cancelled.
 */
public class LocalPushNotification {
    public static final LocalPushNotification INSTANCE = new LocalPushNotification();

    static final String EXTRA_ID = "id";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_MESSAGE = "message";
    static final String EXTRA_EXTRAS = "extras";
    private static final String PREFS = "zalvovan.localpush";
    private static final String IDS = "ids";

    private LocalPushNotification() {
    }

    /** Schedules the notification sec seconds from now under id, replacing one with that id. */
    public void setLocalNotification(Context context, int sec, int id, PushNotificationPayload payload) {
        Intent intent = intent(context)
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_TITLE, payload.getTitle())
                .putExtra(EXTRA_MESSAGE, payload.getMessage());
        if (payload.getExtras() != null) intent.putExtra(EXTRA_EXTRAS, new JSONObject(payload.getExtras()).toString());
        PendingIntent operation = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarms(context).set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + sec * 1000L, operation);
        Set<String> ids = ids(context);
        ids.add(String.valueOf(id));
        prefs(context).edit().putStringSet(IDS, ids).apply();
    }

    public void cancelLocalNotification(Context context, int id) {
        PendingIntent operation = PendingIntent.getBroadcast(context, id, intent(context),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (operation != null) {
            alarms(context).cancel(operation);
            operation.cancel();
        }
        Set<String> ids = ids(context);
        ids.remove(String.valueOf(id));
        prefs(context).edit().putStringSet(IDS, ids).apply();
    }

    public void cancelAllLocalNotifications(Context context) {
        for (String id : ids(context)) {
            cancelLocalNotification(context, Integer.parseInt(id));
        }
    }

    private static Intent intent(Context context) {
        return new Intent(context, LocalPushReceiver.class);
    }

    private static AlarmManager alarms(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static Set<String> ids(Context context) {
        return new HashSet<>(prefs(context).getStringSet(IDS, new HashSet<>()));
    }
}

package com.zalvovan.pushnotification;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.zalvovan.Result;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Stand-in for the platform SDK's push notification settings: the player's allow settings
 * (notice, game, night notice; off until set) live in preferences, and the notification
 * permission comes from NotificationManager.
 */
public class PushNotification {
    public static final PushNotification INSTANCE = new PushNotification();

    private static final String PREFS = "zalvovan.push";
    private static final int REQUEST_NOTIFICATION_PERMISSION = 0x5055;

    public enum AllowType { ON, OFF }

    /** The three allow settings, in the order notice, game, night notice. */
    public static class AllowTypes {
        private final AllowType notice;
        private final AllowType game;
        private final AllowType nightNotice;

        public AllowTypes(AllowType notice, AllowType game, AllowType nightNotice) {
            this.notice = notice;
            this.game = game;
            this.nightNotice = nightNotice;
        }

        public AllowType getNotice() {
            return notice;
        }

        public AllowType getGame() {
            return game;
        }

        public AllowType getNightNotice() {
            return nightNotice;
        }
    }

    public interface NotificationPermissionResultListener {
        void onRequestPermissionResult(int result);
    }

    private PushNotification() {
    }

    public void getAllowPushNotification(Context context, Function2<? super Result, ? super AllowTypes, Unit> callback) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        callback.invoke(new Result(Result.SUCCESS, "success"), new AllowTypes(
                AllowType.valueOf(prefs.getString("notice", "OFF")),
                AllowType.valueOf(prefs.getString("game", "OFF")),
                AllowType.valueOf(prefs.getString("nightNotice", "OFF"))));
    }

    public void setAllowPushNotification(Context context, AllowTypes allowTypes, Function1<? super Result, Unit> callback) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("notice", allowTypes.getNotice().name())
                .putString("game", allowTypes.getGame().name())
                .putString("nightNotice", allowTypes.getNightNotice().name())
                .apply();
        callback.invoke(new Result(Result.SUCCESS, "success"));
    }

    /** PERMISSION_GRANTED (0), or PERMISSION_DENIED (-1) when notifications are not permitted. */
    public static int getCurrentNotificationPermissionCode(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager.areNotificationsEnabled() ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
    }

    /** Opens this app's notification settings. */
    public static void openAppNotificationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Asks for POST_NOTIFICATIONS when notifications are not permitted and the context is an
     * activity on Android 13 or later (the answer goes to that activity); otherwise the listener
     * gets the current code at once.
     */
    public static void requestNotificationPermission(Context context, NotificationPermissionResultListener listener) {
        int code = getCurrentNotificationPermissionCode(context);
        if (code == PackageManager.PERMISSION_DENIED && context instanceof Activity
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ((Activity) context).requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    REQUEST_NOTIFICATION_PERMISSION);
        } else if (listener != null) {
            listener.onRequestPermissionResult(code);
        }
    }
}

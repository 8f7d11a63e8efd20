/*
 * Bridges native code to the local and remote push notification features of the com.zalvovan
 * pushnotification library. Each J-prefixed method posts its work through
 * N2ZalvovanSCommon.runOnUiThread and passes the application context of Baduk.m_Baduk. Scheduling
 * and cancelling local notifications report nothing back. The get and set allow-push calls take
 * Kotlin function callbacks, and only on a successful Result do they send Gson JSON of that Result
 * to the matching native method through runOnRenderingThread. A failed result leaves native code
 * with no callback at all.
 */
package kr.co.seltetro.utils.netmarbles;

import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvovan.Result;
import com.zalvovan.n2baduk.Baduk;
import com.zalvovan.pushnotification.LocalPushNotification;
import com.zalvovan.pushnotification.PushNotification;
import com.zalvovan.pushnotification.PushNotificationPayload;

import java.lang.reflect.Type;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public class N2ZalvovanSPush {

    /** Set local push notification */
    public static void JsetLocalNotification(int sec, final String title, final String message, final int groupID, final String param) {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The anonymous TypeToken subclass keeps the generic Map<String, Object> type,
                // which a plain Map.class would lose.
                Type mapType = new TypeToken<Map<String, Object>>(){}.getType();
                Map<String, Object> extras = new Gson().fromJson(param, mapType);

                PushNotificationPayload payload = new PushNotificationPayload();
                payload.setTitle(title);
                payload.setMessage(message);
                payload.setExtras(extras);

                LocalPushNotification.INSTANCE.setLocalNotification(
                    Baduk.m_Baduk.getApplicationContext(), sec, groupID, payload);
            }
        });
    }

    /** Abort local push notification with localPushID */
    public static void JcancelPushNotification(final int localPushID) {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancels the single local notification registered under localPushID.
                LocalPushNotification.INSTANCE.cancelLocalNotification(
                    Baduk.m_Baduk.getApplicationContext(), localPushID);
            }
        });
    }

    /** Cancel all local push notifications */
    public static void JcancelAllPushNotification() {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LocalPushNotification.INSTANCE.cancelAllLocalNotifications(
                    Baduk.m_Baduk.getApplicationContext());
            }
        });
    }

    /** Get your allow-push of notifications */
    public static void JgetAllowPushNotification() {

        // The result arrives asynchronously in the Function2 callback. The native call is then
        // posted to runOnRenderingThread, and only a successful result triggers it.
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PushNotification.INSTANCE.getAllowPushNotification(
                    Baduk.m_Baduk.getApplicationContext(), new Function2<Result, PushNotification.AllowTypes, Unit>() {
                        @Override
                        public Unit invoke(final Result result, final PushNotification.AllowTypes allowTypes) {
                            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(result.isSuccess()){
                                        Gson gson = new Gson(); String resultJSON = gson.toJson(result);
                                        // PERMISSION_DENIED counts as no permission, and any other
                                        // code counts as granted. Example: notice ON but code
                                        // PERMISSION_DENIED reports notice as false.
                                        final int hasPermission = PushNotification.getCurrentNotificationPermissionCode(Baduk.m_Baduk.getApplicationContext()) == PackageManager.PERMISSION_DENIED ? 0 : 1;
                                        // Each flag is true only when that type is ON and the
                                        // permission code is not PERMISSION_DENIED, so a denied
                                        // permission reports all three types as false whatever the
                                        // stored settings are.
                                        nativeGetAllowPushNotification(result.isSuccess(), resultJSON, resultJSON.length(),
                                                allowTypes.getNotice() == PushNotification.AllowType.ON && hasPermission == 1,
                                                allowTypes.getGame() == PushNotification.AllowType.ON && hasPermission == 1,
                                                allowTypes.getNightNotice() == PushNotification.AllowType.ON && hasPermission == 1);
                                    }
                                }
                            });

                            // Unit is the declared return type of the Kotlin function type; from
                            // Java, null fills it and carries no value.
                            return null;
                        }
                    }
                );
            }
        });
    }

    /** Set allow-push of notifications */
    public static void JsetAllowPushNotification(final boolean isNotice, final boolean isGame, final boolean isNightNotice) {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The constructor arguments are in notice, game, night-notice order, matching this
                // method's parameters; true maps to ON and false to OFF.
                PushNotification.AllowTypes allowTypes = new PushNotification.AllowTypes(
                    isNotice ? PushNotification.AllowType.ON : PushNotification.AllowType.OFF,
                    isGame ? PushNotification.AllowType.ON : PushNotification.AllowType.OFF,
                    isNightNotice ? PushNotification.AllowType.ON : PushNotification.AllowType.OFF
                );
                PushNotification.INSTANCE.setAllowPushNotification(
                    Baduk.m_Baduk.getApplicationContext(), allowTypes, new Function1<Result, Unit>() {
                        @Override
                        public Unit invoke(final Result result) {
                            // The success check is made before posting, so a failed update posts
                            // nothing and native code gets no reply.
                            if(result.isSuccess()){
                                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Gson gson = new Gson(); String resultJSON = gson.toJson(result);
                                        nativeSetAllowPushNotification(result.isSuccess(), resultJSON, resultJSON.length());
                                    }
                                });
                            }

                            return null;
                        }
                    }
                );
            }
        });
    }

    /**
     * Besides the Result JSON and its UTF-16 length, this receives the three combined allow flags
     * worked out in JgetAllowPushNotification.
     */
    public static native void nativeGetAllowPushNotification(boolean success, String result,
        int resultLength, boolean notice, boolean game, boolean nightNotice);
    public static native void nativeSetAllowPushNotification(boolean success, String result, int resultLength);
}

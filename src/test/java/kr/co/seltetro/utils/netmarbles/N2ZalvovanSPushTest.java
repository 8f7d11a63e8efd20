/*
 * Checks N2ZalvovanSPush against Android's alarm and notification services as Robolectric shadows
 * them. One test schedules local notifications, reads them back as alarms, and cancels them first
 * by id and then all at once. The other test sets the push allow flags and reads them back, once
 * while notifications are permitted and once after they are disabled for the app.
 */
package kr.co.seltetro.utils.netmarbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import host.Play;
import nativegame.Game;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class N2ZalvovanSPushTest {

    /**
     * Fetches the shadow of the application's AlarmManager anew on each call; its scheduled alarm
     * list is what the assertions count.
     */
    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void localNotificationIsAnAlarmUntilCancelled() throws Exception {
        Play.start();
        // Taken before scheduling, so the 60 passed below can be checked as roughly 60 seconds
        // ahead. The window allows one second either way: a trigger 60 000 ms ahead passes, while
        // one 62 000 ms ahead fails.
        long now = SystemClock.elapsedRealtime();
        N2ZalvovanSPush.JsetLocalNotification(60, "Daily reward", "Come back", 7, "{\"k\":\"v\"}");
        Play.idle();

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        long ahead = scheduled.get(0).getTriggerAtMs() - now;
        assertTrue("alarm " + ahead + " ms ahead", ahead >= 59_000 && ahead <= 61_000);
        // The alarm's PendingIntent keeps the intent it was made from, and its extras are expected
        // to carry the title, the message and the JSON extras string from the call.
        Intent intent = shadowOf(scheduled.get(0).operation).getSavedIntent();
        assertEquals("Daily reward", intent.getStringExtra("title"));
        assertEquals("Come back", intent.getStringExtra("message"));
        assertEquals("v", new JSONObject(intent.getStringExtra("extras")).getString("k"));

        // Cancelling with the id 7 used when scheduling is expected to remove the only alarm.
        N2ZalvovanSPush.JcancelPushNotification(7);
        Play.idle();
        assertEquals(0, alarms().getScheduledAlarms().size());

        // Two notifications under different ids give two alarms, and the cancel-all call below is
        // expected to remove both.
        N2ZalvovanSPush.JsetLocalNotification(60, "a", "b", 7, "{}");
        N2ZalvovanSPush.JsetLocalNotification(90, "c", "d", 8, "{}");
        Play.idle();
        assertEquals(2, alarms().getScheduledAlarms().size());
        N2ZalvovanSPush.JcancelAllPushNotification();
        Play.idle();
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    @Test
    public void allowSettingsComeBackOnlyWhileNotificationsArePermitted() {
        Play.start();
        // The list returned here is dropped, so the take() after the set call is expected to start
        // with that call.
        Game.take();
        N2ZalvovanSPush.JsetAllowPushNotification(true, false, true);
        Play.idle();
        Game.Call set = Game.take().get(0);
        assertEquals("nativeSetAllowPushNotification", set.name);
        assertEquals(true, set.arg(0));

        N2ZalvovanSPush.JgetAllowPushNotification();
        Play.idle();
        Game.Call got = Game.take().get(0);
        assertEquals("nativeGetAllowPushNotification", got.name);
        // Only arguments 0, 3, 4 and 5 are checked. While notifications are permitted, the last
        // three are expected to match the true, false, true passed to the setter.
        assertEquals(Arrays.asList(true, true, false, true),
                Arrays.asList(got.arg(0), got.arg(3), got.arg(4), got.arg(5)));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Once notifications are disabled for the app, the same getter is expected to report false
        // for all three allow settings, while argument 0 stays true.
        shadowOf(manager).setNotificationsEnabled(false);
        N2ZalvovanSPush.JgetAllowPushNotification();
        Play.idle();
        got = Game.take().get(0);
        assertEquals(Arrays.asList(true, false, false, false),
                Arrays.asList(got.arg(0), got.arg(3), got.arg(4), got.arg(5)));
    }
}

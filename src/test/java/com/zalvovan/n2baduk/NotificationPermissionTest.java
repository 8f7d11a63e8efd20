/*
 * Checks Baduk.RequestNotificationPermission under Robolectric. While notifications are enabled it
 * starts nothing and asks for nothing. Once they are disabled through the NotificationManager
 * shadow, it opens the app's notification settings and requests POST_NOTIFICATIONS.
 */
package com.zalvovan.n2baduk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import host.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationPermissionTest {

    @Test
    public void settingsOpenAndPermissionIsAskedOnlyWhenNotPermitted() {
        Baduk baduk = Play.start();
        // Drops the intents started during startup, so only the request's intents are counted.
        Play.takeStartedIntents();
        Baduk.RequestNotificationPermission();
        Play.idle();
        // Notifications are enabled at this point, so nothing is started or requested.
        assertEquals(0, Play.takeStartedIntents().size());
        assertNull(shadowOf(baduk).getLastRequestedPermission());

        shadowOf((NotificationManager) baduk.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        Baduk.RequestNotificationPermission();
        Play.idle();
        List<String> started = new ArrayList<>();
        for (Intent intent : Play.takeStartedIntents()) started.add(intent.getAction());
        // The list is the failure message, so a failing run shows which actions were started.
        assertTrue(started.toString(), started.contains(Settings.ACTION_APP_NOTIFICATION_SETTINGS));
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(baduk).getLastRequestedPermission().requestedPermissions[0]);
    }
}

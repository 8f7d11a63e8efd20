/*
 * Drives Device's static helpers in a Robolectric run and checks what reaches the edit box, the
 * game and the started intents. Locale values come from the configured qualifiers, and
 * connectivity comes from shadowed Wifi, Connectivity and Telephony services. Sharing is checked
 * through the chooser intents recorded by Play.takeStartedIntents. Play.idle is run before any
 * check on posted work.
 */
package kr.co.seltetro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.zalvovan.n2baduk.Baduk;

import host.Play;

import java.net.InetAddress;
import java.util.List;

import nativegame.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** Jobs A5 and A9 through Device. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    @Test
    public void refreshImeFocusFillsTheEditBoxAndSetTextReachesTheGame() {
        Play.start();
        // The caret is left at the end of the text, so the selection start equals the length of
        // "pass", which is 4.
        Device.RefreshImeFocus("pass");
        Device.SetText("resign");
        Play.idle();
        assertEquals("pass", Gateway.GetEditText().getText().toString());
        assertEquals(4, Gateway.GetEditText().getSelectionStart());
        assertEquals("resign", Game.calls("NativeSetText").get(0).arg(0));
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void localeAndCountryComeFromTheDeviceAndTheNetwork() throws Exception {
        Baduk baduk = Play.start();
        assertEquals("ko", Device.GetDeviceLanguage());
        assertEquals("KR", Device.GetCountry());
        assertEquals("ko-KR", Device.GetLocale());
        assertEquals("ko_KR", Device.GetDeviceLocale());
        assertEquals("KR", Device.GetCountryCode());
        // Once the network reports a country, GetCountryCode returns it as given ("jp", lowercase)
        // instead of the locale's "KR".
        shadowOf((TelephonyManager) baduk.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("jp");
        assertEquals("jp", Device.GetCountryCode());
        // The API level is that of the device the Robolectric run emulates.
        assertEquals(35, Device.GetAndroidAPILevel());
        assertTrue(Device.GetMemoryInfo() > 0);
    }

    @Test
    public void connectionsCountOnlyWhenTheirNetworkIsUp() throws Exception {
        Baduk baduk = Play.start();
        WifiManager wifi = (WifiManager) baduk.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager connectivity = (ConnectivityManager) baduk.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both networks are reported as connected, so the Wifi enabled flag alone decides the Wifi
        // check below.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, true));
        WifiInfo info = ShadowWifiInfo.newInstance();
        // getIP returns the address from the Wifi connection info.
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.0.7"));
        shadowOf(wifi).setConnectionInfo(info);

        wifi.setWifiEnabled(true);
        assertTrue(Device.isWifiConnected());
        assertEquals("192.168.0.7", Device.getIP());

        // With Wifi disabled, isWifiConnected is false even though its NetworkInfo still says
        // connected.
        wifi.setWifiEnabled(false);
        assertFalse(Device.isWifiConnected());
        assertTrue(Device.isMobileConnected());
        // Replacing the mobile info with a disconnected one turns isMobileConnected false.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, false));
        assertFalse(Device.isMobileConnected());
    }

    /**
     * Builds a NetworkInfo whose detailed state and state both follow up, with subtype 0 and
     * marked available.
     */
    private static NetworkInfo network(int type, boolean up) {
        return ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void sharingGoesThroughAChooser() {
        Baduk baduk = Play.start();
        // Before the package is installed, sharing to it returns false. The later count of 3 shows
        // it started nothing.
        assertFalse(Device.ShareMessageWithApp("com.example.chat", ".Share", "hi"));
        PackageInfo chat = new PackageInfo();
        chat.packageName = "com.example.chat";
        chat.applicationInfo = new ApplicationInfo();
        chat.applicationInfo.packageName = chat.packageName;
        shadowOf(baduk.getPackageManager()).installPackage(chat);
        assertTrue(Device.IsAppInstalled("com.example.chat"));

        // The ".Share" class name is prefixed with the package, giving com.example.chat.Share.
        assertTrue(Device.ShareMessageWithApp("com.example.chat", ".Share", "hi"));
        // Message and link are joined by one space into the text, the title goes on the chooser,
        // and the type is text/plain.
        Device.ShareMessage("Invite", "join me", "https://example.com/g", "");
        Device.ShareMessage("Shot", "", "", "/sdcard/shot.png");
        // With message, link and path all empty, nothing is started. This is why only 3 intents
        // are counted: one app share plus two chooser shares.
        Device.ShareMessage("Nothing", "", "", "");
        Play.idle();
        List<Intent> started = Play.takeStartedIntents();
        assertEquals(3, started.size());

        Intent toApp = shared(started.get(0));
        assertEquals(new ComponentName("com.example.chat", "com.example.chat.Share"), toApp.getComponent());
        assertEquals("hi", toApp.getStringExtra(Intent.EXTRA_TEXT));

        assertEquals("Invite", started.get(1).getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("join me https://example.com/g", shared(started.get(1)).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", shared(started.get(1)).getType());

        Intent image = shared(started.get(2));
        assertEquals("image/*", image.getType());
        assertEquals(Uri.parse("file:///sdcard/shot.png"), image.getParcelableExtra(Intent.EXTRA_STREAM));
        assertNull(image.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Requires a chooser intent and returns the intent it wraps.
     */
    private static Intent shared(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}

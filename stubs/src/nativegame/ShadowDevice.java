package nativegame;

import kr.co.seltetro.utils.Device;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native side of Device: each native method lands in {@link Game}. */
@Implements(Device.class)
public class ShadowDevice {
    @Implementation
    protected static void NativeKeyboardHight(float f) {
        Game.record("NativeKeyboardHight", f);
    }

    @Implementation
    protected static void NativeSetText(String str) {
        Game.record("NativeSetText", str);
    }

    @Implementation
    protected static void NativeRequestInviteUrl(String str) {
        Game.record("NativeRequestInviteUrl", str);
    }

    @Implementation
    protected static void nativeChangeWifiInfo(int wififramestate) {
        Game.record("nativeChangeWifiInfo", wififramestate);
    }
}

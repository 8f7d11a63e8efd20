package nativegame;

import kr.co.seltetro.utils.netmarbles.N2ZalvovanSUtil;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native side of N2ZalvovanSUtil: each native method lands in {@link Game}. */
@Implements(N2ZalvovanSUtil.class)
public class ShadowN2ZalvovanSUtil {
    @Implementation
    protected static void nativeGetTimeZone(String timeZone, int length) {
        Game.record("nativeGetTimeZone", timeZone, length);
    }

    @Implementation
    protected static void nativeGetNMDeviceKey(String nmDeviceKey, int length) {
        Game.record("nativeGetNMDeviceKey", nmDeviceKey, length);
    }
}

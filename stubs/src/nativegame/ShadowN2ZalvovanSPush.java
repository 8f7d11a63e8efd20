package nativegame;

import kr.co.seltetro.utils.netmarbles.N2ZalvovanSPush;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native side of N2ZalvovanSPush: each native method lands in {@link Game}. */
@Implements(N2ZalvovanSPush.class)
public class ShadowN2ZalvovanSPush {
    @Implementation
    protected static void nativeGetAllowPushNotification(boolean success, String result, int resultLength, boolean notice, boolean game, boolean nightNotice) {
        Game.record("nativeGetAllowPushNotification", success, result, resultLength, notice, game, nightNotice);
    }

    @Implementation
    protected static void nativeSetAllowPushNotification(boolean success, String result, int resultLength) {
        Game.record("nativeSetAllowPushNotification", success, result, resultLength);
    }
}

package nativegame;

import kr.co.seltetro.utils.netmarbles.N2ZalvovanSGooglePlus;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native side of N2ZalvovanSGooglePlus: each native method lands in {@link Game}. */
@Implements(N2ZalvovanSGooglePlus.class)
public class ShadowN2ZalvovanSGooglePlus {
    @Implementation
    protected static void nativeGooglePlusMyInfo(boolean result, String profile, int length) {
        Game.record("nativeGooglePlusMyInfo", result, profile, length);
    }

    @Implementation
    protected static void nativeGooglePlusFriendList(boolean result, String profile, int length) {
        Game.record("nativeGooglePlusFriendList", result, profile, length);
    }
}

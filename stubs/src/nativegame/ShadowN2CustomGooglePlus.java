package nativegame;

import kr.co.seltetro.utils.netmarbles.N2CustomGooglePlus;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native side of N2CustomGooglePlus: each native method lands in {@link Game}. */
@Implements(N2CustomGooglePlus.class)
public class ShadowN2CustomGooglePlus {
    @Implementation
    protected static void nativeCustomGooglePlusConnect(boolean result, int resultCode) {
        Game.record("nativeCustomGooglePlusConnect", result, resultCode);
    }
}

package nativegame;

import kr.co.seltetro.utils.netmarbles.N2ZalvovanSConfiguration;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native side of N2ZalvovanSConfiguration: each native method lands in {@link Game}. */
@Implements(N2ZalvovanSConfiguration.class)
public class ShadowN2ZalvovanSConfiguration {
    @Implementation
    protected static void nativeGetSDKVersion(String version, int length) {
        Game.record("nativeGetSDKVersion", version, length);
    }

    @Implementation
    protected static void nativeGetGameCode(String code, int length) {
        Game.record("nativeGetGameCode", code, length);
    }

    @Implementation
    protected static void nativeGetGMC2Url(String url, int length) {
        Game.record("nativeGetGMC2Url", url, length);
    }

    @Implementation
    protected static void nativeGetHttpTimeOutSec(int sec) {
        Game.record("nativeGetHttpTimeOutSec", sec);
    }

    @Implementation
    protected static void nativeGetMarket(String market, int length) {
        Game.record("nativeGetMarket", market, length);
    }

    @Implementation
    protected static void nativeGetUseLog(boolean useLog) {
        Game.record("nativeGetUseLog", useLog);
    }

    @Implementation
    protected static void nativeGetZone(String zone, int length) {
        Game.record("nativeGetZone", zone, length);
    }

    @Implementation
    protected static void nativeGetLanguage(String language, int length) {
        Game.record("nativeGetLanguage", language, length);
    }

    @Implementation
    protected static void nativeGetCustomLanguage(String language, int length) {
        Game.record("nativeGetCustomLanguage", language, length);
    }
}

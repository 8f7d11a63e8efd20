package nativegame;

import kr.co.seltetro.utils.netmarbles.N2ZalvovanSCommonLog;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native side of N2ZalvovanSCommonLog: each native method lands in {@link Game}. */
@Implements(N2ZalvovanSCommonLog.class)
public class ShadowN2ZalvovanSCommonLog {
    @Implementation
    protected static void nativeCommonLogElementListener(String log, int length) {
        Game.record("nativeCommonLogElementListener", log, length);
    }

    @Implementation
    protected static void nativeCommonLogEventListener() {
        Game.record("nativeCommonLogEventListener");
    }
}

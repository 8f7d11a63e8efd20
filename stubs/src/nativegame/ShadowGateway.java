package nativegame;

import kr.co.seltetro.utils.Gateway;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native side of Gateway: each native method lands in {@link Game}. */
@Implements(Gateway.class)
public class ShadowGateway {
    @Implementation
    protected static boolean NativeCheckReal() {
        Game.record("NativeCheckReal");
        return false;
    }

    @Implementation
    protected static void nativeInviteMessageParam(String url) {
        Game.record("nativeInviteMessageParam", url);
    }

    @Implementation
    protected static void nativeRunParam(String url) {
        Game.record("nativeRunParam", url);
    }

    @Implementation
    protected static boolean nativeOnResume() {
        Game.record("nativeOnResume");
        return false;
    }

    @Implementation
    protected static boolean nativeOnPause() {
        Game.record("nativeOnPause");
        return false;
    }

    @Implementation
    protected static void nativeOnStop() {
        Game.record("nativeOnStop");
    }

    @Implementation
    protected static void nativeKeyboardHide() {
        Game.record("nativeKeyboardHide");
    }
}

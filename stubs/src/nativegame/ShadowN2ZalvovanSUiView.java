/*
 * Robolectric shadow whose methods only record each UI-view callback's name and integer arguments
 * with Game, instead of running the class's native code.
 */
package nativegame;

import kr.co.seltetro.utils.netmarbles.N2ZalvovanSUiView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native side of N2ZalvovanSUiView: each native method lands in {@link Game}. */
@Implements(N2ZalvovanSUiView.class)
public class ShadowN2ZalvovanSUiView {
    @Implementation
    protected static void nativeUiViewCoupon(int status) {
        Game.record("nativeUiViewCoupon", status);
    }

    @Implementation
    protected static void nativeUiViewNotice(int status) {
        Game.record("nativeUiViewNotice", status);
    }

    @Implementation
    protected static void nativeUiViewPromotion(int status, int location) {
        Game.record("nativeUiViewPromotion", status, location);
    }

    @Implementation
    protected static void nativeUiViewCustomerSupport(int status) {
        Game.record("nativeUiViewCustomerSupport", status);
    }

    @Implementation
    protected static void nativeUiViewCafe(int status) {
        Game.record("nativeUiViewCafe", status);
    }

    @Implementation
    protected static void nativeUiViewTermsOfService(int status) {
        Game.record("nativeUiViewTermsOfService", status);
    }

    @Implementation
    protected static void nativeUiViewQuickMenu(int status) {
        Game.record("nativeUiViewQuickMenu", status);
    }

    @Implementation
    protected static void nativeUiViewFreeCharge(int status) {
        Game.record("nativeUiViewFreeCharge", status);
    }

    @Implementation
    protected static void nativeUiViewSelfCertification(int status) {
        Game.record("nativeUiViewSelfCertification", status);
    }
}

/*
 * Checks N2ZalvovanSUiView: each display call is expected to show a dialog whose WebView loads a
 * page, and to report status codes back as native calls, which statuses reads. The static helpers
 * start the app with a session, then search a dialog's view tree for a view of a given type, a
 * button with a given label, or the last URL its WebView loaded. Further tests cover failing
 * without an activity, agreeing to the terms, and setting and clearing cookies.
 */
package kr.co.seltetro.utils.netmarbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import com.zalvovan.core.SessionImpl;

import host.Play;
import nativegame.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class N2ZalvovanSUiViewTest {

    /** The app started with a session, so that views have an activity to show over. */
    public static Activity startWithSession() {
        // The calls recorded while creating the session are taken here, so the status lists read
        // later hold only the view calls.
        Activity activity = Play.start();
        N2ZalvovanSSession.JcreateSession();
        Play.idle();
        Game.take();
        return activity;
    }

    /**
     * Depth-first walk that adds a view before its children, so found lists matches in tree order.
     * The same list is passed down and returned.
     */
    static <T extends View> List<T> views(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    public static <T extends View> T view(Dialog dialog, Class<T> type) {
        // Takes the first match in tree order; if the dialog has no view of that type, get(0)
        // throws IndexOutOfBoundsException.
        return views(dialog.getWindow().getDecorView(), type, new ArrayList<>()).get(0);
    }

    public static Button button(Dialog dialog, String text) {
        for (Button button : views(dialog.getWindow().getDecorView(), Button.class, new ArrayList<>())) {
            // contentEquals compares the label as plain characters, so a styled CharSequence with
            // the same text still matches.
            if (text.contentEquals(button.getText())) return button;
        }
        throw new AssertionError("no button " + text);
    }

    public static String loadedUrl(Dialog dialog) {
        return shadowOf(view(dialog, WebView.class)).getLastLoadedUrl();
    }

    private static List<Object> statuses(String name) {
        List<Object> found = new ArrayList<>();
        // A call with one argument adds just that argument, and any other call adds its whole
        // argument list. So [0, 1] means two single-status calls, while the promotion calls appear
        // as lists such as [0, 2].
        for (Game.Call call : Game.calls(name)) found.add(call.args.size() == 1 ? call.arg(0) : call.args);
        return found;
    }

    @Test
    public void couponOpensAndBackClosesIt() {
        startWithSession();
        N2ZalvovanSUiView.JdisplayCouponView();
        Play.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The page is expected to be the URL the session holds under uiviewCouponUrl. Opening
        // records status 0, and back is expected to close the dialog and add 1.
        assertEquals(SessionImpl.getInstance().getUrl("uiviewCouponUrl"), loadedUrl(dialog));
        assertEquals(Arrays.asList(0), statuses("nativeUiViewCoupon"));

        dialog.onBackPressed();
        Play.idle();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList(0, 1), statuses("nativeUiViewCoupon"));
    }

    @Test
    public void eachViewKindShowsItsPage() {
        startWithSession();
        N2ZalvovanSUiView.JdisplayNoticeView(3);
        Play.idle();
        // Notice type 3 is expected to show no dialog and to send no status, since the notice list
        // below holds a single 0. Type 2 loads with location=ingame.
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        N2ZalvovanSUiView.JdisplayNoticeView(2);
        Play.idle();
        assertTrue(loadedUrl(ShadowDialog.getLatestDialog()).endsWith("?location=ingame"));
        N2ZalvovanSUiView.JdisplayPromotionView(2);
        Play.idle();
        assertTrue(loadedUrl(ShadowDialog.getLatestDialog()).endsWith("?location=2"));
        // All five customer support types from 0 to 4 are shown, each reporting 0. The latest
        // dialog's URL is expected to end with page=inquiryHistory.
        for (int type = 0; type <= 4; type++) N2ZalvovanSUiView.JdisplayCustomerSupportView(type);
        Play.idle();
        assertTrue(loadedUrl(ShadowDialog.getLatestDialog()).endsWith("?page=inquiryHistory"));
        N2ZalvovanSUiView.JdisplaySelfCertificationView();
        N2ZalvovanSUiView.JdisplayWebView("http://127.0.0.1:18480/page");
        Play.idle();
        assertEquals("http://127.0.0.1:18480/page", loadedUrl(ShadowDialog.getLatestDialog()));

        assertEquals(Arrays.asList(0), statuses("nativeUiViewNotice"));
        // shown twice: as a web view and through UIView.show
        assertEquals(Arrays.asList(Arrays.asList(0, 2), Arrays.asList(0, 2)), statuses("nativeUiViewPromotion"));
        assertEquals(Arrays.asList(0, 0, 0, 0, 0), statuses("nativeUiViewCustomerSupport"));
        assertEquals(Arrays.asList(0), statuses("nativeUiViewSelfCertification"));
        // 1 notice + 2 promotion + 5 customer support + 1 self certification + 1 plain web view =
        // 10 dialogs; the type-3 notice adds none.
        assertEquals(1 + 2 + 5 + 1 + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void viewsFailWithoutAnActivity() {
        // With the activity finished, coupon is expected to report 2 and terms of service 3, and
        // no dialog is shown at all.
        startWithSession().finish();
        N2ZalvovanSUiView.JdisplayCouponView();
        N2ZalvovanSUiView.JdisplayTermsOfServiceView();
        Play.idle();
        assertEquals(Arrays.asList(2), statuses("nativeUiViewCoupon"));
        assertEquals(Arrays.asList(3), statuses("nativeUiViewTermsOfService"));
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void agreeingToTheTermsClosesThemAndSeedsPushAllow() {
        startWithSession();
        N2ZalvovanSUiView.JdisplayTermsOfServiceView();
        Play.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Back is expected to leave the terms dialog open. Only checking the box and pressing
        // Agree closes it, reporting status 1.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        view(dialog, CheckBox.class).setChecked(true);
        button(dialog, "Agree").performClick();
        Play.idle();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList(1), statuses("nativeUiViewTermsOfService"));

        N2ZalvovanSPush.JgetAllowPushNotification();
        Play.idle();
        Game.Call allow = Game.calls("nativeGetAllowPushNotification").get(0);
        // Agreeing to the terms is expected to leave allow arguments 3, 4 and 5 at true, true,
        // false, as read through the push getter.
        assertEquals(Arrays.asList(true, true, false), Arrays.asList(allow.arg(3), allow.arg(4), allow.arg(5)));
    }

    @Test
    public void cookiesAreSetWithTheLanguageAndCleared() {
        startWithSession();
        N2ZalvovanSUiView.JsetCookie("127.0.0.1", "/", "session", "a b");
        Play.idle();
        String cookies = CookieManager.getInstance().getCookie("http://127.0.0.1/");
        assertTrue(cookies, cookies.contains("session=a+b"));
        // The value with a space is expected to be stored URL-encoded as a+b. An NS_Lang cookie
        // carrying the default locale is expected alongside it.
        assertTrue(cookies, cookies.contains("NS_Lang=" + Locale.getDefault()));

        N2ZalvovanSUiView.JclearCookie();
        Play.idle();
        String left = CookieManager.getInstance().getCookie("http://127.0.0.1/");
        // After clearing, getCookie may return either null or an empty string, and both count as
        // no cookies.
        assertTrue(left, left == null || left.isEmpty());
    }
}

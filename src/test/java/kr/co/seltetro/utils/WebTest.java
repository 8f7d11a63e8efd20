/*
 * Checks Web's in-game web views, each addressed by an integer id. ShowWebView places a view in a
 * layer on the activity's content, UpdateWebView loads a URL, and CloseWebView takes the view out
 * of its layer. The view's client decides which links load inside, open in another app, or go to
 * the clipboard, and asks through a dialog on SSL errors. Tests call the client methods directly
 * and read the intents, the clipboard and the dialogs.
 */
package kr.co.seltetro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.zalvovan.n2baduk.Baduk;

import host.Play;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job A7 through Web: in-game web views of any id. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

    /**
     * Shows view id at x 10, y 20, width 300 and height 200. It then takes the last child of the
     * content view as the layer and returns that layer's first child.
     */
    private static WebView show(Baduk baduk, int id) {
        Web.ShowWebView(id, 10, 20, 300, 200);
        Play.idle();
        ViewGroup content = baduk.findViewById(android.R.id.content);
        return (WebView) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
    }

    @Test
    public void webViewIsPlacedTransparentWithScriptLoadedAndClosed() {
        Baduk baduk = Play.start();
        WebView web = show(baduk, 7);
        Web.UpdateWebView(7, "https://example.com/notice");
        Play.idle();
        LinearLayout.LayoutParams place = (LinearLayout.LayoutParams) web.getLayoutParams();
        // Rect is used only to hold four numbers: the position becomes the left and top margins,
        // and the size becomes width and height.
        assertEquals(new Rect(10, 20, 300, 200), new Rect(place.leftMargin, place.topMargin, place.width, place.height));
        // A background color of 0 is fully transparent.
        assertEquals(0, shadowOf(web).getBackgroundColor());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals("https://example.com/notice", shadowOf(web).getLastLoadedUrl());

        ViewGroup layer = (ViewGroup) web.getParent();
        // Closing empties the layer, but the layer itself is kept.
        Web.CloseWebView(7);
        Play.idle();
        assertEquals(0, layer.getChildCount());
        // Showing the same id again, even twice, returns the same WebView and puts it back into
        // the same layer.
        assertSame(web, show(baduk, 7));
        assertSame(web, show(baduk, 7));
        assertSame(layer, web.getParent());
    }

    @Test
    public void linksOpenOutsideLoadInsideOrCopy() {
        Baduk baduk = Play.start();
        WebView web = show(baduk, 2);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // A plain http link loads inside (false). A link with view_popup=true and a market: link
        // are caught and opened as VIEW intents.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://example.com/board"));
        assertTrue(client.shouldOverrideUrlLoading(web, "http://example.com/a?view_popup=true"));
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=x"));
        // For this link, the part before "://" is copied to the clipboard with its case kept
        // ("CODE7").
        assertTrue(client.shouldOverrideUrlLoading(web, "CODE7://copy"));
        Play.idle();
        List<String> opened = new ArrayList<>();
        for (Intent intent : Play.takeStartedIntents()) {
            opened.add(intent.getAction() + " " + intent.getDataString());
        }
        // The list is sorted because the order the intents were started in is not checked.
        Collections.sort(opened);
        assertEquals(Arrays.asList("android.intent.action.VIEW http://example.com/a?view_popup=true",
                "android.intent.action.VIEW market://details?id=x"), opened);
        ClipboardManager clipboard = (ClipboardManager) baduk.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // a scheme that no app takes is dropped
        shadowOf(baduk.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "nosuchapp://open"));
        Play.idle();
        assertTrue(Play.takeStartedIntents().isEmpty());
    }

    @Test
    public void sslErrorAsksWhetherToGoOn() {
        Baduk baduk = Play.start();
        WebView web = show(baduk, 3);
        WebViewClient client = shadowOf(web).getWebViewClient();
        final List<String> answers = new ArrayList<>();
        // Records each proceed or cancel the client passes to the handler.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        SslCertificate certificate = new SslCertificate("example.com", "ca", "", "");

        // An untrusted certificate gets its own message, and the positive button hands on a
        // proceed.
        client.onReceivedSslError(web, handler, new SslError(SslError.SSL_UNTRUSTED, certificate, "https://example.com"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This site's authentication certificate cannot be trusted.\n", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Play.idle();

        // An invalid certificate gets a different message, and the negative button hands on a
        // cancel.
        client.onReceivedSslError(web, handler, new SslError(SslError.SSL_INVALID, certificate, "https://example.com"));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("There is an error with authentication certificate.\n", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Play.idle();
        // the client first cancels by default, then hands on the answer of each dialog
        assertEquals(Arrays.asList("cancel", "proceed", "cancel", "cancel"), answers);
    }
}

/*
 * Checks Baduk's entry points as the game calls them, on a Robolectric activity from Play.start().
 * Play.idle() runs tasks posted to the main looper, and Play.takeStartedIntents() drains the
 * activity intents started since the last take. Native callbacks are read back through Game.calls.
 * The window's content holds the GL surface's parent and then two LinearLayouts, and the web view
 * tests address these by index.
 */
package com.zalvovan.n2baduk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.uqm.crashsight.crashreport.CrashReport;

import host.Play;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import kr.co.seltetro.utils.Gateway;

import nativegame.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowStatFs;

/** Jobs A1-A3, A5-A7 through Baduk's entry points. */
@RunWith(RobolectricTestRunner.class)
public class BadukTest {

    @Test
    public void startBuildsTheGameWindow() {
        Baduk baduk = Play.start();

        ViewGroup content = baduk.findViewById(android.R.id.content);
        // Child 0 holds the GL surface; children 1 and 2 are the web view containers used later.
        assertEquals(3, content.getChildCount());
        assertSame(content.getChildAt(0), baduk.getGLSurfaceView().getParent());
        assertTrue(content.getChildAt(1) instanceof LinearLayout && content.getChildAt(2) instanceof LinearLayout);
        assertTrue((baduk.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(AudioManager.STREAM_MUSIC, baduk.getVolumeControlStream());
        assertSame(baduk, Gateway.GetMainActivity());
        assertSame(baduk.getGLSurfaceView().getCocos2dxEditText(), Gateway.GetEditText());
        assertEquals(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, Gateway.GetEditText().getInputType());
        assertEquals("https://android.crashsight.wetest.net/pb/async", CrashReport.getServerUrl());
        assertEquals("YOUR_CRASHSIGHT_APP_ID", CrashReport.getAppId());
        // A receiver must be registered for the billing purchases-updated broadcast.
        assertFalse(shadowOf(baduk.getApplication()).getReceiversForIntent(
                new Intent("com.android.vending.billing.PURCHASES_UPDATED")).isEmpty());

        // Back is consumed and does not finish the activity.
        assertTrue(baduk.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(baduk.isFinishing());
    }

    @Test
    public void keyboardHeightIsReportedAsAFractionOfTheWindowAboveOneHundredPixels() {
        ViewGroup frame = (ViewGroup) ((ViewGroup) Play.start().findViewById(android.R.id.content)).getChildAt(0);
        // Static state can carry over between tests, so it is reset first.
        Baduk.softkeyboard_height = 0;
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        Rect full = new Rect();
        // Taken at full height, before the display shrinks, as the reference bottom.
        frame.getWindowVisibleDisplayFrame(full);
        // The first layout sets the baseline at full height.
        layout(frame);

        // A 100-pixel shrink is not above the threshold, so nothing is reported.
        display.setHeight(full.bottom - 100);
        layout(frame);
        assertTrue(Game.calls("nativeKeyboardHight").isEmpty());

        display.setHeight(full.bottom - 200);
        layout(frame);
        // Two layouts at the same 200-pixel shrink yield one call, so only a change is reported.
        layout(frame);
        display.setHeight(full.bottom);
        List<Game.Call> calls = Game.calls("nativeKeyboardHight");
        assertEquals(1, calls.size());
        // The fraction is shrink over full height; if the bottom were 800, that would be 200/800 =
        // 0.25.
        assertEquals(200f / full.bottom, (Float) calls.get(0).arg(0), 1e-6f);
        assertEquals(200, Baduk.softkeyboard_height);
    }

    /**
     * Fires the global-layout listeners, then runs what they posted.
     */
    private static void layout(ViewGroup frame) {
        frame.getViewTreeObserver().dispatchOnGlobalLayout();
        Play.idle();
    }

    @Test
    public void urlLinkAndRunAppOpenTheAppOrTheMarket() {
        Baduk baduk = Play.start();
        Baduk.UrlLink("https://example.com/news?id=3");
        Play.idle();
        Intent view = Play.takeStartedIntents().get(0);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news?id=3", view.getDataString());

        // The app is not installed yet, so the market URL opens.
        Baduk.RunApp("com.example.other", "other://join?room=7", "market://details?id=com.example.other");
        Play.idle();
        Intent market = Play.takeStartedIntents().get(0);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example.other", market.getDataString());

        // Adding a launcher activity makes the package launchable, so RunApp now starts the app
        // with the deep link as data.
        ComponentName other = new ComponentName("com.example.other", "com.example.other.Main");
        shadowOf(baduk.getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(baduk.getPackageManager()).addIntentFilterForActivity(other, launcher);
        Baduk.RunApp("com.example.other", "other://join?room=7", "market://details?id=com.example.other");
        Play.idle();
        Intent app = Play.takeStartedIntents().get(0);
        assertEquals(other, app.getComponent());
        assertEquals("other://join?room=7", app.getDataString());
    }

    @Test
    public void refreshImeFocusPutsTheTextInTheGameFieldWithTheCursorAtTheEnd() {
        Play.start();
        Baduk.refreshImeFocus("move 4-4");
        Play.idle();
        assertEquals("move 4-4", Baduk.GetEditText().getText().toString());
        // The cursor sits at 8, the length of "move 4-4".
        assertEquals(8, Baduk.GetEditText().getSelectionStart());
    }

    @Test
    public void backOnTheEditBoxHidesTheKeyboardInTheGame() {
        Baduk baduk = Play.start();
        baduk.getGLSurfaceView().getCocos2dxEditText().onKeyPreIme(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Play.idle();
        assertEquals(1, Game.calls("nativeKeyboardHide").size());
    }

    @Test
    public void storageFreeSpaceReachesTheGameInMegabytesOnTheRenderThread() {
        Baduk baduk = Play.start();
        String path = baduk.getFilesDir().getPath();
        // 1,000,000 free blocks of 4096 bytes: 4,096,000,000 bytes overflow an int
        ShadowStatFs.registerStats(path, 2_000_000, 1_000_000, 1_000_000);
        // The latch blocks the render thread, so the storage task queued after it cannot run yet.
        final CountDownLatch renderThreadBusy = new CountDownLatch(1);
        Gateway.GLViewThread(new Runnable() {
            @Override
            public void run() {
                try {
                    renderThreadBusy.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        });
        Baduk.JGetStorageFreeSpaceByMega(path);
        // No call yet shows the result is delivered through the render thread and not inline.
        assertTrue(Game.calls("nativeGetStorageFreeSpaceByMega").isEmpty());
        renderThreadBusy.countDown();
        Play.idle();
        // 4,096,000,000 bytes / 1,048,576 = 3906.25, truncated to 3906 megabytes.
        assertEquals(3906, Game.calls("nativeGetStorageFreeSpaceByMega").get(0).arg(0));
    }

    @Test
    public void webViewsArePlacedTransparentWithScriptPerId() {
        Baduk baduk = Play.start();
        baduk.displayWebView(10, 20, 300, 200, 0);
        // Id 0 goes into content child 1 and id 1 into child 2.
        baduk.displayWebView(0, 0, 50, 60, 1);
        baduk.updateURL("https://example.com/event", 1);
        Play.idle();
        ViewGroup content = baduk.findViewById(android.R.id.content);
        WebView first = (WebView) ((ViewGroup) content.getChildAt(1)).getChildAt(0);
        WebView second = (WebView) ((ViewGroup) content.getChildAt(2)).getChildAt(0);
        LinearLayout.LayoutParams place = (LinearLayout.LayoutParams) first.getLayoutParams();
        // Rect only packs four ints here: left and top are the margins, right and bottom are width
        // and height.
        assertEquals(new Rect(10, 20, 300, 200), new Rect(place.leftMargin, place.topMargin, place.width, place.height));
        assertEquals(Color.TRANSPARENT, shadowOf(first).getBackgroundColor());
        assertTrue(first.getSettings().getJavaScriptEnabled());
        assertEquals("https://example.com/event", shadowOf(second).getLastLoadedUrl());

        // Removing id 1 empties only its own container; id 0's view stays.
        baduk.removeWebView(1);
        Play.idle();
        assertEquals(0, ((ViewGroup) content.getChildAt(2)).getChildCount());
        assertEquals(1, ((ViewGroup) content.getChildAt(1)).getChildCount());
    }

    @Test
    public void webViewLinksOpenOutsideLoadInsideOrCopy() {
        Baduk baduk = Play.start();
        baduk.displayWebView(0, 0, 100, 100, 0);
        Play.idle();
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) baduk.findViewById(android.R.id.content)).getChildAt(1)).getChildAt(0);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // A plain https link returns false and loads inside the web view.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://example.com/board"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/a?view_popup=true"));
        // The popup link and the custom scheme are taken over and opened with ACTION_VIEW.
        assertTrue(client.shouldOverrideUrlLoading(web, "kakaolink://send"));
        Play.idle();
        List<String> opened = new ArrayList<>();
        for (Intent intent : Play.takeStartedIntents()) {
            opened.add(intent.getAction() + " " + intent.getDataString());
        }
        // Sorting makes the check independent of the order the intents were started in.
        Collections.sort(opened);
        assertEquals(Arrays.asList("android.intent.action.VIEW https://example.com/a?view_popup=true",
                "android.intent.action.VIEW kakaolink://send"), opened);

        // This scheme's text is copied to the clipboard, and no intent is started.
        assertTrue(client.shouldOverrideUrlLoading(web, "ABC123://copy"));
        ClipboardManager clipboard = (ClipboardManager) baduk.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ABC123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(Play.takeStartedIntents().isEmpty());

        // a scheme that no app takes is dropped
        shadowOf(baduk.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "nosuchapp://open"));
        assertTrue(Play.takeStartedIntents().isEmpty());
    }
}

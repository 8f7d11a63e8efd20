/*
 * Tests the PC sign-in web contents in a Robolectric run. Setup signs in, connects the
 * "ZalvovanPC" channel, and keeps the WebView from the newest dialog along with its WebViewClient.
 * The tests call that client's shouldOverrideUrlLoading directly with member, auth and PC URLs,
 * and set token cookies on the PC URL. They then read the one nativeConnectToChannel call the game
 * received to check its success flag and JSON. Expected addresses are built from whatever
 * SessionImpl returns for the three URL keys.
 */
package com.zalvovan.netmarblepc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.WebViewState;

import host.Play;
import nativegame.Game;
import kr.co.seltetro.utils.netmarbles.N2ZalvovanSConfiguration;
import kr.co.seltetro.utils.netmarbles.N2ZalvovanSSession;
import kr.co.seltetro.utils.netmarbles.N2ZalvovanSUiViewTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ZalvovanPCContentsTest {
    private final String pcUrl = SessionImpl.getInstance().getUrl("zalvovanPCUrl");
    private final String memberUrl = SessionImpl.getInstance().getUrl("pcMemberUrl");
    private final String authUrl = SessionImpl.getInstance().getUrl("pcCommonAuthUrl");
    private WebView page;
    private WebViewClient client;

    /** Connecting the PC channel shows the PC sign-in contents, as the game asks for it. */
    @Before
    public void showSignIn() {
        N2ZalvovanSUiViewTest.startWithSession();
        // Clearing cookies means each test starts with no NM_ tokens, so a test sees only the
        // tokens it sets itself.
        CookieManager.getInstance().removeAllCookies(null);
        N2ZalvovanSConfiguration.JsetGameCode("n2baduk");
        N2ZalvovanSSession.JSignIn();
        N2ZalvovanSSession.JconnectToChannel("ZalvovanPC");
        Play.idle();
        // Calls received during setup are dropped here, because connected() requires exactly one
        // nativeConnectToChannel call after the test's own steps.
        Game.take();
        // The sign-in page is shown in the newest dialog, and view() looks up its WebView.
        page = N2ZalvovanSUiViewTest.view(ShadowDialog.getLatestDialog(), WebView.class);
        client = shadowOf(page).getWebViewClient();
    }

    /**
     * Runs pending tasks, requires exactly one nativeConnectToChannel call, checks its first
     * argument against success and parses its second argument as JSON. It doesn't clear the
     * received calls, so a second use in one test needs a Game.take() first, which calling
     * showSignIn again does.
     */
    private JSONObject connected(boolean success) throws Exception {
        Play.idle();
        List<Game.Call> calls = Game.calls("nativeConnectToChannel");
        assertEquals(1, calls.size());
        assertEquals(success, calls.get(0).arg(0));
        return new JSONObject((String) calls.get(0).arg(1));
    }

    @Test
    public void signInPageHandsOffLinksAndClosesWithTheTokens() throws Exception {
        // The first load is the mobile sign-in path on the PC URL, carrying the game code set in
        // setup.
        assertEquals(pcUrl + "/mobile/signum?zalvovanS=Y&gameCode=n2baduk", shadowOf(page).getLastLoadedUrl());

        // Member and auth links are caught (true) and opened outside as ACTION_VIEW intents. For
        // the auth link, the opened address is the decoded url parameter: authUrl + "/check?url="
        // + encode(pcUrl + "/mobile/done") opens pcUrl + "/mobile/done".
        assertTrue(client.shouldOverrideUrlLoading(page, memberUrl + "/join"));
        String back = pcUrl + "/mobile/done";
        assertTrue(client.shouldOverrideUrlLoading(page, authUrl + "/check?url=" + Uri.encode(back)));
        Set<String> opened = new HashSet<>();
        // Intents are gathered into a set, so the order they were started in does not matter.
        for (Intent intent : Play.takeStartedIntents()) opened.add(intent.getAction() + " " + intent.getDataString());
        assertEquals(Set.of(Intent.ACTION_VIEW + " " + memberUrl + "/join", Intent.ACTION_VIEW + " " + back), opened);

        // With both token cookies present, catchLogin connects the channel and a non-empty
        // ZalvovanPC channel id comes back.
        CookieManager.getInstance().setCookie(pcUrl, "NM_PublicToken=pub");
        CookieManager.getInstance().setCookie(pcUrl, "NM_persistentSignToken=per");
        assertTrue(client.shouldOverrideUrlLoading(page, pcUrl + "/catchLogin"));
        assertTrue(connected(true).getJSONObject("channelIds").getString("ZalvovanPC").length() > 0);
    }

    @Test
    public void tokensKeepTheirPadding() throws Exception {
        List<String> data = new ArrayList<>();
        // Builds the contents directly instead of through the channel, and keeps each result's
        // data when the view reaches CLOSED.
        com.zalvovan.uiview.WebView.contents(new ZalvovanPCContents(pcUrl, memberUrl, authUrl)).listener((state, result) -> {
            if (state == WebViewState.CLOSED) data.add(result.getData());
        }).show();
        Play.idle();
        WebView own = N2ZalvovanSUiViewTest.view(ShadowDialog.getLatestDialog(), WebView.class);
        // The public token ends in "==" padding, and it must come back unchanged as publicToken.
        CookieManager.getInstance().setCookie(pcUrl, "NM_PublicToken=cHVi==");
        CookieManager.getInstance().setCookie(pcUrl, "NM_persistentSignToken=cGVy");
        assertTrue(shadowOf(own).getWebViewClient().shouldOverrideUrlLoading(own, pcUrl + "/catchLogin"));
        Play.idle();
        assertEquals("cHVi==", new JSONObject(data.get(0)).getString("publicToken"));
    }

    @Test
    public void missingTokenOrBackClosesWithAnError() throws Exception {
        CookieManager.getInstance().setCookie(pcUrl, "NM_PublicToken=pub");
        // Only the public token is set. The lowercase "catchlogin" path is still caught, and the
        // connect fails with code 65537 (0x10001).
        assertTrue(client.shouldOverrideUrlLoading(page, pcUrl + "/catchlogin"));
        assertEquals(65537, connected(false).getJSONObject("result").getInt("code"));

        // Running setup again clears the received calls and opens a fresh dialog. Pressing back on
        // it fails the connect with code 131073 (0x20001).
        showSignIn();
        ShadowDialog.getLatestDialog().onBackPressed();
        assertEquals(131073, connected(false).getJSONObject("result").getInt("code"));
    }
}

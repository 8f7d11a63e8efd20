package com.zalvovan.netmarblepc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.WebViewResult;
import com.zalvovan.uiview.WebViewState;

import host.Play;
import kr.co.seltetro.utils.netmarbles.N2ZalvovanSConfiguration;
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
    private final List<WebViewResult> closed = new ArrayList<>();
    private WebView page;
    private WebViewClient client;

    @Before
    public void showSignIn() {
        N2ZalvovanSUiViewTest.startWithSession();
        CookieManager.getInstance().removeAllCookies(null);
        N2ZalvovanSConfiguration.JsetGameCode("n2baduk");
        com.zalvovan.uiview.WebView.contents(new ZalvovanPCContents(pcUrl, memberUrl, authUrl))
                .listener((state, result) -> {
                    if (state == WebViewState.CLOSED) closed.add(result);
                }).show();
        Play.idle();
        page = N2ZalvovanSUiViewTest.view(ShadowDialog.getLatestDialog(), WebView.class);
        client = shadowOf(page).getWebViewClient();
    }

    @Test
    public void signInPageHandsOffLinksAndClosesWithTheTokens() throws Exception {
        assertEquals(pcUrl + "/mobile/signum?zalvovanS=Y&gameCode=n2baduk", shadowOf(page).getLastLoadedUrl());

        assertTrue(client.shouldOverrideUrlLoading(page, memberUrl + "/join"));
        String back = pcUrl + "/mobile/done";
        assertTrue(client.shouldOverrideUrlLoading(page, authUrl + "/check?url=" + Uri.encode(back)));
        Set<String> opened = new HashSet<>();
        for (Intent intent : Play.takeStartedIntents()) opened.add(intent.getAction() + " " + intent.getDataString());
        assertEquals(Set.of(Intent.ACTION_VIEW + " " + memberUrl + "/join", Intent.ACTION_VIEW + " " + back), opened);

        CookieManager.getInstance().setCookie(pcUrl, "NM_PublicToken=pub");
        CookieManager.getInstance().setCookie(pcUrl, "NM_persistentSignToken=per");
        assertTrue(client.shouldOverrideUrlLoading(page, pcUrl + "/catchLogin"));
        Play.idle();
        assertEquals(1, closed.size());
        assertEquals(0, closed.get(0).getResultCode());
        JSONObject tokens = new JSONObject(closed.get(0).getData());
        assertEquals("pub", tokens.getString("publicToken"));
        assertEquals("per", tokens.getString("persistentToken"));
    }

    @Test
    public void missingTokenOrBackClosesWithAnError() {
        CookieManager.getInstance().setCookie(pcUrl, "NM_PublicToken=pub");
        assertTrue(client.shouldOverrideUrlLoading(page, pcUrl + "/catchlogin"));
        assertEquals(65537, closed.get(0).getResultCode());

        showSignIn();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.onBackPressed();
        Play.idle();
        assertEquals(131073, closed.get(1).getResultCode());
    }
}

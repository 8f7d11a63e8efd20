/*
 * Shows a web sign-in page through the host WebView framework and turns a finished login into a
 * result that carries two cookie tokens. onLoadUrl builds the start URL from the base URL and the
 * configured game code. The client from getWebViewClient checks each loading URL: links under the
 * auth or member base URLs go to deep links, and a catch-login path calls signIn, which reads the
 * cookies for the base URL and closes the view with a result. onClosed rewrites some result codes
 * before passing them on. The view manager replaces the stock progress bar with a centered one and
 * turns off caching.
 */
package com.zalvovan.netmarblepc

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.ContextThemeWrapper
import android.view.View
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.zalvovan.Log
import com.zalvovan.core.ConfigurationImpl
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.WebViewResult
import com.zalvovan.uiview.contents.Contents
import com.zalvovan.uiview.internal.WebViewController
import com.zalvovan.uiview.internal.manager.ViewManager
import com.zalvovan.uiview.internal.template.BaseViewManager
import com.zalvovan.uiview.internal.template.BaseWebViewController
import com.zalvovan.uiview.internal.util.WebViewDeepLinkUtil
import com.zalvovan.uiview.internal.webkit.NMWebViewClient
import org.json.JSONObject

/**
 * The constructor URLs act as prefixes: zalvovanPCUrl is the root of the start page and the cookie
 * URL that signIn reads, and the other two are matched through isUnder.
 */
class ZalvovanPCContents(
    private val zalvovanPCUrl: String,
    private val pcMemberUrl: String,
    private val pcCommonAuthUrl: String
) : Contents() {

    companion object {
        private val TAG = ZalvovanPCContents::class.java.name

        /**
         * Both spellings are listed because contains is case-sensitive; other casings such as
         * "/CatchLogin" match neither.
         */
        private const val CATCH_LOGIN = "/catchLogin"
        private const val CATCH_LOGIN_LOWER_CASE = "/catchlogin"
    }

    private val defaultConfig: WebViewConfig = WebViewConfig()
        .addUserAgent("ZalvovanPC/4.8.0.0.2")
        .byGMC2StrokeColor()

    override fun getGlobal(): Global = ZalvovanPCGlobal

    override fun getSoftInputMode(): Int = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING

    override fun getDefaultConfig(): WebViewConfig? {
        return defaultConfig
    }

    override fun onLoadUrl(context: Context): URLResult {
        var url: String = zalvovanPCUrl + "/mobile/signum"
        var queryParam = "zalvovanS=Y"

        val gameCode: String = ConfigurationImpl.getInstance().gameCode
        queryParam += "&gameCode=$gameCode"

        url += "?$queryParam"

        return URLResult(url, null)
    }

    override fun onClosed(
        activity: Activity,
        controller: BaseWebViewController,
        eventResult: WebViewResult?
    ): WebViewResult? {
        var webViewResult = eventResult
        // A cancel result becomes code 131073 with a fixed message. Code 1, which signIn uses for
        // success, becomes 0 and keeps its message and data. Any other result, or null, passes
        // through unchanged.
        if (webViewResult != null && webViewResult.resultCode == Activity.RESULT_CANCELED) {
            webViewResult = WebViewResult(
                131073,
                "user cancelled"
            )
        } else if (webViewResult != null && webViewResult.resultCode == 1) {
            webViewResult = WebViewResult(
                0,
                webViewResult.message,
                webViewResult.data
            )
        }
        return super.onClosed(activity, controller, webViewResult)
    }


    override fun getWebViewClient(controller: BaseWebViewController): NMWebViewClient? {
        return object : NMWebViewClient(controller) {
            override fun onPageLoading(webview: WebView?, url: String?): Boolean {
                if (url == null) return super.onPageLoading(webview, url)

                when {
                    // The auth and member checks run before the catch-login check, so a
                    // catch-login path under either base URL goes to a deep link and does not sign
                    // in. For the auth page, the deep-link target comes from its "url" query
                    // parameter.
                    isUnder(url, pcCommonAuthUrl) -> {
                        val redirectUrl = Uri.parse(url).getQueryParameter("url")
                        WebViewDeepLinkUtil.startDeepLink(webview?.context, redirectUrl)

                        webview?.goBack()
                        return true
                    }
                    isUnder(url, pcMemberUrl) -> {
                        WebViewDeepLinkUtil.startDeepLink(webview?.context, url)
                        return true
                    }
                    url.contains(CATCH_LOGIN) || url.contains(CATCH_LOGIN_LOWER_CASE) -> {
                        Log.d(TAG, "PC SignIn Success.")
                        signIn()
                        return true
                    }
                }
                return super.onPageLoading(webview, url)
            }
        }
    }

    private fun isUnder(url: String, base: String): Boolean {
        val target = Uri.parse(url)
        val expected = Uri.parse(base)
        if (expected.host.isNullOrEmpty()) return url.startsWith(base)
        return target.scheme.equals(expected.scheme, ignoreCase = true) &&
            target.host.equals(expected.host, ignoreCase = true) &&
            target.port == expected.port &&
            (target.path ?: "").startsWith(expected.path ?: "")
    }

    private fun signIn() {
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)

        var publicToken: String? = null
        var persistentToken: String? = null

        var cookies = cookieManager.getCookie(zalvovanPCUrl)
        Log.v(TAG, "cookies received : ${cookies != null}")

        if (cookies == null) {
            closeThisWebView(WebViewResult(65537, "cookie is null"))
            return
        }

        // The header is split on ";", and each pair is split on its first "=" only, so a value
        // that contains "=" stays whole. Names are matched with contains, so the space after ";"
        // does not matter. A later matching cookie overwrites an earlier one.
        val cookieList = cookies.split(";")
        for (cookie in cookieList) {
            val oneCookie = cookie.split("=", limit = 2)
            if (oneCookie.isNotEmpty()) {
                if (oneCookie[0].contains("NM_PublicToken")) {
                    publicToken = oneCookie[1]
                    Log.v(TAG, "publicToken received")
                } else if (oneCookie[0].contains("NM_persistentSignToken")) {
                    persistentToken = oneCookie[1]
                    Log.v(TAG, "persistentToken received")
                }
            }
        }

        // Both tokens must be non-empty. If not, the view closes with the same code as a missing
        // cookie header but a different message. On success it closes with code 1 and a JSON
        // string of both tokens.
        if (publicToken.isNullOrEmpty() || persistentToken.isNullOrEmpty()) {
            closeThisWebView(WebViewResult(65537, "token is null"))
            return
        }

        val jsonObject = JSONObject()
        jsonObject.put("publicToken", publicToken)
        jsonObject.put("persistentToken", persistentToken)
        closeThisWebView(WebViewResult(1, "Success", jsonObject.toString()))
    }

    override fun getViewManager(controller: WebViewController, config: WebViewConfig.Value): BaseViewManager {
        return object : ViewManager(controller, config) {

            /**
             * Built once, on first access, in the AppCompat progress bar style with the inverse
             * style attribute.
             */
            override val progressBar: ProgressBar? by lazy {
                ProgressBar(
                    ContextThemeWrapper(controllerBar?.context, R.style.Widget_AppCompat_ProgressBar),
                    null,
                    android.R.attr.progressBarStyleInverse
                )
            }

            override fun initProgressBar(bar: ProgressBar) {
                // Hides the stock bar and adds the given one at its natural size in the center of
                // safeArea. Nothing is added when safeArea is null.
                val originBar = findViewById<View>(R.id.nm_webview_progressbar)
                originBar?.visibility = View.GONE

                val lp = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                lp.gravity = android.view.Gravity.CENTER

                safeArea?.addView(bar, lp)
            }

            override fun initWebView(webView: WebView?) {
                super.initWebView(webView)
                // No caching means every load goes to the network, and the page does not take
                // focus when it first loads.
                webView?.settings?.let {
                    it.setNeedInitialFocus(false)
                    it.cacheMode = WebSettings.LOAD_NO_CACHE
                }
            }
        }
    }
}

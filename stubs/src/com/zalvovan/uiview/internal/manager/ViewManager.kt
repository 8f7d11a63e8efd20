package com.zalvovan.uiview.internal.manager

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.WebViewResult
import com.zalvovan.uiview.internal.WebViewController
import com.zalvovan.uiview.internal.template.BaseViewManager

/**
 * Stand-in for the UI-view SDK's view manager: a controller bar with a close button above the safe
 * area, which holds the web view and the default progress bar (id nm_webview_progressbar). A
 * content may give its own progressBar, which initProgressBar places.
 */
open class ViewManager(
    private val controller: WebViewController,
    private val config: WebViewConfig.Value
) : BaseViewManager() {
    private val activity = controller.activity

    val controllerBar: LinearLayout? = LinearLayout(activity).apply {
        addView(Button(activity).apply {
            text = "Close"
            setOnClickListener { controller.close(WebViewResult(0, "closed")) }
        })
    }

    val safeArea: ViewGroup? = FrameLayout(activity)

    private val webView = WebView(activity)

    open val progressBar: ProgressBar? = null

    override fun createView(): View {
        val root = LinearLayout(activity)
        root.orientation = LinearLayout.VERTICAL
        if (config.strokeColor != 0) {
            root.background = GradientDrawable().apply { setStroke(4, config.strokeColor) }
        }
        root.addView(controllerBar)
        root.addView(safeArea, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        safeArea?.addView(webView)
        safeArea?.addView(ProgressBar(activity).apply { id = com.zalvovan.netmarblepc.R.id.nm_webview_progressbar },
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER))
        initWebView(webView)
        progressBar?.let { initProgressBar(it) }
        return root
    }

    override fun getWebView(): WebView = webView

    fun <T : View> findViewById(id: Int): T? = safeArea?.findViewById(id)

    open fun initProgressBar(bar: ProgressBar) {
        safeArea?.addView(bar)
    }

    open fun initWebView(webView: WebView?) {
        webView ?: return
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        config.userAgent?.let { webView.settings.userAgentString = webView.settings.userAgentString + " " + it }
        webView.webViewClient = controller.webViewClient
    }
}

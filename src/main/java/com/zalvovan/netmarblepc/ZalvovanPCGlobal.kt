package com.zalvovan.netmarblepc

import com.zalvovan.uiview.contents.Contents
import com.zalvovan.uiview.internal.util.WebViewPreference

/**
 * Registers these contents as "netmarblepc", with preferences stored under "ZalvovanS.Auth".
 */
object ZalvovanPCGlobal : Contents.Global() {
    override fun getContentsName(): String = "netmarblepc"
    override fun getContentsCode(): Int = 0
    override fun getPreferenceConfig(): WebViewPreference.Config = WebViewPreference.Config("ZalvovanS.Auth")
}

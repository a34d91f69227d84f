/*
 * Loads the whole script text from the asset path and evaluates it in the page. A null WebView is
 * ignored, and a missing asset makes open throw.
 */
package com.solbevex.news.util

import android.webkit.WebView

object BridgeUtil {

    /**
     * 把 assets 中的脚本注入到当前页面
     */
    @JvmStatic
    fun webViewLoadLocalJs(webView: WebView?, path: String) {
        if (webView == null) return
        val js = webView.context.assets.open(path).bufferedReader().use { it.readText() }
        webView.evaluateJavascript(js, null)
    }
}

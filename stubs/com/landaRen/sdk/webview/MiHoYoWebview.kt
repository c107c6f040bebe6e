/*
 * Stand-in for the maker's named web views: a real WebView per name, made on the game's Activity,
 * shown over the current Activity's content and closed from it. Links with the scheme
 * "uniwebview://" are the page's messages to the game and go to the name's listener.
 */
package com.landaRen.sdk.webview

import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.torvinor.openapi.ComboApplication

object MiHoYoWebview {

    private val webViews = HashMap<String, WebView>()
    private val listeners = HashMap<String, ((String) -> Unit)?>()

    fun init(activity: Activity, name: String) {
        webViews.getOrPut(name) {
            WebView(activity).apply {
                settings.javaScriptEnabled = true
                webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                        val url = request.url.toString()
                        if (!url.startsWith("uniwebview://")) return false
                        listeners[name]?.invoke(url)
                        return true
                    }
                }
            }
        }
    }

    fun setUniWebViewListener(name: String, listener: ((String) -> Unit)?) {
        listeners[name] = listener
    }

    fun setUserAgentCloud(name: String, userAgent: String) {
        webViews[name]?.settings?.userAgentString = userAgent
    }

    fun load(name: String, url: String) {
        webViews[name]?.loadUrl(url)
    }

    fun show(name: String) {
        val webView = webViews[name] ?: return
        (webView.parent as? ViewGroup)?.removeView(webView)
        ComboApplication.getCurrentActivity().findViewById<ViewGroup>(android.R.id.content)
            ?.addView(webView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun close(name: String) {
        val webView = webViews.remove(name) ?: return
        listeners.remove(name)
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.destroy()
    }
}

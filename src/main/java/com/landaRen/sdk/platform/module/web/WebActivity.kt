package com.landaRen.sdk.platform.module.web

import android.content.Intent
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaRen.sdk.platform.module.bind.BindManager
import com.landaRen.support.view.WebViewManager

/**
 * The page that WebManager opens: the title, if any, over a web view showing the Intent's "url".
 * A bind page (the Intent's "type" 6) hands its end to BindManager when it closes: the account's
 * state as the server now has it, or, when the page could not be shown, the value kept.
 */
class WebActivity(sdkActivity: SdkActivity, intent: Intent) : BaseActivity(sdkActivity, intent) {

    val webView: WebView = WebViewManager.getInstance().getWebView(sdkActivity)
    private val type = intent.getIntExtra("type", 0)
    private var failed = false

    init {
        val layout = LinearLayout(sdkActivity).apply { orientation = LinearLayout.VERTICAL }
        val title = intent.getStringExtra("title")
        if (!title.isNullOrEmpty()) layout.addView(TextView(sdkActivity).apply { text = title })
        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                if (request.isForMainFrame) failed = true
            }

            override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, response: WebResourceResponse) {
                if (request.isForMainFrame) failed = true
            }
        }
        layout.addView(webView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        sdkActivity.setContentView(layout)
        webView.loadUrl(intent.getStringExtra("url").orEmpty())
    }

    override fun finish() {
        if (type == TYPE_BIND) BindManager.getInstance().run { if (failed) bindWebFailed() else refreshUserData(webBindType) }
        super.finish()
    }

    override fun onDestroy() {
        WebViewManager.getInstance().onDestroy(webView)
    }

    private companion object {
        /** The type that BindManager's bind pages load with. */
        const val TYPE_BIND = 6
    }
}

package com.landaRen.sdk.platform.module.web

import android.content.Intent
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaRen.support.view.WebViewManager

/** The page that WebManager opens: the title, if any, over a web view showing the Intent's "url". */
class WebActivity(sdkActivity: SdkActivity, intent: Intent) : BaseActivity(sdkActivity, intent) {

    val webView: WebView = WebViewManager.getInstance().getWebView(sdkActivity)

    init {
        val layout = LinearLayout(sdkActivity).apply { orientation = LinearLayout.VERTICAL }
        val title = intent.getStringExtra("title")
        if (!title.isNullOrEmpty()) layout.addView(TextView(sdkActivity).apply { text = title })
        webView.webViewClient = WebViewClient()
        layout.addView(webView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        sdkActivity.setContentView(layout)
        webView.loadUrl(intent.getStringExtra("url").orEmpty())
    }

    override fun onDestroy() {
        WebViewManager.getInstance().onDestroy(webView)
    }
}

package com.landaRen.sdk.platform.module.web.webclient

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import com.landaRen.sdk.platform.module.pay.PayActivity

/**
 * The WeChat pay page's client: the page's own links load in the web view; a link to the WeChat
 * app ("weixin://") opens the app, and the pay page, when there is one, checks the order once the
 * player comes back to it.
 */
class WXPayWebClient private constructor(private val activity: Activity, private val payActivity: PayActivity?) :
    WebViewClient() {

    constructor(activity: Activity) : this(activity, null)

    constructor(payActivity: PayActivity) : this(payActivity.sdkActivity, payActivity)

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        if (!url.startsWith("weixin://")) return false
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        payActivity?.needCheckOrder = true
        return true
    }
}

/* Stand-in for the game-side framework's personal info page: the page at the URL, in a web view on the current Activity. */
package com.torvinor.module.platform.module.user

import android.view.ViewGroup
import android.webkit.WebView
import com.torvinor.openapi.ComboApplication

object PersonalInfoViewUtils {

    fun open(url: String) {
        val activity = ComboApplication.getCurrentActivity()
        val webView = WebView(activity).apply { loadUrl(url) }
        activity.findViewById<ViewGroup>(android.R.id.content)
            ?.addView(webView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }
}

package com.landaRen.sdk.platform.module.web

import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.torvinor.openapi.ComboApplication

/**
 * Opens the SDK's web pages (agreements, bind pages, user centre, ...) in a WebActivity page.
 */
class WebManager private constructor() {

    companion object {
        private val instance = WebManager()

        @JvmStatic
        fun getInstance(): WebManager = instance
    }

    /**
     * Shows url under title. backModel names the page that back returns to, opened with backData's
     * extras. type and flag tell the caller's kind of page; a bind page (type 6) reports its end to
     * BindManager when it closes.
     */
    @JvmOverloads
    fun load(url: String, backModel: String?, backData: Intent?, type: Int, title: String?, flag: Boolean = true) {
        val activity = ComboApplication.getCurrentActivity()
        val intent = Intent(activity, SdkActivity::class.java)
        backData?.extras?.let { intent.putExtras(it) }
        intent.putExtra("model", WebActivity::class.java.name)
        intent.putExtra("back_model", backModel)
        intent.putExtra("url", url)
        intent.putExtra("title", title)
        intent.putExtra("type", type)
        activity.startActivity(intent)
    }
}

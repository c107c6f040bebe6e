/*
 * Passes the layout's config ticket to SafetyVerifyManager together with a
 * VerifyOtherResultCallback bound to the same layout, so the web result ends this screen.
 */
package com.landaRen.sdk.platform.module.realname.modify

import android.view.View

/**
 * 点击进入其他方式验证，打开验证网页
 */
internal class VerifyOtherClickListener(
    private val layout: SafetyVerifyLayout
) : View.OnClickListener {

    override fun onClick(v: View?) {
        SafetyVerifyManager.openVerifyOtherWeb(
            layout.config.ticket,
            VerifyOtherResultCallback(layout)
        )
    }
}

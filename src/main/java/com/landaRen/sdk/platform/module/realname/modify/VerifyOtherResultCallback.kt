/*
 * Turns the web verification outcome into the hosting Activity's result. Success returns
 * RESULT_OK. An invalid ticket returns code 101 with the message under the verify_other_msg extra.
 * Both cases finish the Activity.
 */
package com.landaRen.sdk.platform.module.realname.modify

import android.app.Activity
import android.content.Intent

internal class VerifyOtherResultCallback(
    private val layout: SafetyVerifyLayout
) : SafetyVerifyManager.VerifyOtherCallback {

    override fun onSuccess() {
        (layout.context as Activity).apply {
            this.setResult(Activity.RESULT_OK)
            this.finish()
        }
    }

    override fun onTicketInvalid(message: String?) {
        val intent = Intent().apply {
            putExtra("verify_other_msg", message)
        }
        (layout.context as Activity).apply {
            this.setResult(101, intent)
            this.finish()
        }
    }
}

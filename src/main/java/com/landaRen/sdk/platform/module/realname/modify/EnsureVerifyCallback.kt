/*
 * A confirmed captcha sets RESULT_OK and finishes the hosting Activity. Failure does nothing, and
 * an expired ticket is handled by the base class.
 */
package com.landaRen.sdk.platform.module.realname.modify

import android.app.Activity

internal class EnsureVerifyCallback(
    layout: SafetyVerifyLayout
) : SafetyVerifyLayout.ExpiredVerifyCallback(layout) {

    override fun onSuccess() {
        (layout.context as Activity).run {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onFailed() {
    }
}

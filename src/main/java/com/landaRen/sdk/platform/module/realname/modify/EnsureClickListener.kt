/*
 * Handles the submit button. An empty captcha input shows the Props' empty hint, and
 * TextUtils.isEmpty counts a missing input as empty. Otherwise the entered code goes to the Props'
 * ensure action with an EnsureVerifyCallback.
 */
package com.landaRen.sdk.platform.module.realname.modify

import android.text.TextUtils
import android.view.View

import com.landaren.combo.support.ToastUtils

internal class EnsureClickListener(
    private val layout: SafetyVerifyLayout,
    private val props: SafetyVerifyLayout.Props
) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (TextUtils.isEmpty(layout.mCaptchaInput?.run { text })) {
            ToastUtils.show(props.emptyCaptchaHint)
        } else {
            props.ensureClickListener(layout.mCaptchaInput?.run { text }!!, EnsureVerifyCallback(layout))
        }
    }
}

/*
 * Handles a captcha send. Success shows the Props' success hint and starts the input's countdown.
 * Failure does nothing, and expiry is left to ExpiredVerifyCallback.
 */
package com.landaRen.sdk.platform.module.realname.modify

import com.landaren.combo.support.ToastUtils

internal class CaptchaVerifyCallback(
    private val listener: CaptchaClickListener
) : SafetyVerifyLayout.ExpiredVerifyCallback(listener.layout) {

    override fun onSuccess() {
        ToastUtils.show(listener.props.captchaSuccessHint)
        listener.layout.startTime()
    }

    override fun onFailed() {
    }
}

/*
 * On a tap of the code button, runs the current Props' captcha-sending action with a
 * CaptchaVerifyCallback bound to this listener.
 */
package com.landaRen.sdk.platform.module.realname.modify

import android.view.View

import com.landaRen.support.view.TimeClickListener

internal class CaptchaClickListener(
    val layout: SafetyVerifyLayout,
    val props: SafetyVerifyLayout.Props
) : TimeClickListener() {

    override fun onSingleClick(v: View) {
        props.captchaClickListener(CaptchaVerifyCallback(this))
    }
}

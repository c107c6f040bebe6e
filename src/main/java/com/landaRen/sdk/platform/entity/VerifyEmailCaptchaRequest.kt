/*
 * Extends EmailCaptchaRequest with a captcha string, passing the action ticket and action type
 * unchanged to the parent constructor.
 */
package com.landaRen.sdk.platform.entity

import com.landaren.hotfix.runtime.patch.RuntimeDirector

open class VerifyEmailCaptchaRequest(actionTicket: String, actionType: String,
                                     val captcha: String) : EmailCaptchaRequest(actionTicket, actionType) {
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}

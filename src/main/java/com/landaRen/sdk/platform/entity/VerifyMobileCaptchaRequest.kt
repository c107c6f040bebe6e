/*
 * Adds a captcha string to EmailCaptchaRequest, with the same parent and constructor arguments as
 * VerifyEmailCaptchaRequest.
 */
package com.landaRen.sdk.platform.entity

import com.landaren.hotfix.runtime.patch.RuntimeDirector

open class VerifyMobileCaptchaRequest(actionTicket: String, actionType: String,
                                     val captcha: String) : EmailCaptchaRequest(actionTicket, actionType){
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}

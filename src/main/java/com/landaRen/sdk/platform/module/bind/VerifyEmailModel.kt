package com.landaRen.sdk.platform.module.bind

import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.entity.VerifyEmailCaptchaRequest
import com.landaRen.support.http.APIException
import rx.Observable

/** The email check before a safe phone bind: the same ticket and captcha calls, then the captcha's check. */
class VerifyEmailModel : BindSafePhoneModel() {

    fun verifyEmail(actionType: String, ticket: String?, captcha: String): Observable<Any> =
        AccountService.verifyEmailCaptcha(VerifyEmailCaptchaRequest(ticket.orEmpty(), actionType, captcha)).map {
            if (!it.isSuccess()) throw APIException(it.retCode, it.message())
            it.data ?: Unit
        }
}

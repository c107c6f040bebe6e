package com.landaRen.sdk.platform.module.login

import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.mvp.BaseMvpModel
import com.landaRen.sdk.platform.entity.LoginOrRegistCaptchaResp
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import rx.Observable

/** The captcha login's calls: send a captcha to a phone, and log in (or register) with it. */
class PhoneLoginModel : BaseMvpModel {

    fun sendCapcha(mobile: String?, verifyHeader: String?): Observable<LoginOrRegistCaptchaResp> =
        AccountService.sendLoginCaptcha(verifyHeader, hashMapOf("mobile" to mobile, "area" to "+86"))

    fun phoneLogin(mobile: String?, captcha: String?, action: String?): Observable<PhoneLoginEntity> =
        AccountService.phoneLogin(hashMapOf("mobile" to mobile, "captcha" to captcha, "action" to action, "area" to "+86"))
}

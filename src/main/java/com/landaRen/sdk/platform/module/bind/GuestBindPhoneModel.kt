package com.landaRen.sdk.platform.module.bind

import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.module.login.PhoneLoginModel
import okhttp3.RequestBody
import rx.Observable

/** A guest's phone bind: the phone's captcha login (the phone's own account), then binding the guest to it. */
open class GuestBindPhoneModel : ApiContract.PhoneBinding {

    private val phoneLogin = PhoneLoginModel()

    fun sendCapcha(mobile: String?, verifyHeader: String?) = phoneLogin.sendCapcha(mobile, verifyHeader)

    fun phoneLogin(mobile: String?, captcha: String?, action: String?) = phoneLogin.phoneLogin(mobile, captcha, action)

    override fun bind(body: RequestBody): Observable<Any> = AccountService.guestBind(body)
}

package com.landaRen.sdk.platform.module.login

import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.entity.GuestLoginEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import okhttp3.RequestBody
import rx.Observable

/** The account list's calls: log a stored account in again by its token, or a guest by the device. */
class SelectUiModel : ApiContract.TapTapVerify {

    fun verifyToken(uid: String?, token: String?): Observable<PhoneLoginEntity> =
        AccountService.autoLogin(hashMapOf("uid" to uid, "token" to token))

    fun guestLogin(body: RequestBody): Observable<GuestLoginEntity> = AccountService.guestLogin(body)
}

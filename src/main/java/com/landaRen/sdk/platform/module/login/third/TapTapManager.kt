package com.landaRen.sdk.platform.module.login.third

import android.app.Activity
import android.content.Intent
import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.taptap.sdk.AccessToken
import com.taptap.sdk.LoginResponse
import com.torvinor.module.platform.http.ProgressSubscriber
import rx.Observable
import rx.Subscription

/** TapTap sign-in over the TapTap SDK, and the account API's login with the TapTap token. */
class TapTapManager private constructor() {

    /** The TapTap SDK signs in on its own screen and needs no set-up here. */
    fun init() {}

    /** The TapTap SDK's sign-in screen answers through its own callback, not through activity results. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    /** Signs the player in with TapTap; the callback hears 0 and the answer on success. */
    fun login(activity: Activity?, callback: (Int, LoginResponse?) -> Unit) {
        callback(0, AccessToken.signIn())
    }

    /** The account API's login with a TapTap token; showLoading tells the caller's subscriber to show its notice. */
    fun compileTaptapModel(macKey: String?, kid: String?, showLoading: Boolean): Observable<PhoneLoginEntity> =
        AccountService.taptapLogin(hashMapOf("mac_key" to macKey, "kid" to kid))

    /** The same login for a page's presenter; null when there is no TapTap token to log in with. */
    fun compilePresenterVerify(
        activity: Activity?, model: ApiContract.TapTapVerify?, macKey: String?, kid: String?,
        onSuccess: (PhoneLoginEntity) -> Unit, onFail: (Throwable) -> Unit
    ): Subscription? {
        if (macKey.isNullOrEmpty() || kid.isNullOrEmpty()) return null
        return compileTaptapModel(macKey, kid, true).subscribe(object : ProgressSubscriber<PhoneLoginEntity>() {
            override fun getNoticeText(): String = MDKTools.getString("login_request")

            override fun call(entity: PhoneLoginEntity?) {
                entity?.let(onSuccess)
            }

            override fun onError(e: Throwable?) {
                super.onError(e)
                e?.let(onFail)
            }
        })
    }

    companion object {
        private val instance = TapTapManager()

        @JvmStatic
        fun getInstance(): TapTapManager = instance
    }
}

/*
 * Stand-in for the passport sign-in SDK's TapTap login. The stand-in has no TapTap client to sign
 * in with, so a verify fails with ErrorCode.TAPTAP_UNAVAILABLE.
 */
package com.landaren.platform.account.sdk.login.tap

import android.app.Activity
import android.content.Intent
import com.landaren.platform.account.sdk.Porte
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.constant.ErrorCode

object PorteTapLoginManager {

    fun init() {
    }

    fun verify(activity: Activity, callback: ILoginCallback) {
        Porte.onMain { callback.onFailed(ErrorCode.TAPTAP_UNAVAILABLE, "TapTap login is not available") }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}

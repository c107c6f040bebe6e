package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.module.bind.view.VerifyEmailLayout
import com.landaRen.sdk.platform.module.login.view.BaseInterfaceActivity

/** The email check before a safe phone bind, the page of "Login.SafePhoneEmailVerify": the account's email and its code. */
class NewVerifyEmailActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseInterfaceActivity("Login.SafePhoneEmailVerify", sdkActivity, intent) {

    init {
        sdkActivity.setContentView(VerifyEmailLayout(sdkActivity, intent.getStringExtra("email") ?: "", true))
    }
}

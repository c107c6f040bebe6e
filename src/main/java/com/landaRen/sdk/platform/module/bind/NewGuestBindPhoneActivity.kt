/*
 * Builds the guest phone-binding screen and shows a GuestBindPhoneLayout. When the intent's
 * from_model extra is real_name, it fills the layout with the temporary login account and the code
 * extra and starts binding through the interface's presenter at once. It resets the captcha field
 * when an update for Login.PhoneBind.CaptchaInput arrives, and reports failure to BindManager on
 * back.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.module.bind.view.GuestBindPhoneLayout
import com.landaRen.sdk.platform.module.login.view.BaseInterfaceActivity
import com.landaren.combo.plugin.ui.ReplaceableUIManager

class NewGuestBindPhoneActivity(
    sdkActivity: SdkActivity,
    intent: Intent
) : BaseInterfaceActivity("Login.PhoneBind", sdkActivity, intent) {

    private val mLayout: GuestBindPhoneLayout

    init {

        mLayout = GuestBindPhoneLayout(sdkActivity)

        sdkActivity.setContentView(mLayout)

        val fromModel = intent.extras?.getString("from_model")
        val event = ReplaceableUIManager.getInterfaceEvent("Login.PhoneBind")
        // A null presenter skips startBinding through the safe call.
        val presenter = event.lifecyclePresenter as NewGuestBindPhonePresenter?

        if ("real_name" == fromModel) {
            val account = MDKConfig.getInstance().tempAccount.loginAccount
            val smsCode = intent.extras?.getString("code")
            mLayout.setPhoneAndCode(account, smsCode)
            presenter?.startBinding()
        }
        event.registerUpdateListener {
            if (it.isNotEmpty() && it[0]?.id == "Login.PhoneBind.CaptchaInput") {
                mLayout.resetCaptcha()
            }
        }
    }

    override fun onBackPressed(clearTop: Boolean) {
        super.onBackPressed(clearTop)
        BindManager.getInstance().callbackFailed()
    }
}

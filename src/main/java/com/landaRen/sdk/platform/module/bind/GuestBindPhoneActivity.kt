/*
 * Shows the phone-binding screen for a guest account inside the SDK activity. It builds a
 * BindPhoneLayout, forwards captcha and enter-game actions to GuestBindPhonePresenter, and tells
 * BindManager that binding failed when the screen is closed or backed out of. When it is opened
 * with the real_name origin, it pre-fills the fields and starts binding without user input.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.view.View
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.module.bind.view.BindPhoneLayout

@Deprecated("使用plugin ui重构")
class GuestBindPhoneActivity(activity: SdkActivity, intent: Intent) : BaseMvpActivity<GuestBindPhonePresenter>(activity) {
    val mLayout: BindPhoneLayout

    init {
        mLayout = BindPhoneLayout(activity)
        activity.setContentView(mLayout)

        // 实名操作跳转过来的
        if ("real_name" == intent.extras?.getString("from_model")) {
            // The phone number comes from tempAccount's loginAccount and the code from the "code"
            // extra; either may be null.
            val loginAccount = MDKConfig.getInstance().tempAccount.loginAccount
            mLayout.setPhoneAndCode(loginAccount, intent.extras?.getString("code"))
            mPresenter.startBinding()
        }
        mLayout.setListener(object : BindPhoneLayout.ActionListener {
            override fun onCaptcha(mobile: String?) {
                mPresenter.getCaptcha(mobile)
            }

            override fun onEnterGame(mobile: String?, captcha: String?) {
                mPresenter.login(mobile, captcha)
            }
        })
        // Both close and back call callbackFailed, but only close finishes the activity itself;
        // back first defers to super.
        mLayout.setCloseOnClickListener(View.OnClickListener {
            BindManager.getInstance().callbackFailed()
            mSdkActivity.finish()
        })
    }

    override fun getPresenter(): GuestBindPhonePresenter {
        return GuestBindPhonePresenter(this)
    }

    override fun onBackPressed(clearTop: Boolean) {
        super.onBackPressed(clearTop)
        BindManager.getInstance().callbackFailed()
    }

    /**
     * Starts the layout's timing.
     */
    fun getCaptchaSuccess() {
        mLayout.startTiming()
    }
}

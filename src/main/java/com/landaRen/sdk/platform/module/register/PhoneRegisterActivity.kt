/*
 * Shows the phone-number registration screen inside an SdkActivity. Setup records a reveal trace
 * and reads the root flag from the intent. It also connects the layout's actions to the presenter:
 * a captcha request, a login with the phone and captcha, or a switch to email registration.
 */
package com.landaRen.sdk.platform.module.register

import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.module.register.view.RegisterLayout
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker

@Deprecated("使用plugin ui重构")
class PhoneRegisterActivity(sdkActivity: SdkActivity, intent: Intent) : BaseMvpActivity<PhoneRegisterPresenter>(sdkActivity) {
    val mLayout: RegisterLayout
    /**
     * Defaults to true when the intent has no root extra.
     */
    var root = true

    init {
        mLayout = RegisterLayout(sdkActivity)
        MDKInternalTracker.trace(MDKInternalTracker.REGISTER_REVEAL)
        sdkActivity.setContentView(mLayout)
        root = intent.getBooleanExtra("root", true)

        mLayout.action = object : RegisterLayout.Action() {
            override fun login(phone: String?, captcha: String?) {
                MDKInternalTracker.trace(MDKInternalTracker.REGISTER_REQUEST)
                mPresenter.login(phone, captcha, true, true, PhoneRegisterLoginCallback())
            }

            override fun otherWay() {
                // The inverted root flag is passed on to the email registration screen.
                RegisterManager.getInstance().emailRegister(sdkActivity, !root)
            }

            override fun getCaptcha(phone: String?) {
                MDKInternalTracker.trace(MDKInternalTracker.REGISTER_CAPTCHA)
                mPresenter.getCaptcha(phone, PhoneRegisterCaptchaCallback())
            }
        }
    }

    override fun getPresenter(): PhoneRegisterPresenter {
        return PhoneRegisterPresenter(this)
    }

    override fun getBackData(): Intent {
        val intent = Intent()
        // The caller receives the inverted root flag when it goes back.
        intent.putExtra("root", !root)
        return intent
    }

    /**
     * Starts the layout's timing once the presenter reports that the captcha was sent.
     */
    fun getCaptchaSuccess() {
        mLayout.startTiming()
    }

    override fun getBackModel(): String {
        return "com.landaRen.sdk.platform.module.login.NewAccountLoginActivity"
    }
}

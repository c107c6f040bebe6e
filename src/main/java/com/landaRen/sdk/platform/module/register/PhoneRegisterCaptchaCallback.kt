package com.landaRen.sdk.platform.module.register

import com.landaRen.sdk.platform.SdkActivity
import com.torvinor.openapi.ComboApplication

/** The phone register screen's captcha was sent: its countdown starts. */
class PhoneRegisterCaptchaCallback : NewPhoneRegisterPresenter.IPhoneCaptchaCallback {
    override fun onSuccess() {
        ((ComboApplication.getCurrentActivity() as? SdkActivity)?.baseModel as? PhoneRegisterActivity)?.getCaptchaSuccess()
    }

    override fun onFailed() {}
}

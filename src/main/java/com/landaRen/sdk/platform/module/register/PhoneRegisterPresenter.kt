package com.landaRen.sdk.platform.module.register

import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.module.login.PhoneLoginModel

/**
 * The phone register screen's presenter: NewPhoneRegisterPresenter's captcha and register login,
 * for the screen that checks the user agreement itself.
 */
class PhoneRegisterPresenter(activity: PhoneRegisterActivity) :
    BaseMvpPresenter<PhoneRegisterActivity, PhoneLoginModel>(activity, PhoneLoginModel()) {

    private val presenter = NewPhoneRegisterPresenter("Login.PhoneRegister")

    fun getCaptcha(mobile: String?, callback: NewPhoneRegisterPresenter.IPhoneCaptchaCallback) =
        presenter.getCaptcha(mobile, true, callback)

    fun login(mobile: String?, captcha: String?, isRegister: Boolean, checked: Boolean, callback: NewPhoneRegisterPresenter.IPhoneLoginCallback) =
        presenter.login(mobile, captcha.orEmpty(), isRegister, checked, callback)

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }
}

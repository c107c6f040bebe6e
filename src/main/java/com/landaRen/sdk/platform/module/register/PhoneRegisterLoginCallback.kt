package com.landaRen.sdk.platform.module.register

import com.landaRen.sdk.platform.SdkActivity
import com.torvinor.openapi.ComboApplication

/** The phone registered and logged in: the phone register screen closes; on failure it stays for another try. */
class PhoneRegisterLoginCallback : NewPhoneRegisterPresenter.IPhoneLoginCallback {
    override fun onSuccess() {
        val activity = ComboApplication.getCurrentActivity() as? SdkActivity
        if (activity?.baseModel is PhoneRegisterActivity) activity.finish()
    }

    override fun onFailed() {}
}

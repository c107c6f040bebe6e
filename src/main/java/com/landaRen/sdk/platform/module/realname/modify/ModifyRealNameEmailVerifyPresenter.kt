/*
 * Passes the email captcha requests for the real-name change to ModifyRealNameService.
 * verifyEmailCaptcha checks the captcha before calling the service, while emailCaptcha forwards
 * ticket, email and user name unchanged. Both report through the same VerifyCallback, and each can
 * be diverted to m__m under its own index, 0 or 1.
 */
package com.landaRen.sdk.platform.module.realname.modify

import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaren.combo.plugin.ui.BaseInterfacePresenter
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class ModifyRealNameEmailVerifyPresenter(currentInterfaceId: String) :
    BaseInterfacePresenter(currentInterfaceId) {

    fun verifyEmailCaptcha(ticket: String,captcha: String,callback: ModifyRealNameService.VerifyCallback) {
        ModifyRealNameEmailVerifyPresenter.m__m?.let {
            if (it.isRedirect(0)) {
                it.invocationDispatch(0, this, ticket, captcha, callback)
                return
            }
        }

        // An empty captcha stops here with a toast and the callback is never invoked, so a caller
        // waiting on it gets no result.
        if (captcha.isEmpty()){
            ReplaceableUIManager.showToast(MDKTools.getString("captcha_mail_empty"))
            return
        }


        // The ticket is passed through as given and is not checked here.
        ModifyRealNameService.verifyEmailCaptcha(ticket, captcha, callback)
    }


    fun emailCaptcha(ticket: String,email: String,userName:String,callback: ModifyRealNameService.VerifyCallback) {
        ModifyRealNameEmailVerifyPresenter.m__m?.let {
            if (it.isRedirect(1)) {
                it.invocationDispatch(1, this, ticket, email, userName, callback)
                return
            }
        }

        ModifyRealNameService.emailCaptcha(ticket, email,userName ,callback)
    }


    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}

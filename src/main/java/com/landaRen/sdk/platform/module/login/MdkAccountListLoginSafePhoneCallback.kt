/*
 * Receives the outcome of the safe-phone binding that the account-list entity handler starts, and
 * resumes the login flow from there. It keeps the login answer and merged account from before the
 * binding. A successful bind can therefore finish through the presenter's real-name-or-success
 * step. Going back reshows the login UI for the presenter's interface id, and closing closes that
 * interface; each method asks the hotfix hook first, using indices 0 to 2.
 */
package com.landaRen.sdk.platform.module.login

import com.landaRen.sdk.platform.callback.BindSafePhoneCallback
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class MdkAccountListLoginSafePhoneCallback(
    val handler: MdkAccountListLoginEntityHandler,
    private val entity: PhoneLoginEntity,
    private val backAccount: Account
) : BindSafePhoneCallback {

    companion object {
        // Hotfix hook: when it redirects a method index, the patched implementation runs instead.
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun onSuccess() {
        if (m__m?.isRedirect(0)==true){
            m__m?.invocationDispatch(0, this, *ArrayHelper.EMPTY)
            return
        }
        handler.presenter.goRealNameOrSuccess(entity, backAccount)
    }

    override fun onBack() {
        if (m__m?.isRedirect(1)==true){
            m__m?.invocationDispatch(1, this, *ArrayHelper.EMPTY)
            return
        }
        // The handler closed the login interface when binding started, so going back must show it
        // again rather than simply return.
        LoginManager.getInstance().reShowLoginUI(handler.presenter.currentInterfaceId)
    }

    override fun onClose() {
        if (m__m?.isRedirect(2)==true){
            m__m?.invocationDispatch(2, this, *ArrayHelper.EMPTY)
            return
        }
        ReplaceableUIManager.closeUserInterface(handler.presenter.currentInterfaceId)
    }
}

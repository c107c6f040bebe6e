/*
 * Receives the result of a passport login started for an account from the saved-account list. On
 * success it records the passport account id, then either runs a real-person check or reports id
 * and token to the login manager and closes the current interface. The real-person check's finish
 * action also closes that interface. On failure it toasts a message and records a failure trace;
 * for an invalid token it moves to one-key local-phone login if the phone lookup succeeded, and
 * otherwise to the login home page.
 */
package com.landaRen.sdk.platform.module.login

import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.module.login.localphone.LocalPhoneLoginManager
import com.landaRen.sdk.platform.module.passport.PassportBridge
import com.landaRen.sdk.platform.module.shiren.RealPersonManager
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.plugin.ui.UIStack
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.platform.account.sdk.callback.ILoginCallback

class PassportAccountListLoginCallback(
    val presenter: AccountListLoginPresenter,
    private val listAccount: Account
) : ILoginCallback {

    companion object {
        // Hotfix hook: when it redirects a method index, the patched implementation runs instead.
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * These two pass-through overrides use hotfix indices 3 and 4; the methods below use 0 to 2.
     */
    override fun onAuthLoginEnd(account: com.landaren.platform.account.sdk.bean.Account?) {
        if (m__m?.isRedirect(3)==true){
            m__m?.invocationDispatch(3, this, account)
            return
        }
        super.onAuthLoginEnd(account)
    }

    override fun onClose(what: Int) {
        if (m__m?.isRedirect(4)==true){
            m__m?.invocationDispatch(4, this, what)
            return
        }
        super.onClose(what)
    }

    override fun onCancel(what: Int) {
        if (m__m?.isRedirect(0)==true){
            m__m?.invocationDispatch(0, this, what)
            return
        }
        // The interface is shown again only when it is not already on the UI stack, so a cancel
        // never shows it twice.
        if (!UIStack.contains(presenter.currentInterfaceId)) {
            ReplaceableUIManager.showUserInterface(presenter.currentInterfaceId)
        }
    }

    override fun onFailed(code: Int, msg: String) {
        if (m__m?.isRedirect(1)==true){
            m__m?.invocationDispatch(1, this, code, msg)
            return
        }
        ReplaceableUIManager.showToast(PassportBridge.toastMessage(code, msg))
        MDKInternalTracker.traceAccountListLogin(MDKInternalTracker.ACCOUNT_LIST_LOGIN_FAILED,listAccount.uid)
        // Non-token failures stop after the toast and trace, and the current interface stays as it
        // is.
        if (PassportBridge.isTokenInvalid(code)) {
            // One-key login replaces this interface, so it is closed; the home-page path is given
            // the interface id instead.
            if (LocalPhoneLoginManager.isGetPhoneSucceed()){
                LocalPhoneLoginManager.openOneKeyLogin()
                ReplaceableUIManager.closeUserInterface(presenter.currentInterfaceId)
            }else{
                LoginManager.getInstance().showLoginHomePage(presenter.currentInterfaceId)
            }
        }
    }

    override fun onSuccess(passportAccount: com.landaren.platform.account.sdk.bean.Account?) {
        if (m__m?.isRedirect(2)==true){
            m__m?.invocationDispatch(2, this, passportAccount)
            return
        }
        // Success traces the passport account id, whereas failure traces the list entry's uid;
        // with a null account, null is traced.
        MDKInternalTracker.traceAccountListLogin(MDKInternalTracker.ACCOUNT_LIST_LOGIN_SUCCESS,passportAccount?.aid)
        // needRealPerson may be null, so only an explicit true starts the check, and the early
        // return leaves the interface open until the action closes it.
        if (passportAccount?.needRealPerson == true) {
            RealPersonManager.passportRealPeron(
                PassportAccountListLoginRealPersonAction(this)::invoke,
                null
            )
            return
        }
        // With a null account, both id and token are passed on as null.
        LoginManager.getInstance().loginResult(
            passportAccount?.aid,
            passportAccount?.tokenStr,
            false
        )
        ReplaceableUIManager.closeUserInterface(presenter.currentInterfaceId)
    }
}

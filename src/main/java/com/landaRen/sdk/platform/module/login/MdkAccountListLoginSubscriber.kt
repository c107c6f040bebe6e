/*
 * Subscribes to the phone-login request made for an account chosen from the saved-account list,
 * and its base class shows progress against the given activity. On a result it records a success
 * trace, then picks one path in order: reactivation, device grant, safe-phone binding, or the
 * presenter's real-name-or-success step. On an error it lets the base class react first, records a
 * failure trace and, for an invalid token, removes the saved entry and returns to the login home
 * page. Safe-phone binding passes the merged account to a separate callback that resumes the flow
 * later.
 */
package com.landaRen.sdk.platform.module.login

import android.app.Activity
import com.landaRen.sdk.platform.callback.PhoneLoginEntityProgressSubscriber
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.bind.BindManager
import com.landaRen.sdk.platform.module.login.reactive.ReactivateManager
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaRen.support.http.APIException
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class MdkAccountListLoginSubscriber(
    val presenter: AccountListLoginPresenter,
    private val listAccount: Account,
    activity: Activity,
    ) : PhoneLoginEntityProgressSubscriber(activity) {

    companion object {
        // Hotfix hook: when it redirects a method index, the patched implementation runs instead.
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * Replaces the base class's text for API exceptions with the token_invalid string; the
     * device-grant branch below toasts the same string.
     */
    override fun getAPIExceptionShow(): String {
        if (m__m?.isRedirect(0)==true){
            return m__m?.invocationDispatch(0, this, *ArrayHelper.EMPTY) as String
        }
        return MDKTools.getString("token_invalid")
    }

    override fun call0(t: PhoneLoginEntity) {
        if (m__m?.isRedirect(1)==true){
            m__m?.invocationDispatch(1, this, t)
            return
        }
        MDKInternalTracker.traceAccountListLogin(MDKInternalTracker.ACCOUNT_LIST_LOGIN_SUCCESS,listAccount.uid)
        // Reactivation stores the list entry itself, not the merged account built further down,
        // with the reactivation ticket that the answer carries.
        if (t.isReactiveRequired) {
            MDKConfig.getInstance().apply {
                // apply changes listAccount in place, so the list entry itself now carries the
                // ticket; if the answer has no account, the ticket is set to null.
                loggingAccount = listAccount.apply { reactivateTicket = t.account?.reactivateTicket }
            }
            ReactivateManager.navigate(presenter.currentInterfaceId)
            ReplaceableUIManager.closeUserInterface(presenter.currentInterfaceId)
            return
        }
        // A required device grant is handled like an invalid token: the user is told, logged out
        // and the saved entry is deleted by its id, and then the presenter goes back to the login
        // view.
        if (t.isDeviceGrantRequired) {
            ReplaceableUIManager.showToast(MDKTools.getString("token_invalid"))
            MDKAccountManager.setLoginStatus(false)
            DBManager.getInstance().deleteById(listAccount.id)
            presenter.backLoginView()
            return
        }
        // Unlike the entity handler, this merge converts with toAccount and also copies the
        // nickname from the list entry.
        val backAccount = t.account.toAccount().apply {
            type = listAccount.type
            loginAccount = listAccount.loginAccount
            nickName = listAccount.nickName
        }
        if (t.isSafeMobileRequired) {
            BindManager.getInstance().bindSafePhone(
                MdkAccountListLoginSubscriberSafePhoneCallback(this,t,backAccount),
                backAccount.uid, backAccount.token, backAccount.email
            )
            ReplaceableUIManager.closeUserInterface(presenter.currentInterfaceId)
            return
        }

        presenter.goRealNameOrSuccess(t, backAccount)
    }

    override fun onError(e: Throwable) {
        if (m__m?.isRedirect(2)==true){
            m__m?.invocationDispatch(2, this, e)
            return
        }
        // The base class handles the error before the trace and the cleanup below run.
        super.onError(e)
        MDKInternalTracker.traceAccountListLogin(MDKInternalTracker.ACCOUNT_LIST_LOGIN_FAILED,listAccount.uid)
        // Only an invalid-token API error deletes the saved entry and logs out; any other error
        // leaves the entry stored.
        if (e is APIException && e.isTokenInvalid) {
            DBManager.getInstance().deleteById(listAccount.id)
            MDKAccountManager.setLoginStatus(false)
            LoginManager.getInstance().showLoginHomePage(presenter.currentInterfaceId)
        }
    }
}

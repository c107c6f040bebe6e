/*
 * Handles a phone-login answer for an account picked from the saved-account list, acting as a
 * one-argument function over that answer. It merges the answer's account with two fields from the
 * list entry, then takes exactly one of three paths: reactivation, safe-phone binding, or the
 * presenter's real-name-or-success step. The first two paths close the current interface before
 * returning. The binding path hands the merged account to a separate safe-phone callback, which
 * resumes the flow later.
 */
package com.landaRen.sdk.platform.module.login

import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.bind.BindManager
import com.landaRen.sdk.platform.module.login.reactive.ReactivateManager
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import kotlin.jvm.functions.Function1

class MdkAccountListLoginEntityHandler(
    val presenter: AccountListLoginPresenter,
    private val listAccount: Account,
) : Function1<PhoneLoginEntity, Unit> {

    companion object {
        // Hotfix hook: when it redirects a method index, the patched implementation runs instead.
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun invoke(entity: PhoneLoginEntity) {
        if (m__m?.isRedirect(0)==true){
            m__m?.invocationDispatch(0, this, entity)
            return
        }

        // The answer's account supplies uid, token and email, and the list entry overrides type
        // and loginAccount, so the merged account keeps the list entry's values for those two
        // fields.
        val backAccount = entity.account.toTapTapAccount().apply {
            type = listAccount.type
            loginAccount = listAccount.loginAccount
        }

        // The checks run in order: reactivation before safe-phone binding, and binding before the
        // normal finish, so an answer that flags both only reaches reactivation.
        if (entity.isReactiveRequired) {
            MDKConfig.getInstance().apply{

                // The merged account is stored in the shared config before the reactivation screen
                // is opened.
                loggingAccount = backAccount
            }
            ReactivateManager.navigate(presenter.currentInterfaceId)
            ReplaceableUIManager.closeUserInterface(presenter.currentInterfaceId)
            return
        }

        if (entity.isSafeMobileRequired){
            BindManager.getInstance().bindSafePhone(
                MdkAccountListLoginSafePhoneCallback(this,entity,backAccount),
                backAccount.uid, backAccount.token, backAccount.email
            )
            // The login interface closes right after binding starts; the callback later finishes
            // the login, reshows the login UI or closes again.
            ReplaceableUIManager.closeUserInterface(presenter.currentInterfaceId)
            return
        }
        presenter.goRealNameOrSuccess(entity, backAccount)
    }
}

/*
 * Turns an auth ticket into a logged-in account. loginByAuthTicket sends the ticket to
 * AccountService. afterLogin takes the resulting PhoneLoginEntity and routes it to reactivation,
 * device verification, safe-phone binding, or goRealNameOrBack. goRealNameOrBack saves the account
 * and then opens real-name binding, real-name modification or a real-person check, or reports the
 * login result directly. Steps hand the account to each other through MDKConfig, and each method
 * defers to the m__m director when its index is redirected.
 */
package com.landaRen.sdk.platform.module.login.auth

import android.text.TextUtils
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.callback.BindSafePhoneCallback
import com.landaRen.sdk.platform.callback.RealNameCallback
import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.bind.BindManager
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.login.reactive.ReactivateManager
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameManager
import com.landaRen.sdk.platform.module.shiren.RealPersonManager
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import rx.Observable

object AuthLoginService {

    // Set by the hotfix runtime to redirect method calls
    @JvmField
    var m__m: RuntimeDirector? = null

    fun loginByAuthTicket(ticket: String): Observable<PhoneLoginEntity> {
        m__m?.let {
            if (it.isRedirect(0)) {
                return it.invocationDispatch(0, this, ticket) as Observable<PhoneLoginEntity>
            }
        }
        // The ticket is the only request field; the map is passed through
        // HttpCompleteUtils.completeNotSign before being sent.
        return AccountService.loginByAuthTicket(
            HttpCompleteUtils.completeNotSign(
                hashMapOf(
                    "ticket" to ticket
                )
            )
        )
    }

    /**
     * sourceViewID is both the interface closed at the end and the key for the tracker source.
     * Only the three listed IDs map to a source; any other ID gives an empty string.
     */
    fun afterLogin(
        parentEntity: PhoneLoginEntity?,
        userName: String?,
        ticket: String?,
        sourceViewID: String
    ) {
        m__m?.let {
            if (it.isRedirect(1)) {
                it.invocationDispatch(1, this, parentEntity, userName, ticket, sourceViewID)
                return
            }
        }
        // Saas
        val trackSourceViewID = when (sourceViewID) {
            "Login.PhoneLogin" -> {
                // Saas
                AuthTracker.SOURCE_VIEW_CAPTCHA
            }

            "Login.AccountLogin" -> {
                // Saas
                AuthTracker.SOURCE_VIEW_ACCOUNT
            }

            "Login.MiYouSheLogin" -> {
                // Saas
                AuthTracker.SOURCE_VIEW_AUTH
            }

            else -> ""
        }
        // A null entity does nothing at all: no tracking, no account update and no screen closing.
        parentEntity?.let {
            val loginEntity = it.account
            // Stores the account uid in MDKConfig together with the literal 5 before any branch
            // runs.
            MDKConfig.getInstance().setAccountInfo(loginEntity?.uid, 5)

            // Saas
            AuthTracker.loginSucceed(ticket, trackSourceViewID)

            // Builds the Account with type 5 and uses userName, or "" when it is null, as both
            // nickname and login account.
            val account = it.account.toAccount().apply {
                type = 5
                this.nickName = userName ?: ""
                this.loginAccount = this.nickName
            }
            when {
                // The flags are checked in order, so reactivation wins over device grant, and
                // device grant wins over safe mobile. For example, an entity with both
                // isDeviceGrantRequired and isSafeMobileRequired set only gets device verification
                // here.
                parentEntity.isReactiveRequired -> {
                    // Reactivation stores the account as loggingAccount rather than
                    // currentAccount, hands off to ReactivateManager and then closes the source
                    // screen.
                    MDKConfig.getInstance().loggingAccount = account
                    ReactivateManager.navigate(sourceViewID)
                    ReplaceableUIManager.closeUserInterface(sourceViewID)
                }
                parentEntity.isDeviceGrantRequired -> {
                    MDKConfig.getInstance().currentAccount = account
                    // Sets currentAccount but marks login status false, then starts verification
                    // with the verify mobile and type and with flags for whether mobile and
                    // safeMobile are non-empty.
                    MDKAccountManager.setLoginStatus(false)
                    LoginManager.getInstance().startLoginVerify(
                        ComboApplication.getCurrentActivity(),
                        loginEntity.verifyMobile,
                        loginEntity.verifyType,
                        !TextUtils.isEmpty(loginEntity.mobile),
                        !TextUtils.isEmpty(loginEntity.safeMobile),
                        parentEntity,
                        sourceViewID
                    )
                    ReplaceableUIManager.closeUserInterface(sourceViewID)
                }
                parentEntity.isSafeMobileRequired -> {
                    // Only a successful bind continues to goRealNameOrBack; onBack and onClose are
                    // empty, so the flow ends there. The source screen is closed right after the
                    // bind is started.
                    BindManager.getInstance().bindSafePhone(
                        object : BindSafePhoneCallback {
                            override fun onSuccess() {
                                goRealNameOrBack(parentEntity, account, sourceViewID)
                            }

                            override fun onBack() {
                            }

                            override fun onClose() {
                            }
                        },
                        account.uid,
                        account.token,
                        account.email
                    )
                    ReplaceableUIManager.closeUserInterface(sourceViewID)
                }
                else -> {
                    goRealNameOrBack(parentEntity, account, sourceViewID)
                }
            }
        }
    }

    /*
     * continue with the real name steps if required, otherwise finish the login
     */
    private fun goRealNameOrBack(
        parentEntity: PhoneLoginEntity,
        currentAccount: Account,
        sourceViewID: String
    ) {
        m__m?.let {
            if (it.isRedirect(2)) {
                it.invocationDispatch(2, this, parentEntity, currentAccount, sourceViewID)
                return
            }
        }
        // The account returned by DBManager.saveOrUpdate becomes currentAccount before any branch,
        // so the real-name callback later reads it back from MDKConfig.
        MDKConfig.getInstance().setCurrentAccount(
            DBManager.getInstance().saveOrUpdate(currentAccount)
        )
        when {
            parentEntity.needBindRealName() -> {
                // On real-name success, loginResult reports MDKConfig's current uid and token;
                // onFailed does nothing. The literal 1 is passed as it stands.
                RealNameManager.getInstance().open(object : RealNameCallback {
                    override fun onSuccess() {
                        val account = MDKConfig.getInstance().currentAccount
                        LoginManager.getInstance().loginResult(account.uid, account.token, false)
                    }

                    override fun onFailed() {
                    }
                }, 1)
                ReplaceableUIManager.closeUserInterface(sourceViewID)
            }
            parentEntity.needModifyRealName() -> {
                ModifyRealNameManager.open(parentEntity)
                ReplaceableUIManager.closeUserInterface(sourceViewID)
            }
            // Unlike the other branches, this one does not close sourceViewID itself; it passes
            // the ID to RealPersonManager.open instead.
            parentEntity.needRealPerson() -> {
                RealPersonManager.open(parentEntity, sourceViewID)
            }
            else -> {
                // When no extra step is needed, the login result is reported with uid, token and
                // false, and then the source screen is closed.
                LoginManager.getInstance().loginResult(
                    currentAccount.uid,
                    currentAccount.token,
                    false
                )
                ReplaceableUIManager.closeUserInterface(sourceViewID)
            }
        }
    }
}

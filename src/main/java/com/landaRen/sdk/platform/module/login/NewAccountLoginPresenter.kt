/*
 * Runs the account-and-password login screen. It checks the typed credentials and requires the
 * user agreement checkbox. It then logs in through the passport platform, or through a man-machine
 * check followed by an RSA-encrypted AccountService request. A returned PhoneLoginEntity goes
 * through one follow-up step (reactivation, device verification, phone binding, real-name or
 * real-person) before LoginManager.loginResult reports the login and the interface closes.
 * tapTapLogin and authLogin are parallel entry points that share goRealNameOrBack or hand off to
 * AuthLoginService.afterLogin. Each method first asks the shared m__m whether its index is
 * redirected; if so, it passes its arguments to invocationDispatch and skips its own body.
 */
package com.landaRen.sdk.platform.module.login

import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import com.torvinor.module.platform.http.ProgressSubscriber
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.MDKInternal
import com.landaRen.sdk.platform.callback.BindSafePhoneCallback
import com.landaRen.sdk.platform.callback.RealNameCallback
import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.utils.AgreeAlertManager
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.login.auth.AuthLoginManager
import com.landaRen.sdk.platform.module.login.auth.AuthLoginService
import com.landaRen.sdk.platform.module.login.auth.AuthTracker
import com.landaRen.sdk.platform.module.login.third.TapTapManager
import com.landaRen.sdk.platform.module.login.third.TapTapTracker
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameManager
import com.landaRen.sdk.platform.module.shiren.RealPersonManager
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaRen.sdk.platform.module.passport.PassportBridge
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.sdk.platform.module.bind.BindManager
import com.landaRen.sdk.platform.module.login.reactive.ReactivateManager
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.RSAUtils
import com.landaRen.support.http.APIException
import com.landaren.combo.plugin.ui.BaseInterfacePresenter
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.plugin.ui.UIStack
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.platform.account.sdk.bean.Account as PassportAccount
import com.landaren.platform.account.sdk.callback.ILoginCallback

import org.json.JSONObject

import rx.Observable

/**
 * Presenter bound to one interface id; every show, close and UIStack check below uses
 * currentInterfaceId, so it decides which screen these flows reopen or dismiss.
 */
class NewAccountLoginPresenter(currentInterfaceId: String) :
    BaseInterfacePresenter(currentInterfaceId) {

    override fun onCreate() {
        if (m__m?.isRedirect(0) == true) {
            m__m?.invocationDispatch(0, this, *ArrayHelper.EMPTY)
            return
        }
        super.onCreate()
        // Unticks the agreement checkbox whenever the presenter is created, so each new screen
        // starts unconfirmed.
        updateCheck(false)
    }

    override fun onDestroy() {
        if (m__m?.isRedirect(1) == true) {
            m__m?.invocationDispatch(1, this, *ArrayHelper.EMPTY)
            return
        }
        super.onDestroy()
        // Base cleanup runs first, then AuthLoginManager's receiver is stopped.
        AuthLoginManager.stopMYSAuthReceiver()
    }

    /**
     * Entry for the account form. Missing keys make getString throw, and the empty catch leaves
     * the variable as "", so {"account":"a"} with no password reaches the password_empty toast
     * rather than failing.
     */
    fun login(param: JSONObject, isUserAgreementChecked: Boolean) {
        if (m__m?.isRedirect(2) == true) {
            m__m?.invocationDispatch(2, this, *arrayOf(param, isUserAgreementChecked))
            return
        }

        var username = ""
        var password = ""

        try {
            username = param.getString("account")
            password = param.getString("password")
        } catch (_: Exception) {
        }
        if (username.isNullOrEmpty()) {
            ReplaceableUIManager.showToast(MDKTools.getString("account_empty"))
            return
        }

        if (password.isNullOrEmpty()) {
            ReplaceableUIManager.showToast(MDKTools.getString("password_empty"))
            return
        }

        // An unticked box does not block the login outright: the alert's callback ticks the box
        // through updateCheck(true) and only then calls startLogin with the same credentials.
        if (!isUserAgreementChecked) {
            AgreeAlertManager.showDefaultAgreeAlert(
                MDKTools.getString("user_agreement_alert_content")
            ) {
                updateCheck(true)
                startLogin(username, password)
            }
            return
        }

        startLogin(username, password)
    }

    private fun startLogin(username: String, password: String) {
        if (m__m?.isRedirect(3) == true) {
            m__m?.invocationDispatch(3, this, *arrayOf(username, password))
            return
        }

        // Login progress is traced as 5 here; the shown callbacks trace 6 on success and 7 on
        // failure.
        MDKInternalTracker.traceLogin(2, 5)
        // With passport enabled the man-machine check is skipped entirely; otherwise the request
        // waits for that check.
        if (MDKInternal.isOpenPassport()) {
            passportLogin(username, password)
        } else {
            ManMachineVerify.verify(
                "/shield/api/login",
                "login",
                null,
                null,
                username,
                object : ManMachineVerify.MMVerifyCallback {
                    // The header may be null and is forwarded unchanged into the request built by
                    // the private login overload.
                    override fun passed(header: String?) {
                        realLogin(username, password, header)
                    }
                })
        }
    }

    private fun passportLogin(username: String, password: String) {
        if (m__m?.isRedirect(4) == true) {
            m__m?.invocationDispatch(4, this, *arrayOf(username, password))
            return
        }

        // If passportPlatform() returns null, the ?. call is skipped and no callback, trace or
        // toast follows.
        MDKInternal.passportPlatform()
            ?.login(ComboApplication.getCurrentActivity(), username, password, object : ILoginCallback {
                override fun onCancel(code: Int) {
                    // Cancelling reopens this interface only when it is not already on the
                    // UIStack, which avoids stacking a second copy.
                    if (!UIStack.contains(currentInterfaceId)) {
                        ReplaceableUIManager.showUserInterface(currentInterfaceId)
                    }
                }

                override fun onFailed(code: Int, msg: String) {
                    // In the reset-password case the screen is shown first, and 100 ms later, on
                    // the main looper, accountLoginWithUsername is called with msg as its
                    // argument.
                    if (PassportBridge.isResetPassword(code, msg)) {
                        ReplaceableUIManager.showToast(
                            MDKTools.getString("change_password_success"),
                            "positive"
                        )
                        if (!UIStack.contains(currentInterfaceId)) {
                            ReplaceableUIManager.showUserInterface(currentInterfaceId)
                        }
                        Handler(Looper.getMainLooper()).postDelayed({
                            LoginManager.getInstance().accountLoginWithUsername(msg)
                        }, 100L)
                    } else {
                        ReplaceableUIManager.showToast(PassportBridge.toastMessage(code, msg))
                    }
                    // The failure trace is recorded for both the reset-password and the toast
                    // branch.
                    MDKInternalTracker.traceLogin(2, 7)
                }

                override fun onSuccess(account: PassportAccount?) {
                    MDKInternalTracker.traceLogin(2, 6)
                    // Accounts needing a real-person check defer loginResult to RealPersonManager,
                    // whose two lambdas close this interface or reshow login. Otherwise aid and
                    // tokenStr are reported directly, and both are null when account is null.
                    if (account?.needRealPerson == true) {
                        RealPersonManager.passportRealPeron(
                            {
                                ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                            },
                            {
                                LoginManager.getInstance().reShowLoginUI(currentInterfaceId)
                            })
                    } else {
                        LoginManager.getInstance().loginResult(
                            account?.aid, account?.tokenStr, false
                        )
                        ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                    }
                }
            })
    }

    private fun realLogin(username: String, password: String, verifyHeader: String?) {
        if (m__m?.isRedirect(5) == true) {
            m__m?.invocationDispatch(5, this, *arrayOf(username, password, verifyHeader))
            return
        }

        compositeSubscription.add(
            login(
                username, password, verifyHeader
            ).subscribe(loginResultSubscriber(username))
        )
    }

    /**
     * Builds the subscriber that turns a password-login response into the next step. The flags are
     * checked in order (reactivation, device grant, phone binding, otherwise real-name), so only
     * the first true flag is acted on. For example, isReactiveRequired and isSafeMobileRequired
     * both true leads only to reactivation.
     */
    internal fun loginResultSubscriber(username: String?): ProgressSubscriber<PhoneLoginEntity> {
        if (m__m?.isRedirect(6) == true) {
            return m__m?.invocationDispatch(
                6,
                this,
                *arrayOf(username)
            ) as ProgressSubscriber<PhoneLoginEntity>
        }

        return object : ProgressSubscriber<PhoneLoginEntity>() {
            override fun getNoticeText(): String? {
                return MDKTools.getString("login_request")
            }

            /**
             * API errors are not shown by the base class, because onError below shows its own
             * toast or register tips.
             */
            override fun isApiExceptionShow(): Boolean {
                return false
            }

            override fun call(parentEntity: PhoneLoginEntity?) {
                // A null entity ends the call silently, with no trace and no UI change.
                parentEntity ?: return
                // The uid is recorded with type 2, the same value later given to account.type for
                // password logins.
                MDKConfig.getInstance().setAccountInfo(
                    parentEntity.account?.uid, 2
                )

                MDKInternalTracker.traceLogin(2, 6)
                val account = parentEntity.account.toAccount()
                // loginAccount keeps what the user typed, not a server-side name.
                account.loginAccount = username
                account.type = 2

                if (parentEntity.isReactiveRequired) {
                    // Reactivation stores the account as loggingAccount instead of currentAccount,
                    // then navigates and closes this interface.
                    MDKConfig.getInstance().loggingAccount = account
                    //如果状态是注销
                    ReactivateManager.navigate(currentInterfaceId)
                    ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                } else if (parentEntity.isDeviceGrantRequired) {
                    //显示验证绑定手机
                    MDKConfig.getInstance().currentAccount = account
                    // The account is made current but the login status stays false until
                    // startLoginVerify completes. Its two booleans are true when mobile or
                    // safeMobile is non-empty.
                    MDKAccountManager.setLoginStatus(false)
                    LoginManager.getInstance().startLoginVerify(
                        ComboApplication.getCurrentActivity(),
                        parentEntity.account!!.verifyMobile,
                        parentEntity.account!!.verifyType,
                        !TextUtils.isEmpty(parentEntity.account!!.mobile),
                        !TextUtils.isEmpty(parentEntity.account!!.safeMobile),
                        parentEntity,
                        currentInterfaceId
                    )
                    ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                } else if (parentEntity.isSafeMobileRequired) {
                    //显示绑定手机
                    BindManager.getInstance().bindSafePhone(object : BindSafePhoneCallback {
                        override fun onSuccess() {
                            goRealNameOrBack(parentEntity, account, false)
                        }

                        override fun onBack() {
                            MDKConfig.getInstance().clearCurrentAccount()
                            if (!UIStack.contains(currentInterfaceId)) {
                                ReplaceableUIManager.showUserInterface(currentInterfaceId)
                            }
                        }

                        override fun onClose() {
                            ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                        }
                    }, account.uid, account.token, account.email)
                    ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                } else {
                    // 显示实名认证的 UI
                    goRealNameOrBack(parentEntity, account, false)
                }
            }

            override fun onError(e: Throwable?) {
                // Base handling runs first; then failure is traced as 7 and any message is posted
                // to the current activity's UI thread, so nothing shows when no activity is
                // current.
                super.onError(e)
                MDKInternalTracker.traceLogin(2, 7)
                ComboApplication.getCurrentActivity()?.runOnUiThread {
                    // Only APIException produces feedback: an unregistered phone shows register
                    // tips, and any other API error toasts its message. Other throwables show
                    // nothing here.
                    if (e is APIException) {
                        if (e.isPhoneNoReg) {
                            LoginManager.getInstance()
                                .showRegisterTips(ComboApplication.getCurrentActivity())
                        } else {
                            e.message?.let {
                                ReplaceableUIManager.showToast(it)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Third-party login entry. The passport branch repeats passportLogin's callbacks but records
     * no traces and does not retry login after a password reset.
     */
    fun tapTapLogin() {
        if (m__m?.isRedirect(7) == true) {
            m__m?.invocationDispatch(7, this, *ArrayHelper.EMPTY)
            return
        }

        if (MDKInternal.isOpenPassport()) {
            MDKInternal.passportPlatform()
                ?.taptapVerify(ComboApplication.getCurrentActivity(), object : ILoginCallback {
                    override fun onCancel(code: Int) {
                        if (!UIStack.contains(currentInterfaceId)) {
                            ReplaceableUIManager.showUserInterface(currentInterfaceId)
                        }
                    }

                    override fun onFailed(code: Int, msg: String) {
                        if (PassportBridge.isResetPassword(code, msg)) {
                            ReplaceableUIManager.showToast(
                                MDKTools.getString("change_password_success"),
                                "positive"
                            )
                            if (!UIStack.contains(currentInterfaceId)) {
                                ReplaceableUIManager.showUserInterface(currentInterfaceId)
                            }
                        } else {
                            ReplaceableUIManager.showToast(PassportBridge.toastMessage(code, msg))
                        }
                    }

                    override fun onSuccess(account: PassportAccount?) {
                        if (account?.needRealPerson == true) {
                            RealPersonManager.passportRealPeron(
                                {
                                    ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                                },
                                {
                                    LoginManager.getInstance().reShowLoginUI(currentInterfaceId)
                                })
                        } else {
                            LoginManager.getInstance().loginResult(
                                account?.aid, account?.tokenStr, false
                            )
                            ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                        }
                    }

                })
        } else {
            TapTapManager.getInstance()
                .login(ComboApplication.getCurrentActivity()) { errorCode, loginResponse ->
                    if (errorCode == 0) {
                        val macKey = loginResponse?.token?.mac_key
                        val kid = loginResponse?.token?.kid

                        tapTapVerify(macKey, kid)
                    }
                }
        }
    }

    /**
     * Exchanges the mac key and kid for a PhoneLoginEntity. Unlike realLogin, this subscription is
     * not added to compositeSubscription.
     */
    private fun tapTapVerify(macKey: String?, kid: String?) {
        if (m__m?.isRedirect(8) == true) {
            m__m?.invocationDispatch(8, this, *arrayOf(macKey, kid))
            return
        }

        TapTapManager.getInstance().compileTaptapModel(macKey, kid, true)
            .subscribe(object : ProgressSubscriber<PhoneLoginEntity>() {
                override fun isApiExceptionShow(): Boolean {
                    return false
                }

                override fun call(parentEntity: PhoneLoginEntity?) {
                    parentEntity ?: return
                    // Type 4 marks this flow, both for the stored account info and for
                    // account.type.
                    MDKConfig.getInstance().setAccountInfo(
                        parentEntity.account?.uid, 4
                    )
                    TapTapTracker.traceLoginSucceed()
                    val account = parentEntity.account.toTapTapAccount()
                    // The nickname stands in for the login name, since no username was typed in
                    // this flow.
                    account.loginAccount =
                        account.nickName
                    account.type = 4
                    // There is no device-grant branch here, and binding success reopens this
                    // interface instead of continuing to goRealNameOrBack.
                    if (parentEntity.isReactiveRequired) {
                        MDKConfig.getInstance().loggingAccount = account
                        //如果状态是注销
                        ReactivateManager.navigate(currentInterfaceId)
                        ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                    } else if (parentEntity.isSafeMobileRequired) {
                        //显示绑定手机
                        BindManager.getInstance().bindSafePhone(object : BindSafePhoneCallback {
                            override fun onSuccess() {
                                ReplaceableUIManager.showUserInterface(currentInterfaceId)
                            }

                            override fun onBack() {
                                MDKConfig.getInstance().clearCurrentAccount()
                                if (!UIStack.contains(currentInterfaceId)) {
                                    ReplaceableUIManager.showUserInterface(currentInterfaceId)
                                }
                            }

                            override fun onClose() {
                                ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                            }
                        }, account.uid, account.token, account.email)
                        ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                    } else {
                        // 显示实名认证的 UI
                        goRealNameOrBack(parentEntity, account, true)
                    }
                }

                // Non-API errors produce neither feedback nor a failure trace.
                override fun onError(e: Throwable?) {
                    super.onError(e)
                    if (e is APIException) {
                        // An unregistered account is sent to phone binding with the same macKey
                        // and kid plus a fixed activity class name, and is traced as a skipped
                        // bind.
                        if (e.isTaptapNoReg) {
                            BindManager.getInstance().bindTaptapbyPhone(
                                macKey,
                                kid,
                                "com.landaRen.sdk.platform.module.login.NewAccountLoginActivity",
                                currentInterfaceId
                            )
                            TapTapTracker.traceLoginFailed(TapTapTracker.FailReason.REASON_SKIP_BIND)
                        } else {
                            // This flow toasts describe rather than message, then traces the SDK
                            // failure.
                            e.describe?.let {
                                ReplaceableUIManager.showToast(
                                    it
                                )
                            }
                            TapTapTracker.traceLoginFailed(TapTapTracker.FailReason.REASON_SDK_FAIL)
                        }
                    }
                }
            })
    }

    /**
     * Same agreement gate as login: when unticked, the alert's callback ticks the box before
     * starting the auth flow.
     */
    fun authLogin(isCheck: Boolean) {
        if (m__m?.isRedirect(9) == true) {
            m__m?.invocationDispatch(9, this, *arrayOf(isCheck))
            return
        }

        if (!isCheck) {
            val noticeText = MDKTools.getString("user_agreement_alert_content")
            AgreeAlertManager.showDefaultAgreeAlert(noticeText) {
                updateCheck(true)
                startMYSAuth()
            }
            return
        }
        startMYSAuth()
    }

    /**
     * Syncs the agreement checkbox on the fixed Login.AccountLogin interface, not on
     * currentInterfaceId. It sets the element, pushes it through updateUI, then sends message 3
     * with a JSON payload. For true, the payload holds the checkbox id, status_name "is_checked"
     * and status_value "true".
     */
    fun updateCheck(isCheck: Boolean) {
        if (m__m?.isRedirect(10) == true) {
            m__m?.invocationDispatch(10, this, *arrayOf(isCheck))
            return
        }

        val uiDefine =
            ReplaceableUIManager.getInterfaceEvent("Login.AccountLogin")
        val checkbox =
            uiDefine.elementsManager().getElement("Login.AccountLogin.UserAgreementCheckBox")
        checkbox.isChecked = isCheck
        uiDefine.updateUI(arrayListOf(checkbox))
        val extend = GsonUtils.toString(
            mapOf(
                "id" to checkbox.id,
                "status_name" to "is_checked",
                "status_value" to isCheck.toString()
            )
        )
        uiDefine.notifyMessage(
            3,
            extend
        )
    }

    private fun startMYSAuth() {
        if (m__m?.isRedirect(11) == true) {
            m__m?.invocationDispatch(11, this, *ArrayHelper.EMPTY)
            return
        }

        // Null ticket or userName become "" before authVerify, so that method only ever receives
        // non-null strings.
        AuthLoginManager.openMYSAuth(ComboApplication.getCurrentActivity(), "Login.AccountLogin") { ticket, userName ->
            authVerify(ticket.orEmpty(), userName.orEmpty())
        }
        // The click is tracked right after openMYSAuth returns, so it can be recorded before the
        // callback runs.
        AuthTracker.clickAuth(AuthTracker.SOURCE_VIEW_ACCOUNT)
    }


    /**
     * Trades an auth ticket for a PhoneLoginEntity and hands the whole result to
     * AuthLoginService.afterLogin, which receives the entity even when it is null.
     */
    private fun authVerify(ticket: String, userName: String) {
        if (m__m?.isRedirect(12) == true) {
            m__m?.invocationDispatch(12, this, *arrayOf(ticket, userName))
            return
        }

        AuthTracker.tokenRequest(ticket, AuthTracker.SOURCE_VIEW_ACCOUNT)
        compositeSubscription.add(
            AuthLoginService.loginByAuthTicket(ticket)
                .subscribe(object : ProgressSubscriber<PhoneLoginEntity>() {
                    override fun getNoticeText(): String {
                        return MDKTools.getString("login_request")
                    }

                    override fun call(entity: PhoneLoginEntity?) {
                        AuthLoginService.afterLogin(
                            entity,
                            userName,
                            ticket,
                            currentInterfaceId
                        )
                    }

                    // Any error, API or not, is tracked as a token-request failure for this
                    // ticket.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        AuthTracker.loginFailed(
                            ticket, AuthTracker.SOURCE_VIEW_ACCOUNT,
                            AuthTracker.FAIL_REASON_TOKEN_REQUEST
                        )
                    }
                })
        )
    }

    /**
     * Saves the account (saveTapTapAccount or saveOrUpdate) and makes the returned record current,
     * then runs one check in order: bind real name, modify real name, real person, otherwise
     * finish the login.
     */
    private fun goRealNameOrBack(
        entity: PhoneLoginEntity, currentAccount: Account, isTapTap: Boolean
    ) {
        if (m__m?.isRedirect(13) == true) {
            m__m?.invocationDispatch(13, this, *arrayOf(entity, currentAccount, isTapTap))
            return
        }

        if (isTapTap) {
            MDKConfig.getInstance()
                .setCurrentAccount(DBManager.getInstance().saveTapTapAccount(currentAccount))
        } else {
            MDKConfig.getInstance()
                .setCurrentAccount(DBManager.getInstance().saveOrUpdate(currentAccount))
        }
        if (entity.needBindRealName()) {
            RealNameManager.getInstance().open(
                object : RealNameCallback {
                    // This isTaptap comes from the real-name callback, not from the outer
                    // parameter. When false, uid and token are read from the saved current account
                    // rather than from currentAccount.
                    override fun onSuccess(isTaptap: Boolean) {
                        if (isTaptap) {
                            ReplaceableUIManager.showUserInterface(currentInterfaceId)
                        } else {
                            LoginManager.getInstance()
                                .loginResult(
                                    MDKConfig.getInstance().currentAccount.uid,
                                    MDKConfig.getInstance().currentAccount.token,
                                    false
                                )
                            LoginSuccessTipsManager.getInstance().showOld()
                            ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                        }
                    }

                    override fun onBack() {
                        if (!UIStack.contains(currentInterfaceId)) {
                            ReplaceableUIManager.showUserInterface(currentInterfaceId)
                        }
                    }

                    override fun onClose() {
                        ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                    }
                }, if (isTapTap) 5 else 1
            )
            // Login closes as soon as the real-name flow opens; its callbacks reopen or report
            // later.
            ReplaceableUIManager.closeUserInterface(currentInterfaceId)
        } else if (entity.needModifyRealName()) {
            ModifyRealNameManager.open(entity)
            ReplaceableUIManager.closeUserInterface(currentInterfaceId)
        } else if (entity.needRealPerson()) { //需要实人
            // This branch leaves the login interface open and gives RealPersonManager the id to
            // manage.
            RealPersonManager.open(entity, currentInterfaceId)
        } else {
            // With no pending checks, the argument's uid and token are reported instead of those
            // of the record returned by the save.
            LoginManager.getInstance().loginResult(
                currentAccount.uid, currentAccount.token, false
            )
            LoginSuccessTipsManager.getInstance().showOld()
            ReplaceableUIManager.closeUserInterface(currentInterfaceId)
        }

    }

    /**
     * Private overload chosen over the public login because the three arguments are strings. It
     * returns the request Observable without subscribing, so nothing is sent until realLogin
     * subscribes.
     */
    private fun login(
        username: String,
        password: String,
        verifyHeader: String?
    ): Observable<PhoneLoginEntity> {
        if (m__m?.isRedirect(14) == true) {
            return m__m?.invocationDispatch(
                14, this, *arrayOf(username, password, verifyHeader)
            ) as Observable<PhoneLoginEntity>
        }

        // The password is encrypted with the embedded public key, and only the ciphertext is put
        // into the parameters.
        val cryptoPw = RSAUtils.encryptByPublicKey(
            password,
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n"
        )

        val loginParams = HashMap<String, Any?>().apply {
            put("account", username)
            put("password", cryptoPw)
            // is_crypto tells the request that the password field holds ciphertext.
            put("is_crypto", true)
        }
        // The parameter map goes through completeNotSign before it is sent along with the
        // man-machine header.
        val map = HttpCompleteUtils.completeNotSign(loginParams)
        return AccountService.login(verifyHeader, map)
    }

    companion object {
        // Hot-patch hook; stays null unless a patch is installed
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}

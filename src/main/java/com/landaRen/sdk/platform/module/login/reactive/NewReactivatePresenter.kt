/*
 * Reactivates the account that is currently logging in, then sends the user down one of several
 * follow-up paths based on the server's PhoneLoginEntity and on shared MDKConfig state. If
 * MDKConfig holds a tempAccount, the user is in a binding flow. With a macKey the flow is TapTap
 * binding (createTicket → startTapTapBinding → goRealNameOrBack). Without one it is guest binding
 * (startBinding). Otherwise the login continues through device verification, safe-phone binding
 * and real-name checks before LoginManager.loginResult is reported. Every request is added to
 * compositeSubscription, and any binding failure ends in bindError, which clears tempAccount.
 */
package com.landaRen.sdk.platform.module.login.reactive

import android.content.Intent
import android.text.TextUtils
import com.torvinor.module.platform.http.ProgressSubscriber
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.callback.BindSafePhoneCallback
import com.landaRen.sdk.platform.callback.PhoneLoginEntityProgressSubscriber
import com.landaRen.sdk.platform.callback.RealNameCallback
import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.sdk.platform.module.bind.BindManager
import com.landaRen.sdk.platform.module.init.InitManager
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameManager
import com.landaRen.sdk.platform.module.shiren.RealPersonManager
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaRen.support.http.APIException
import com.landaRen.support.utils.Base64Utils
import com.landaRen.support.utils.GsonUtils
import com.landaren.combo.plugin.ui.BaseInterfacePresenter
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * 账号激活
 */
class NewReactivatePresenter(currentInterfaceId: String, @JvmField val sourceViewID: String) :
    BaseInterfacePresenter(currentInterfaceId) {

    companion object {
        /**
         * When this RuntimeDirector is set and isRedirect(n) is true for a method's index, that
         * method hands its arguments to invocationDispatch and skips its own body. The indices run
         * from 0 for reactivate to 7 for bindError.
         */
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * 账号激活
     */
    fun reactivate(
        macKey: String? = null,
        kid: String? = null
    ) {
        if (m__m?.isRedirect(0) == true) {
            m__m?.invocationDispatch(0, this, macKey, kid)
            return
        }
        // Returns silently when no account is logging in, so no request or trace is made.
        val account = MDKConfig.getInstance().loggingAccount ?: return
        MDKInternalTracker.trace(MDKInternalTracker.ACTIVE_REQUEST)
        // The reactivateTicket of the logging account identifies which account the server should
        // reactivate.
        val subscription = ReactivateAccountService.reactivateAccount(
            account.reactivateTicket
        ).subscribe(object : PhoneLoginEntityProgressSubscriber(ComboApplication.getCurrentActivity()) {
            override fun call0(entity: PhoneLoginEntity) {
                MDKInternalTracker.trace(MDKInternalTracker.ACTIVE_REQUEST_SUCCESS)
                ReactivateAccountService.reactivateAccount(
                    account.reactivateTicket
                )
                // Type 4 accounts are converted with toTapTapAccount and every other type with
                // toAccount. The type, loginAccount and nickName are then copied from the logging
                // account, so the local values replace whatever the response carries.
                val reactiveAccount =
                    if (account.type == 4) entity.account.toTapTapAccount()
                    else entity.account.toAccount()
                reactiveAccount.type = account.type
                reactiveAccount.loginAccount = account.loginAccount
                reactiveAccount.nickName = account.nickName
                // The login UI is closed before afterLogin, because each branch there either opens
                // its own screen or finishes the login.
                LoginManager.getInstance().closeLoginUI()
                afterLogin(reactiveAccount, entity, macKey, kid)
            }

            // Resource key for the progress text shown while the request runs.
            override fun getNoticeText(): String {
                return MDKTools.getString(
                    "login_request"
                )
            }

            // The base error handling runs first, and only then is the failure traced.
            override fun onError(e: Throwable?) {
                super.onError(e)
                MDKInternalTracker.trace(MDKInternalTracker.ACTIVE_REQUEST_FAILED)
            }
        })
        // Kept in the presenter's compositeSubscription together with the other requests started
        // here.
        compositeSubscription.add(subscription)
    }

    private fun afterLogin(
        reactiveAccount: Account,
        entity: PhoneLoginEntity,
        macKey: String?,
        kid: String?
    ) {
        if (m__m?.isRedirect(1) == true) {
            m__m?.invocationDispatch(1, this, reactiveAccount, entity, macKey, kid)
            return
        }
        // A non-null tempAccount means the reactivation belongs to a binding flow rather than an
        // ordinary login.
        if (MDKConfig.getInstance().tempAccount != null) {
            // A macKey selects TapTap binding. The account's mobile is passed on as loginAccount,
            // and goRealNameOrBack later stores it that way.
            if (macKey != null) {
                createTicket(
                    entity, reactiveAccount.mobile, reactiveAccount.uid,
                    reactiveAccount.token, macKey, kid
                )
            } else {
                // startBinding reads tempAccount for the "aid" field and its success handler reads
                // it again, so tempAccount must be replaced before that call.
                MDKConfig.getInstance().tempAccount = reactiveAccount
                // When real-name binding is required, the real-name screen opens in mode 3 and
                // guest binding is not started.
                if (entity.needBindRealName()) {
                    val bundle = Intent()
                    bundle.putExtra("code", bundle.getStringExtra("code"))
                    bundle.putExtra("uid", reactiveAccount.uid)
                    bundle.putExtra("token", reactiveAccount.token)
                    RealNameManager.getInstance()
                        .open(sourceViewID, bundle, 3)
                    ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                    return
                }
                startBinding(reactiveAccount)
            }
        } else {
            // Device authorization comes first. The account becomes current with the login status
            // set to false, and the verify flow receives whether a mobile number and a safe mobile
            // number exist.
            if (entity.isDeviceGrantRequired) {
                MDKConfig.getInstance().currentAccount = reactiveAccount
                MDKAccountManager.setLoginStatus(false)
                LoginManager.getInstance().startLoginVerify(
                    ComboApplication.getCurrentActivity(), entity.account.verifyMobile,
                    entity.account.verifyType, !TextUtils.isEmpty(entity.account.mobile),
                    !TextUtils.isEmpty(entity.account.safeMobile), entity, sourceViewID
                )
                ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                return
            }

            // The account is saved and made current before the safe-phone dialog opens. A
            // successful bind continues into realNameCheck, and going back reshows the login UI.
            if (entity.isSafeMobileRequired) {
                MDKConfig.getInstance().setCurrentAccount(
                    DBManager.getInstance().saveOrUpdate(
                        reactiveAccount
                    )
                )
                BindManager.getInstance().bindSafePhone(
                    object : BindSafePhoneCallback {
                        override fun onSuccess() {
                            realNameCheck(entity, reactiveAccount)
                        }

                        override fun onBack() {
                            LoginManager.getInstance().reShowLoginUI(currentInterfaceId)
                        }

                        override fun onClose() {
                            ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                        }
                    },
                    reactiveAccount.uid,
                    reactiveAccount.token,
                    reactiveAccount.email
                )
                // This interface closes as soon as the bind dialog is launched, and the callbacks
                // still act through currentInterfaceId afterwards.
                ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                return
            }
            // Reached only when neither device verification nor a safe phone is required.
            realNameCheck(entity, reactiveAccount)
        }
    }

    /**
     * Saves the account and makes it current, then applies only the first real-name requirement
     * that matches, in this order: bind a real name, modify the real name, verify a real person.
     * When none applies, the login result is reported with false as its last argument and this
     * interface is closed.
     */
    private fun realNameCheck(entity: PhoneLoginEntity, reactiveAccount: Account) {
        if (m__m?.isRedirect(2) == true) {
            m__m?.invocationDispatch(2, this, entity, reactiveAccount)
            return
        }
        MDKConfig.getInstance().setCurrentAccount(
            DBManager.getInstance().saveOrUpdate(
                reactiveAccount
            )
        )
        if (entity.needBindRealName()) {
            val bundle = Intent()
            bundle.putExtra("uid", reactiveAccount.uid)
            bundle.putExtra("token", reactiveAccount.token)
            RealNameManager.getInstance().open(sourceViewID, bundle, 3)
            ReplaceableUIManager.closeUserInterface(currentInterfaceId)
            return
        }

        if (entity.needModifyRealName()) {
            ModifyRealNameManager.open(entity)
            ReplaceableUIManager.closeUserInterface(currentInterfaceId)
            return
        }

        // Unlike the other branches, this one leaves this interface open and passes its id to
        // RealPersonManager.
        if (entity.needRealPerson()) {
            RealPersonManager.open(entity, currentInterfaceId)
            return
        }

        LoginManager.getInstance().loginResult(reactiveAccount.uid, reactiveAccount.token, false)
        ReplaceableUIManager.closeUserInterface(currentInterfaceId)
    }

    /**
     * Binds the current guest to the account in tempAccount with a signed guestBind request. On
     * success the temporary account is promoted and the guest record is deleted. On failure
     * tempAccount is cleared.
     */
    private fun startBinding(reactiveAccount: Account) {
        if (m__m?.isRedirect(3) == true) {
            m__m?.invocationDispatch(3, this, reactiveAccount)
            return
        }
        val body: HashMap<String, Any?> = hashMapOf()
        // guest_id comes from the current account, which is null-safe here. aid comes from
        // tempAccount, which must already be set.
        body["guest_id"] = MDKAccountManager.getCurrentAccount()?.uid
        body["device"] = MDKConfig.getInstance().gameConfig.deviceId
        body["aid"] = MDKConfig.getInstance().tempAccount.uid
        body["region"] = MDKConfig.getInstance().gameConfig.region
        body["token"] = reactiveAccount.token
        val subscription = AccountService.guestBind(
            HttpCompleteUtils.completeSign(
                body
            )
        ).subscribe(object : ProgressSubscriber<Any?>() {
            override fun call(t: Any?) {
                // oldUID, newUID and newToken are read before temp2Current() runs, so they reflect
                // the state from before that call.
                val oldUID = MDKAccountManager.getCurrentAccount()?.uid
                val newUID =
                    MDKConfig.getInstance().tempAccount.uid
                val newToken =
                    MDKConfig.getInstance().tempAccount.token
                MDKConfig.getInstance().temp2Current()
                DBManager.getInstance().saveOrUpdate(
                    MDKAccountManager.getCurrentAccount()
                )
                // The saveOrUpdate above runs before the guest record is deleted.
                DBManager.getInstance().deleteGuest()
                val phone = MDKAccountManager.getCurrentAccount()?.mobile
                // The bind and real-name callbacks fire with newUID only when the current account
                // has a non-empty mobile number or identity card.
                if (!TextUtils.isEmpty(phone)) {
                    InitManager.callBindCallback(newUID)
                }
                val identity = MDKAccountManager.getCurrentAccount()?.identityCard
                if (!TextUtils.isEmpty(identity)) {
                    InitManager.callRealNameCallback(newUID)
                }
                // showName falls back to an empty string when there is no current account.
                BindManager.getInstance().bindSuccessTips(
                    MDKAccountManager.getCurrentAccount()?.showName ?: "",
                    oldUID,
                    newUID,
                    newToken
                )
                ReplaceableUIManager.closeUserInterface(currentInterfaceId)
            }

            override fun getNoticeText(): String {
                return MDKTools.getString(
                    "bind_request"
                )
            }

            // Clearing tempAccount means a later afterLogin no longer takes the binding branch.
            override fun onError(e: Throwable) {
                super.onError(e)
                MDKConfig.getInstance().tempAccount = null
            }
        })
        compositeSubscription.add(subscription)
    }

    /**
     * 创建票据
     */
    fun createTicket(
        entity: PhoneLoginEntity, loginAccount: String,
        uid: String?, token: String?, macKey: String?, kid: String?
    ) {
        if (m__m?.isRedirect(4) == true) {
            m__m?.invocationDispatch(
                4,
                this,
                entity, loginAccount, uid, token, macKey, kid
            )
            return
        }
        val body: HashMap<String, Any?> = hashMapOf(
            "action_type" to "bind_third",
            "account_id" to uid,
            "game_token" to token
        )

        val accountSubscription = AccountService.createTicket(
            HttpCompleteUtils.completeNotSign(body)
        ).subscribe(object : ProgressSubscriber<TicketEntity>() {
            override fun call(ticketEntity: TicketEntity) {
                if (ticketEntity.isSuccess) {
                    startTapTapBinding(entity, loginAccount, ticketEntity.ticket, macKey, kid)
                } else {
                    bindError()
                }
            }

            override fun getNoticeText(): String {
                return MDKTools.getString(
                    "bind_request"
                )
            }

            // The default error handling runs first, and then the binding state is reset.
            override fun onError(e: Throwable?) {
                super.onError(e)
                bindError()
            }
        })
        compositeSubscription.add(accountSubscription)
    }

    /**
     * Binds the ticketed account to TapTap. It sends the action ticket, thirdparty "tp" and an
     * access_token built from macKey, kid and the configured client id.
     */
    fun startTapTapBinding(
        entity: PhoneLoginEntity, loginAccount: String, ticket: String?,
        macKey: String?, kid: String?
    ) {
        if (m__m?.isRedirect(5) == true) {
            m__m?.invocationDispatch(
                5,
                this,
                entity, loginAccount, ticket, macKey, kid
            )
            return
        }
        val token = HashMap<String, Any?>()
        token["mac_key"] = macKey
        token["kid"] = kid
        token["client_id"] = MDKConfig.getInstance().gameConfig.taptapClientId
        val body = HashMap<String, Any?>()
        body["action_ticket"] = ticket
        body["thirdparty"] = "tp"
        // The map is serialized with Gson, for example to {"mac_key":…,"kid":…,"client_id":…}. The
        // JSON string's bytes are then Base64-encoded.
        body["access_token"] = Base64Utils.encode(GsonUtils.toString(token).toByteArray())
        val tapSubscription = AccountService.taptapBind(
            HttpCompleteUtils.completeSign(
                body
            )
        ).subscribe(object : ProgressSubscriber<Any?>() {
            override fun call(t: Any?) {
                // The temporary account is promoted before goRealNameOrBack stores the account and
                // makes it current.
                MDKConfig.getInstance().temp2Current()
                goRealNameOrBack(entity, loginAccount)
            }

            override fun getNoticeText(): String {
                return MDKTools.getString(
                    "bind_request"
                )
            }

            // bindError runs on every failure. An APIException that reports a repeated bind only
            // shows the repeated-phone toast and skips the base error handling, and every other
            // error falls through to it.
            override fun onError(e: Throwable?) {
                bindError()
                if (e is APIException && e.isBindRepeated()) {
                    ReplaceableUIManager.showToast(
                        MDKTools.getString(
                            "taptap_tips_phone_bind_repeated"
                        )
                    )
                    return
                }
                super.onError(e)
            }
        })
        compositeSubscription.add(tapSubscription)
    }

    /**
     * Rebuilds the Account from the response, sets type to 1 and loginAccount from the caller,
     * then saves it and makes it current. After that, the same order of real-name checks as
     * realNameCheck applies.
     */
    private fun goRealNameOrBack(entity: PhoneLoginEntity, loginAccount: String) {
        if (m__m?.isRedirect(6) == true) {
            m__m?.invocationDispatch(6, this, entity, loginAccount)
            return
        }
        val account: Account? = entity.account?.toAccount()
        account?.loginAccount = loginAccount
        account?.type = 1
        MDKConfig.getInstance().currentAccount = DBManager.getInstance().saveOrUpdate(account)
        if (entity.needBindRealName()) {
            // This mode-5 variant takes a callback. On success it reports the login result using
            // whatever account is current at that moment, and onFailed does nothing.
            RealNameManager.getInstance().open(object : RealNameCallback {
                override fun onSuccess() {
                    // 实名完成后以当前账号返回登录结果
                    val currentAccount = MDKConfig.getInstance().currentAccount
                    LoginManager.getInstance().loginResult(currentAccount.uid, currentAccount.token, false)
                }

                override fun onFailed() {
                }
            }, 5)
            ReplaceableUIManager.closeUserInterface(currentInterfaceId)
            return
        }

        if (entity.needModifyRealName()) {
            ModifyRealNameManager.open(entity)
            ReplaceableUIManager.closeUserInterface(currentInterfaceId)
            return
        }

        if (entity.needRealPerson()) {
            RealPersonManager.open(entity, currentInterfaceId)
            return
        }

        // Reached only when none of the real-name requirements apply.
        LoginManager.getInstance().loginResult(account!!.uid, account.token, false)
        ReplaceableUIManager.closeUserInterface(currentInterfaceId)
    }

    /**
     * Resets a failed binding. It reopens phone login with null, clears tempAccount so later
     * logins skip the binding branch, and closes this interface.
     */
    private fun bindError() {
        if (m__m?.isRedirect(7) == true) {
            m__m?.invocationDispatch(7, this, *ArrayHelper.EMPTY)
            return
        }
        LoginManager.getInstance().phoneLogin(null)
        MDKConfig.getInstance().tempAccount = null
        ReplaceableUIManager.closeUserInterface(currentInterfaceId)
    }
}

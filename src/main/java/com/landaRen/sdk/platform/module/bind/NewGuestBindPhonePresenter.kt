/*
 * Drives the screen where a guest account binds a phone number: it requests an SMS captcha, logs
 * in with phone and captcha, then binds the guest to the resulting account. Each step has two
 * routes, chosen by MDKInternal.isOpenPassport(): one through GuestBindPhoneModel's HTTP calls and
 * one through the passport platform's callbacks. The steps share state. actionType records that a
 * captcha request succeeded, and login() refuses to run while it is empty. MDKConfig.tempAccount
 * carries the logged-in account from the login step into the bind step, and every login or bind
 * failure path clears it. The usual call order is getCaptcha, then login, which on success calls
 * startBinding itself.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.torvinor.module.platform.http.ProgressSubscriber
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.MDKInternal
import com.landaRen.sdk.platform.callback.PhoneLoginEntityProgressSubscriber
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.LoginOrRegistCaptchaResp
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.init.InitManager
import com.landaRen.sdk.platform.module.login.reactive.ReactivateManager
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.sdk.platform.module.passport.PassportBridge
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.support.utils.Tools
import com.landaren.combo.plugin.ui.BaseInterfacePresenter
import com.landaren.combo.plugin.ui.ComboElement
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.plugin.ui.UIStack
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.callback.ISendCaptchaCallback

/**
 * Every public and private method, and every callback object inside them, first asks
 * runtimeDirector whether its index is redirected. If it is, the arguments go to
 * invocationDispatch and the body below is skipped.
 */
class NewGuestBindPhonePresenter(currentInterfaceId: String) : BaseInterfacePresenter(currentInterfaceId) {
    /**
     * Reports the outcome of a captcha request to the view. count is 60 on the model route and the
     * server's seconds value on the passport route.
     */
    interface IGetCaptchaCallback {
        fun onSuccess(count: Int)
        /**
         * Has an empty default body, so implementers only need onSuccess.
         */
        fun onFailed() {}
    }

    companion object {
        /**
         * This is the class-wide director behind the redirect checks. It stays null unless
         * something assigns it, and while it is null every method runs its own body.
         */
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }

    @JvmField
    var model = GuestBindPhoneModel()
    /**
     * Holds the action string from the last captcha request that succeeded, or "any" on the
     * passport route. It is empty until a captcha request succeeds and is reset to empty on any
     * captcha failure. login() checks it, and mdkGuestPhoneLogin sends it to the server.
     */
    var actionType = ""
        get() {
            if (runtimeDirector?.isRedirect(0) == true) {
                return runtimeDirector?.invocationDispatch(0, this, *ArrayHelper.EMPTY) as String
            }
            return field
        }
        set(value) {
            if (runtimeDirector?.isRedirect(1) == true) {
                runtimeDirector?.invocationDispatch(1, this, value)
                return
            }
            field = value
        }

    /**
     * Snapshot of the stored accounts taken just before a passport login. isNewAccount compares
     * against it later to tell whether the login created a new account.
     */
    @JvmField
    var accountList: List<Account>? = null

    /**
     * After the base setup runs, sets the "Login.PhoneBind" screen's get-captcha button to the
     * input_get_code text. Only that one element is pushed back through updateUI.
     */
    override fun onCreate() {
        if (runtimeDirector?.isRedirect(2) == true) {
            runtimeDirector?.invocationDispatch(2, this, *ArrayHelper.EMPTY)
            return
        }
        super.onCreate()

        val phoneBind = ReplaceableUIManager.getInterfaceEvent("Login.PhoneBind")
        val getCaptchaElement = phoneBind.elementsManager().getElement("Login.PhoneBind.GetCaptchaButton")
        getCaptchaElement.setText(MDKTools.getString("input_get_code"))
        phoneBind.updateUI(ArrayList<ComboElement>().apply { add(getCaptchaElement) })
    }

    /**
     * Checks the number first and shows a toast without requesting anything if it is empty or
     * fails Tools.isPhone. In those cases callback is never invoked.
     */
    fun getCaptcha(mobile: String?, callback: IGetCaptchaCallback) {
        if (runtimeDirector?.isRedirect(3) == true) {
            runtimeDirector?.invocationDispatch(3, this, mobile, callback)
            return
        }
        if (mobile.isNullOrEmpty()) {
            ReplaceableUIManager.showToast(MDKTools.getString("phone_empty"))
            return
        }
        if (!Tools.isPhone(mobile)) {
            ReplaceableUIManager.showToast(MDKTools.getString("invaild_phone"))
            return
        }

        // On the passport route the platform sends the captcha. Otherwise a human-machine check
        // runs first, and its header is attached to the captcha request.
        if (MDKInternal.isOpenPassport()) {
            passportGetCaptcha(mobile, callback)
        } else {
            // Only passed is overridden, so if the check never passes, realGetCaptcha is not
            // called and callback gets neither onSuccess nor onFailed.
            ManMachineVerify.verify("/shield/api/loginCaptcha",
                    "login",
                    null,
                    mobile,
                    null,
                    object : ManMachineVerify.MMVerifyCallback {
                        // Each anonymous callback object has its own director field with its own
                        // index numbering starting at 0, separate from the presenter's companion
                        // field.
                        @JvmField
                        var runtimeDirector: RuntimeDirector? = null

                        override fun passed(verifyHeader: String) {
                            if (runtimeDirector?.isRedirect(0) == true) {
                                runtimeDirector?.invocationDispatch(0,
                                        this,
                                        verifyHeader)
                                return
                            }
                            realGetCaptcha(mobile, verifyHeader, callback)
                        }
                    })
        }
    }

    /**
     * Called by the login success paths once tempAccount has been set. The bind methods read uid
     * and token from tempAccount, so calling this earlier would bind nothing usable.
     */
    fun startBinding() {
        if (runtimeDirector?.isRedirect(4) == true) {
            runtimeDirector?.invocationDispatch(4, this, *ArrayHelper.EMPTY)
            return
        }
        if (MDKInternal.isOpenPassport()) {
            passportGuestBindAccount()
        } else {
            mdkGuestBindAccount()
        }
    }

    /**
     * Requests the captcha from the model with the verification header and records the server's
     * action for the later login call.
     */
    private fun realGetCaptcha(mobile: String,
                               verifyHeader: String,
                               callback: IGetCaptchaCallback) {
        if (runtimeDirector?.isRedirect(5) == true) {
            runtimeDirector?.invocationDispatch(5,
                    this,
                    mobile, verifyHeader, callback)
            return
        }
        val subscription = model.sendCapcha(mobile, verifyHeader)
                .subscribe(object : ProgressSubscriber<LoginOrRegistCaptchaResp>() {
                    @JvmField
                    var runtimeDirector: RuntimeDirector? = null

                    override fun call(loginOrRegistCaptchaResp: LoginOrRegistCaptchaResp) {
                        if (runtimeDirector?.isRedirect(0) == true) {
                            runtimeDirector?.invocationDispatch(0,
                                    this,
                                    loginOrRegistCaptchaResp)
                            return
                        }
                        ReplaceableUIManager.showToast(MDKTools.getString("captcha_success"),
                                "positive")
                        // A null action becomes "", which leaves login() blocked exactly as if no
                        // captcha had been sent.
                        actionType = loginOrRegistCaptchaResp.action ?: ""
                        // The model route always reports 60, while the passport route forwards the
                        // seconds value it receives.
                        callback.onSuccess(60)
                    }

                    override fun onError(e: Throwable) {
                        if (runtimeDirector?.isRedirect(2) == true) {
                            runtimeDirector?.invocationDispatch(2, this, e)
                            return
                        }
                        // The base subscriber handles the error first. Then the view is told and
                        // actionType is cleared, so a stale captcha cannot be used to log in.
                        super.onError(e)
                        callback.onFailed()
                        actionType = ""
                    }

                    override fun getNoticeText(): String {
                        if (runtimeDirector?.isRedirect(1) == true) {
                            return runtimeDirector?.invocationDispatch(1,
                                    this,
                                    *ArrayHelper.EMPTY) as String
                        }
                        return MDKTools.getString("phone_message_request")
                    }
                })
        // Adding the subscription to the presenter's compositeSubscription ties the request to the
        // presenter.
        compositeSubscription.add(subscription)
    }

    /**
     * If passportPlatform() returns null, the apply block is skipped and callback is never called.
     */
    private fun passportGetCaptcha(mobile: String,
                                   callback: IGetCaptchaCallback) {
        if (runtimeDirector?.isRedirect(6) == true) {
            runtimeDirector?.invocationDispatch(6,
                    this,
                    mobile, callback)
            return
        }

        MDKInternal.passportPlatform()?.apply {
            val activity = ComboApplication.getCurrentActivity()
            this.loginSendPhoneCaptcha(activity, "+86", mobile,
                    object : ISendCaptchaCallback {
                        @JvmField
                        var runtimeDirector: RuntimeDirector? = null

                        override fun onSuccess(isNew: Boolean, seconds: Int) {
                            if (runtimeDirector?.isRedirect(2) == true) {
                                runtimeDirector?.invocationDispatch(2,
                                        this,
                                        isNew, seconds)
                                return
                            }
                            // isNew picks the toast. A new send gets the positive captcha_success
                            // toast, and otherwise input_sended_captcha is shown.
                            if (isNew) {
                                ReplaceableUIManager.showToast(MDKTools.getString("captcha_success"),
                                        "positive")
                            } else {
                                ReplaceableUIManager.showToast(MDKTools.getString("input_sended_captcha"))
                            }
                            // The passport route has no server action string, so "any" is stored
                            // only to unblock login(). passportGuestPhoneLogin does not read it.
                            actionType = "any"
                            callback.onSuccess(seconds)
                        }

                        override fun onFailed(code: Int, msg: String) {
                            if (runtimeDirector?.isRedirect(1) == true) {
                                runtimeDirector?.invocationDispatch(1,
                                        this,
                                        code, msg)
                                return
                            }
                            ReplaceableUIManager.showToast(PassportBridge.toastMessage(code, msg))
                            actionType = ""
                            callback.onFailed()
                        }

                        // A cancel leaves actionType as it was and does not call callback.
                        override fun onCancel() {
                            if (runtimeDirector?.isRedirect(0) == true) {
                                runtimeDirector?.invocationDispatch(0,
                                        this,
                                        *ArrayHelper.EMPTY)
                                return
                            }
                            // ignore
                        }
                    })
        }
    }

    /**
     * The checks run in order and stop at the first failure, each with its own toast. For example,
     * mobile valid, captcha "12345" gives invaild_captcha. A valid six-character captcha with an
     * empty actionType still stops with no_captcha.
     */
    fun login(mobile: String?, captcha: String?) {
        if (runtimeDirector?.isRedirect(7) == true) {
            runtimeDirector?.invocationDispatch(7, this, mobile, captcha)
            return
        }
        if (mobile.isNullOrEmpty()) {
            ReplaceableUIManager.showToast(MDKTools.getString("phone_empty"))
            return
        }
        if (!Tools.isPhone(mobile)) {
            ReplaceableUIManager.showToast(MDKTools.getString("invaild_phone"))
            return
        }
        if (captcha.isNullOrEmpty()) {
            ReplaceableUIManager.showToast(MDKTools.getString("captcha_empty"))
            return
        }
        // Only the length is checked here. The characters themselves are not validated.
        if (captcha.length != 6) {
            ReplaceableUIManager.showToast(MDKTools.getString("invaild_captcha"))
            return
        }
        if (actionType.isEmpty()) {
            ReplaceableUIManager.showToast(MDKTools.getString("no_captcha"))
            return
        }

        if (MDKInternal.isOpenPassport()) {
            passportGuestPhoneLogin(mobile, captcha)
        } else {
            mdkGuestPhoneLogin(mobile, captcha)
        }
    }

    /**
     * Logs in through the model using actionType. On success it stores the account in tempAccount
     * and then chooses among reactivation, real-name binding, or binding straight away.
     */
    private fun mdkGuestPhoneLogin(mobile: String, captcha: String) {
        if (runtimeDirector?.isRedirect(8) == true) {
            runtimeDirector?.invocationDispatch(8, this, mobile, captcha)
            return
        }

        val observable = model.phoneLogin(mobile, captcha, actionType)
        val subscription =
                observable.subscribe(object : PhoneLoginEntityProgressSubscriber(ComboApplication.getCurrentActivity()) {
                    @JvmField
                    var runtimeDirector: RuntimeDirector? = null

                    override fun call0(loginEntity: PhoneLoginEntity) {
                        if (runtimeDirector?.isRedirect(0) == true) {
                            runtimeDirector?.invocationDispatch(0,
                                    this,
                                    loginEntity)
                            return
                        }
                        // The converted account is marked with the mobile as its login name and
                        // type 1. It keeps the current account's loginTime, or 0 if there is no
                        // current account.
                        val account = loginEntity.account.toAccount()
                        account.loginAccount = mobile
                        account.type = 1
                        account.loginTime = MDKAccountManager.getCurrentAccount()?.loginTime ?: 0L

                        // 将account存进临时account
                        val config = MDKConfig.getInstance()
                        // tempAccount is set before the branch, so whichever branch is taken can
                        // read it.
                        config.tempAccount = account
                        // Only the last branch binds here. The reactivation and real-name branches
                        // close this screen and hand control to those flows.
                        if (loginEntity.isReactiveRequired()) {
                            config.loggingAccount = account
                            ReactivateManager.navigate(currentInterfaceId)
                            ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                        } else if (loginEntity.needBindRealName()) {
                            val intent = Intent()
                            // The real-name screen receives the captcha, uid and token through the
                            // intent, along with the mode value 3.
                            intent.putExtra("code", captcha)
                            intent.putExtra("uid", account.uid)
                            intent.putExtra("token", account.token)
                            RealNameManager.getInstance().open(currentInterfaceId,
                                    intent,
                                    3)
                            ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                        } else {
                            startBinding()
                        }


                    }

                    // Clears tempAccount after the base error handling, so a later startBinding
                    // cannot pick up an account from an earlier failed attempt.
                    override fun onError(e: Throwable?) {
                        if (runtimeDirector?.isRedirect(2) == true) {
                            runtimeDirector?.invocationDispatch(2, this, e)
                            return
                        }
                        super.onError(e)
                        val config = MDKConfig.getInstance()
                        config.tempAccount = null
                    }

                    override fun getNoticeText(): String {
                        if (runtimeDirector?.isRedirect(1) == true) {
                            return runtimeDirector?.invocationDispatch(1, this, *ArrayHelper.EMPTY) as String
                        }
                        return MDKTools.getString("phone_message_request")
                    }
                })
        compositeSubscription.add(subscription)
    }

    /**
     * Logs in through the passport platform. Nothing happens, and no callback fires, if
     * passportPlatform() is null.
     */
    private fun passportGuestPhoneLogin(mobile: String, captcha: String) {
        if (runtimeDirector?.isRedirect(9) == true) {
            runtimeDirector?.invocationDispatch(9, this, mobile, captcha)
            return
        }
        // The snapshot must be taken before login, because the login may add the account that
        // isNewAccount later needs to report as new.
        accountList = MDKAccountManager.getAllByLoginTime(true)

        MDKInternal.passportPlatform()?.apply {
            this.login(ComboApplication.getCurrentActivity(),
                    "+86",
                    mobile,
                    captcha,
                    object : ILoginCallback {
                        @JvmField
                        var runtimeDirector: RuntimeDirector? = null

                        override fun onSuccess(account: com.landaren.platform.account.sdk.bean.Account) {
                            if (runtimeDirector?.isRedirect(2) == true) {
                                runtimeDirector?.invocationDispatch(2, this, account)
                                return
                            }
                            val config = MDKConfig.getInstance()
                            // The passport account is converted into tempAccount before
                            // startBinding, which reads its uid and token.
                            config.tempAccount = MDKAccountManager.accountFromPassport(account)
                            startBinding()

                            // reset captcha code
                            BindManager.getInstance().resetCaptcha()
                        }

                        override fun onFailed(code: Int, msg: String) {
                            if (runtimeDirector?.isRedirect(1) == true) {
                                runtimeDirector?.invocationDispatch(1,
                                        this,
                                        code, msg)
                                return
                            }
                            // A reset-password code is shown as a positive toast. This screen is
                            // shown again if it is no longer on the UI stack.
                            if (PassportBridge.isResetPassword(code, msg)) {
                                ReplaceableUIManager.showToast(MDKTools.getString("change_password_success"),
                                        "positive")
                                if (!UIStack.contains(currentInterfaceId)) {
                                    ReplaceableUIManager.showUserInterface(currentInterfaceId)
                                }
                            } else {
                                ReplaceableUIManager.showToast(PassportBridge.toastMessage(code, msg))
                            }
                            // The reset is posted to the main looper after 100 ms instead of
                            // running right away, unlike the success path.
                            Handler(Looper.getMainLooper()).postDelayed({
                                BindManager.getInstance().resetCaptcha()
                            }, 100L)

                            val config = MDKConfig.getInstance()
                            config.tempAccount = null
                        }

                        // A cancelled login only makes sure this screen is visible again.
                        // tempAccount and the captcha are left untouched.
                        override fun onCancel(code: Int) {
                            if (runtimeDirector?.isRedirect(0) == true) {
                                runtimeDirector?.invocationDispatch(0, this, code)
                                return
                            }
                            if (!UIStack.contains(currentInterfaceId)) {
                                ReplaceableUIManager.showUserInterface(currentInterfaceId)
                            }
                        }
                    })
        }
    }

    /**
     * Binds the guest uid to tempAccount's uid and token. The request carries the device and
     * region from the game config and is signed by HttpCompleteUtils.completeSign.
     */
    private fun mdkGuestBindAccount() {
        if (runtimeDirector?.isRedirect(10) == true) {
            runtimeDirector?.invocationDispatch(10, this, *ArrayHelper.EMPTY)
            return
        }
        val params = HashMap<String, Any?>()
        // guest_id is null when there is no current account, and the map keeps that null.
        params["guest_id"] = MDKAccountManager.getCurrentAccount()?.uid
        MDKConfig.getInstance().apply {
            params["device"] = gameConfig.deviceId
            params["region"] = gameConfig.region
            tempAccount.apply {
                params["aid"] = uid
                params["token"] = token
            }
        }

        val subscription = model.bind(HttpCompleteUtils.completeSign(params))
                .subscribe(object : ProgressSubscriber<Any>() {
                    @JvmField
                    var runtimeDirector: RuntimeDirector? = null

                    override fun call(t: Any?) {
                        if (runtimeDirector?.isRedirect(0) == true) {
                            runtimeDirector?.invocationDispatch(0, this, t)
                            return
                        }

                        // id, aid and token are all read before temp2Current. After that call,
                        // only getCurrentAccount is consulted for the mobile, identity card and
                        // display name.
                        val id = MDKAccountManager.getCurrentAccount()?.uid
                        MDKConfig.getInstance().apply {
                            val aid = tempAccount.uid
                            val token = tempAccount.token

                            temp2Current()
                            // The new current account is saved before the guest record is deleted,
                            // so the database is never left without either one.
                            DBManager.getInstance().saveOrUpdate(MDKAccountManager.getCurrentAccount())
                            DBManager.getInstance().deleteGuest()
                            // 绑定成功后是否有手机号，有则回调
                            if (!TextUtils.isEmpty(MDKAccountManager.getCurrentAccount()?.mobile)) {
                                InitManager.callBindCallback(aid)
                            }
                            // 如果有实名，调用实名回调
                            if (!TextUtils.isEmpty(MDKAccountManager.getCurrentAccount()?.identityCard)) {
                                InitManager.callRealNameCallback(aid)
                            }
                            // 提示框
                            BindManager.getInstance().bindSuccessTips(MDKAccountManager.getCurrentAccount()?.showName
                                    ?: "",
                                    id,
                                    aid,
                                    token)
                            ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                        }
                    }

                    override fun onError(e: Throwable) {
                        if (runtimeDirector?.isRedirect(2) == true) {
                            runtimeDirector?.invocationDispatch(2, this, e)
                            return
                        }
                        // tempAccount is cleared before the base error handling runs.
                        MDKConfig.getInstance().tempAccount = null
                        super.onError(e)
                    }

                    override fun getNoticeText(): String {
                        if (runtimeDirector?.isRedirect(1) == true) {
                            return runtimeDirector?.invocationDispatch(1,
                                    this,
                                    *ArrayHelper.EMPTY) as String
                        }
                        return MDKTools.getString("bind_request")
                    }
                })
        compositeSubscription.add(subscription)
    }

    /**
     * Sends the same signed bind request as mdkGuestBindAccount. On success it skips
     * DBManager.saveOrUpdate. On failure it may also delete the passport account the login just
     * created.
     */
    private fun passportGuestBindAccount() {
        if (runtimeDirector?.isRedirect(11) == true) {
            runtimeDirector?.invocationDispatch(11, this, *ArrayHelper.EMPTY)
            return
        }
        val params = HashMap<String, Any?>()
        params["guest_id"] = MDKAccountManager.getCurrentAccount()?.uid
        MDKConfig.getInstance().apply {
            params["device"] = gameConfig.deviceId
            params["region"] = gameConfig.region
            tempAccount.apply {
                params["aid"] = uid
                params["token"] = token
            }
        }

        val subscription = model.bind(HttpCompleteUtils.completeSign(params))
                .subscribe(object : ProgressSubscriber<Any>() {
                    @JvmField
                    var runtimeDirector: RuntimeDirector? = null

                    override fun call(t: Any?) {
                        if (runtimeDirector?.isRedirect(0) == true) {
                            runtimeDirector?.invocationDispatch(0, this, t)
                            return
                        }

                        val id = MDKAccountManager.getCurrentAccount()?.uid
                        MDKConfig.getInstance().apply {
                            val aid = tempAccount.uid
                            val token = tempAccount.token

                            temp2Current()
                            DBManager.getInstance().deleteGuest()
                            if (!TextUtils.isEmpty(MDKAccountManager.getCurrentAccount()?.mobile)) {
                                InitManager.callBindCallback(aid)
                            }
                            if (!TextUtils.isEmpty(MDKAccountManager.getCurrentAccount()?.identityCard)) {
                                InitManager.callRealNameCallback(aid)
                            }
                            BindManager.getInstance().bindSuccessTips(MDKAccountManager.getCurrentAccount()?.showName
                                    ?: "",
                                    id,
                                    aid,
                                    token)
                            ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                        }
                    }

                    override fun onError(e: Throwable) {
                        if (runtimeDirector?.isRedirect(2) == true) {
                            runtimeDirector?.invocationDispatch(2, this, e)
                            return
                        }
                        // The failed account is deleted from the passport platform only if it was
                        // not among the accounts stored before login. After that, tempAccount is
                        // cleared.
                        MDKConfig.getInstance().apply {
                            val aid = tempAccount.uid
                            if (isNewAccount(aid)) {
                                MDKInternal.passportPlatform()?.deleteAccountByAid(aid, false)
                            }
                            tempAccount = null
                        }
                        super.onError(e)
                    }

                    override fun getNoticeText(): String {
                        if (runtimeDirector?.isRedirect(1) == true) {
                            return runtimeDirector?.invocationDispatch(1,
                                    this,
                                    *ArrayHelper.EMPTY) as String
                        }
                        return MDKTools.getString("bind_request")
                    }
                })
        compositeSubscription.add(subscription)
    }

    /**
     * Tells whether aid was absent from the accounts stored before the passport login.
     */
    private fun isNewAccount(aid: String): Boolean {
        if (runtimeDirector?.isRedirect(12) == true) {
            return runtimeDirector?.invocationDispatch(12, this, aid) as Boolean
        }
        // all() returns true unless some stored account has this uid. A null list also counts as
        // new. Example: stored uids A and B give true for C and false for A. An empty list gives
        // true.
        return accountList?.all { it.uid != aid } ?: true
    }
}

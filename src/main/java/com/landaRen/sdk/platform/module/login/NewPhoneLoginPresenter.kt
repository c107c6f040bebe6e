/*
 * Drives the phone-number login screen "Login.PhoneLogin". It checks the phone and captcha read
 * from JSONObject params, requests a captcha, logs in, and also runs the tapTap and auth-ticket
 * logins. It then routes the signed-in account to reactivation, real-name, real-person or the
 * final login result. Each flow branches on MDKInternal.isOpenPassport(): when true it uses the
 * passport platform's callbacks, otherwise AccountService or TapTapManager observables whose
 * subscriptions go into compositeSubscription. The actionType field links the captcha step to the
 * login step, and every method first checks the m__m RuntimeDirector and, if it redirects that
 * method's index, hands the call over and skips its own body.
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
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.LoginOrRegistCaptchaResp
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.bind.BindManager
import com.landaRen.sdk.platform.module.login.auth.AuthLoginManager
import com.landaRen.sdk.platform.module.login.auth.AuthLoginService
import com.landaRen.sdk.platform.module.login.auth.AuthTracker
import com.landaRen.sdk.platform.module.login.reactive.ReactivateManager
import com.landaRen.sdk.platform.module.login.third.TapTapManager
import com.landaRen.sdk.platform.module.login.third.TapTapTracker
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager
import com.landaRen.sdk.platform.module.passport.PassportBridge
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameManager
import com.landaRen.sdk.platform.module.shiren.RealPersonManager
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaRen.support.http.APIException
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.Tools
import com.landaren.combo.plugin.ui.BaseInterfacePresenter
import com.landaren.combo.plugin.ui.ComboElement
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.plugin.ui.UIStack
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.platform.account.sdk.bean.Account as PassportAccount
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.callback.ISendCaptchaCallback

import org.json.JSONObject

import rx.Observable

/**
 * The constructor argument is passed to BaseInterfacePresenter and is not kept here; the
 * currentInterfaceId used in the callbacks below is the base class member. It is the id that gets
 * closed, reshown, checked on the UIStack or handed to other managers after each outcome.
 */
class NewPhoneLoginPresenter(currentInterfaceId: String) : BaseInterfacePresenter(currentInterfaceId) {

    companion object {

        /**
         * When non-null and isRedirect(n) is true, the method owning index n passes its receiver
         * and arguments to invocationDispatch and returns. Methods that return a value return the
         * dispatch result, cast to their type. Each method here has its own index, from onCreate 0
         * and onDestroy 1 through getCaptcha 2 up to sendCaptcha 20, so two methods never share
         * one.
         */
        @JvmField
        var m__m: RuntimeDirector? = null

    }

    /**
     * Empty means no captcha request has succeeded. realGetCaptcha stores the server's action,
     * with null becoming "". passportGetCaptcha stores "any". Each captcha failure or cancel
     * resets it to "". login(param, isRegister, callback) shows "no_captcha" while it is empty,
     * and mdkPhoneLogin sends it as the action field and treats "Regist" as a new account.
     */
    var actionType = ""

    /**
     * Validates the "phone" entry of param and then starts a captcha request. isCheck is the
     * agreement checkbox state as given by the caller, not read from the UI. Any rejected input
     * ends with a toast, and the callback is not called at all in that case.
     */
    fun getCaptcha(param: JSONObject, isCheck: Boolean, callback: IPhoneCaptchaCallback?) {

        var m__m = m__m
        if (m__m != null && m__m.isRedirect(2)) {
            m__m.invocationDispatch(2, this, param, isCheck, callback)
            return
        }
        var phoneCode = ""
        // A missing or non-string "phone" key throws, and the exception is swallowed. phoneCode
        // then stays "", so the empty-phone toast below is what the user sees.
        try {

            phoneCode = param.getString("phone")

        } catch (e: Exception) {
        }

        if (TextUtils.isEmpty(phoneCode)) {

            ReplaceableUIManager.showToast(MDKTools.getString("phone_empty"))
            return
        }

        // The empty case is tested first so it gets its own message. Tools.isPhone only sees
        // non-empty input.
        if (!Tools.isPhone(phoneCode)) {

            ReplaceableUIManager.showToast(MDKTools.getString("invaild_phone"))
            return
        }

        // Tracked only after both checks pass, so rejected input produces no trace call.
        MDKInternalTracker.traceLogin(1, 2)

        // Without agreement, the request is made only from inside the agree alert's block. That
        // block first ticks the checkbox with updateCheck(true), so the UI and the notify message
        // match before the request starts.
        if (!isCheck) {

            AgreeAlertManager.showDefaultAgreeAlert(MDKTools.getString("user_agreement_alert_content_register")) {
                updateCheck(true)
                startGetCaptcha(phoneCode, callback)
            }
            return
        }

        startGetCaptcha(phoneCode, callback)
    }

    /**
     * With passport on, the passport platform sends the code itself. Otherwise
     * ManMachineVerify.verify runs for the "/shield/api/loginCaptcha" path with scene "login" and
     * the mobile, and the request continues only from its passed(header) callback.
     */
    private fun startGetCaptcha(mobile: String, callback: IPhoneCaptchaCallback?) {
        var m__m = m__m
        if (m__m != null && m__m.isRedirect(3)) {
            m__m.invocationDispatch(3, this, mobile, callback)
            return
        }

        if (MDKInternal.isOpenPassport()) {
            passportGetCaptcha(mobile, callback)
        } else {
            ManMachineVerify.verify("/shield/api/loginCaptcha", "login", null, mobile,
                    null, object : ManMachineVerify.MMVerifyCallback {
                // This anonymous callback has its own redirect field, separate from the
                // companion's, and passed uses index 0 of it. The other anonymous callbacks below
                // follow the same pattern with their own fields and indices.
                var m__m: RuntimeDirector? = null

                override fun passed(header: String) {
                    var m__m = m__m
                    if (m__m != null && m__m.isRedirect(0)) {
                        m__m.invocationDispatch(0, this, header)
                        return
                    }
                    // The header from the verify step is forwarded to sendCaptcha, which passes it
                    // to AccountService apart from the form map.
                    realGetCaptcha(mobile, header, callback)
                }
            })
        }
    }

    /**
     * Subscribes to sendCaptcha with a ProgressSubscriber. Its getNoticeText supplies
     * "phone_message_request", call handles the response and onError handles failures. The
     * subscription is added to compositeSubscription alongside the presenter's other requests.
     */
    private fun realGetCaptcha(mobile: String, verifyHeader: String?, callback: IPhoneCaptchaCallback?) {
        var m__m = m__m
        if (m__m != null && m__m.isRedirect(4)) {
            m__m.invocationDispatch(4, this, mobile, verifyHeader, callback)
            return
        }

        val subscription = sendCaptcha(mobile, verifyHeader)
                .subscribe(object : ProgressSubscriber<LoginOrRegistCaptchaResp>() {
                    var m__m: RuntimeDirector? = null

                    override fun getNoticeText(): String {
                        var m__m = m__m
                        if (m__m != null && m__m.isRedirect(1)) {
                            return m__m.invocationDispatch(1, this, *ArrayHelper.EMPTY) as String
                        }
                        return MDKTools.getString("phone_message_request")
                    }

                    override fun call(loginOrRegistCaptchaResp: LoginOrRegistCaptchaResp?) {
                        var m__m = m__m
                        if (m__m != null && m__m.isRedirect(0)) {
                            m__m.invocationDispatch(0, this, loginOrRegistCaptchaResp)
                            return
                        }
                        // A null response ends silently: no toast, no callback, and actionType
                        // keeps whatever it held before.
                        if (loginOrRegistCaptchaResp == null) {
                            return
                        }

                        ReplaceableUIManager.showToast(MDKTools.getString("captcha_success"), "positive")

                        // Stores the server action for the coming login request. A null action
                        // becomes "", which makes the next login show "no_captcha" even though a
                        // code was sent.
                        actionType = loginOrRegistCaptchaResp.action.orEmpty()
                        if (callback != null) {
                            // This path always reports a fixed 60 to the callback, while the
                            // passport path passes the count it receives.
                            callback.onSuccess(60)
                        }
                    }

                    override fun onError(e: Throwable) {
                        var m__m = m__m
                        if (m__m != null && m__m.isRedirect(2)) {
                            m__m.invocationDispatch(2, this, e)
                            return
                        }
                        // super.onError runs first. Then actionType is cleared, so login cannot
                        // proceed on a failed request, and the callback gets
                        // CaptchaFailReason.NONE, whose value is an empty string.
                        super.onError(e)
                        actionType = ""
                        if (callback != null) {
                            callback.onFailed(CaptchaFailReason.NONE)
                        }
                    }
                })

        compositeSubscription.add(subscription)
    }

    /**
     * If passportPlatform() returns null, the ?. call skips the request entirely and the callback
     * is never invoked. The area is fixed at "+86", and the current activity from ComboApplication
     * is passed in.
     */
    private fun passportGetCaptcha(mobile: String, callback: IPhoneCaptchaCallback?) {
        var m__m = m__m
        if (m__m != null && m__m.isRedirect(5)) {
            m__m.invocationDispatch(5, this, mobile, callback)
            return
        }

        val passport = MDKInternal.passportPlatform()
        passport?.loginSendPhoneCaptcha(ComboApplication.getCurrentActivity(), "+86", mobile,
                object : ISendCaptchaCallback {
                    var m__m: RuntimeDirector? = null

                    override fun onCancel() {
                        var m__m = m__m
                        if (m__m != null && m__m.isRedirect(0)) {
                            m__m.invocationDispatch(0, this, *ArrayHelper.EMPTY)
                            return
                        }
                        // Cancel maps to GEE_TEST_CANCEL and clears actionType like the failure
                        // branch, but shows no toast.
                        actionType = ""
                        if (callback != null) {
                            callback.onFailed(CaptchaFailReason.GEE_TEST_CANCEL)
                        }
                    }

                    override fun onFailed(code: Int, msg: String) {
                        var m__m = m__m
                        if (m__m != null && m__m.isRedirect(1)) {
                            m__m.invocationDispatch(1, this, code, msg)
                            return
                        }
                        ReplaceableUIManager.showToast(
                                PassportBridge.toastMessage(code, msg)
                        )

                        actionType = ""
                        // The toast is shown in both cases. PassportBridge.isGeeTestError then
                        // decides whether the callback gets GEE_TEST_FAIL or SDK_FAIL, and
                        // actionType is already cleared either way.
                        if (PassportBridge.isGeeTestError(code)) {
                            if (callback != null) {
                                callback.onFailed(CaptchaFailReason.GEE_TEST_FAIL)
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailed(CaptchaFailReason.SDK_FAIL)
                            }
                        }
                    }

                    override fun onSuccess(isNew: Boolean, count: Int) {
                        var m__m = m__m
                        if (m__m != null && m__m.isRedirect(2)) {
                            m__m.invocationDispatch(2, this, isNew, count)
                            return
                        }
                        // isNew picks the toast. A freshly sent code shows the positive
                        // "captcha_success"; otherwise the user is asked to enter the code already
                        // sent, and actionType is still set so login is allowed.
                        if (isNew) {
                            ReplaceableUIManager
                                    .showToast(MDKTools.getString("captcha_success"), "positive")
                        } else {
                            ReplaceableUIManager.showToast(MDKTools.getString("input_sended_captcha"))
                        }

                        // passportPhoneLogin never reads actionType. login() still requires it to
                        // be non-empty, so the placeholder "any" lets the passport login pass that
                        // check.
                        actionType = "any"
                        if (callback != null) {
                            callback.onSuccess(count)
                        }
                    }
                })
    }

    /**
     * Both shorter overloads end up in the three-argument login with isRegister false and no
     * callback. Each overload passes through its own redirect index, 6 and 7.
     */
    fun login(param: JSONObject) {
        var m__m = m__m
        if (m__m != null && m__m.isRedirect(6)) {
            m__m.invocationDispatch(6, this, param)
            return
        }
        login(param, false)
    }

    fun login(param: JSONObject, isRegister: Boolean) {
        var m__m = m__m
        if (m__m != null && m__m.isRedirect(7)) {
            m__m.invocationDispatch(7, this, param, isRegister)
            return
        }
        login(param, isRegister, null)
    }

    /**
     * Entry point for the login button. It validates param, checks agreement, then hands off to
     * startPhoneLogin. isRegister only changes the real-name type in mdkPhoneLogin, and callback
     * receives onSuccess or onFailed from the request paths.
     */
    fun login(param: JSONObject, isRegister: Boolean, callback: IPhoneLoginCallback?) {

        var m__m = m__m
        if (m__m != null && m__m.isRedirect(8)) {
            m__m.invocationDispatch(8, this, param, isRegister, callback)
            return
        }
        var phoneCode = ""
        var captcha = ""
        // Both keys are read in one try. If "phone" throws, "captcha" is never read, both stay
        // empty, and the phone-empty toast is shown first.
        try {

            phoneCode = param.getString("phone")

            captcha = param.getString("captcha")

        } catch (e: Exception) {
        }

        if (TextUtils.isEmpty(phoneCode)) {

            ReplaceableUIManager.showToast(MDKTools.getString("phone_empty"))
            return
        }

        if (!Tools.isPhone(phoneCode)) {

            ReplaceableUIManager.showToast(MDKTools.getString("invaild_phone"))
            return
        }

        // Checks run in order: phone empty, phone format, captcha empty, captcha length exactly 6,
        // then actionType. The first failure shows its toast and returns. For example, "12345"
        // passes the empty check and fails the length check with "invaild_captcha".
        if (TextUtils.isEmpty(captcha)) {

            ReplaceableUIManager.showToast(MDKTools.getString("captcha_empty"))
            return
        } else if (captcha.length != 6) {

            ReplaceableUIManager.showToast(MDKTools.getString("invaild_captcha"))
            return
        }

        // Reaching here with an empty actionType means no captcha request succeeded since the last
        // failure. No request is made in that case.
        if (TextUtils.isEmpty(actionType)) {

            ReplaceableUIManager.showToast(MDKTools.getString("no_captcha"))
            return
        }

        // Unlike getCaptcha and authLogin, the agreement state is read from the
        // UserAgreementCheckBox element of the "Login.PhoneLogin" interface instead of being
        // passed in.
        val check = ReplaceableUIManager.getInterfaceEvent("Login.PhoneLogin").elementsManager()
                .getElement("Login.PhoneLogin.UserAgreementCheckBox").isChecked

        if (!check) {

            // Same agree-then-continue pattern as getCaptcha. The block ticks the box before
            // starting the login, so the element state matches what the user accepted.
            AgreeAlertManager.showDefaultAgreeAlert(MDKTools.getString("user_agreement_alert_content_register")) {
                updateCheck(true)
                startPhoneLogin(phoneCode, captcha, isRegister, callback)
            }
            return
        }

        startPhoneLogin(phoneCode, captcha, isRegister, callback)
    }

    /**
     * After the base onCreate, this unticks the agreement box through updateCheck(false), which
     * also sends its notify message. It then resets the get-code button text to "input_get_code",
     * pushing only that element through updateUI.
     */
    override fun onCreate() {
        var m__m = m__m
        if (m__m != null && m__m.isRedirect(0)) {
            m__m.invocationDispatch(0, this, *ArrayHelper.EMPTY)
            return
        }
        super.onCreate()
        updateCheck(false)

        val interfaceEvent = ReplaceableUIManager.getInterfaceEvent("Login.PhoneLogin")
        val element = interfaceEvent
                .elementsManager()
                .getElement("Login.PhoneLogin.GetCaptchaButton")
        element.setText(MDKTools.getString("input_get_code"))

        val elements: MutableList<ComboElement> = ArrayList()
        elements.add(element)

        interfaceEvent.updateUI(elements)
    }

    /**
     * After the base onDestroy, this calls AuthLoginManager.stopMYSAuthReceiver. It does so
     * whichever login flow, if any, was used on this screen.
     */
    override fun onDestroy() {
        var m__m = m__m
        if (m__m != null && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, this, *ArrayHelper.EMPTY)
            return
        }
        super.onDestroy()

        AuthLoginManager.stopMYSAuthReceiver()
    }

    /**
     * Uses the same isOpenPassport() switch as startGetCaptcha, so the login goes to the same
     * backend as the captcha only while that flag stays unchanged between the two steps.
     */
    private fun startPhoneLogin(phoneNum: String, captchaCode: String, isRegister: Boolean, callback: IPhoneLoginCallback?) {
        var m__m = m__m
        if (m__m != null && m__m.isRedirect(9)) {
            m__m.invocationDispatch(9, this, phoneNum, captchaCode, isRegister, callback)
            return
        }
        if (MDKInternal.isOpenPassport()) {
            passportPhoneLogin(phoneNum, captchaCode, isRegister, callback)
        } else {
            mdkPhoneLogin(phoneNum, captchaCode, isRegister, callback)
        }
    }

    /**
     * Posts phone, captcha and the current actionType through phoneLogin, then routes the returned
     * PhoneLoginEntity. Its getNoticeText supplies "login_request".
     */
    private fun mdkPhoneLogin(phoneNum: String, captchaCode: String, isRegister: Boolean, callback: IPhoneLoginCallback?) {
        var m__m = m__m
        if (m__m != null && m__m.isRedirect(10)) {
            m__m.invocationDispatch(10, this, phoneNum, captchaCode, isRegister, callback)
            return
        }
        val subscription = phoneLogin(phoneNum, captchaCode, actionType)
                .subscribe(object : ProgressSubscriber<PhoneLoginEntity>() {
                    var m__m: RuntimeDirector? = null

                    override fun getNoticeText(): String {
                        var m__m = m__m
                        if (m__m != null && m__m.isRedirect(1)) {
                            return m__m.invocationDispatch(1, this, *ArrayHelper.EMPTY) as String
                        }
                        return MDKTools.getString("login_request")
                    }

                    override fun call(entity: PhoneLoginEntity?) {

                        var m__m = m__m
                        if (m__m != null && m__m.isRedirect(0)) {
                            m__m.invocationDispatch(0, this, entity)
                            return
                        }
                        // A null entity ends silently, and the callback is not called.
                        if (entity == null) {
                            return
                        }
                        // Records the uid with 1 and reports success to the callback before any
                        // routing. The callback therefore fires even when the user is then sent to
                        // reactivation or a real-name screen.
                        MDKConfig.getInstance().setAccountInfo(entity.account?.uid, 1)
                        if (callback != null) {
                            callback.onSuccess()
                        }

                        val account = entity.account.toAccount()

                        // An earlier captcha response whose action was "Regist" marks the account
                        // as new. The login identifier is the phone number as typed, and the type
                        // is 1.
                        if ("Regist" == actionType) {
                            account.setNewAccount()
                        }
                        account.setLoginAccount(phoneNum)
                        account.setType(1)

                        // Reactivation comes first. The account is only held as the logging
                        // account, is not saved to DBManager or made current, and this screen
                        // closes after ReactivateManager.navigate.
                        if (entity.isReactiveRequired) {
                            MDKConfig.getInstance().setLoggingAccount(account)
                            ReactivateManager.navigate(currentInterfaceId)
                            ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                            return
                        }

                        // Otherwise the account is saved or updated, and the value DBManager
                        // returns becomes the current account before any real-name step.
                        MDKConfig.getInstance().setCurrentAccount(
                                DBManager.getInstance().saveOrUpdate(account)
                        )

                        // Routing checks run in order: bind real name, modify real name, real
                        // person, else finish. For the bind screen, isRegister true gives type 2
                        // and false gives type 1.
                        if (entity.needBindRealName()) {
                            val type = if (isRegister) {
                                2
                            } else {
                                1
                            }
                            RealNameManager.getInstance().open(object : RealNameCallback {
                                var m__m: RuntimeDirector? = null

                                override fun onSuccess() {
                                    var m__m = m__m
                                    if (m__m != null && m__m.isRedirect(0)) {
                                        m__m.invocationDispatch(0, this, *ArrayHelper.EMPTY)
                                        return
                                    }
                                    if (isRegister) {

                                    }
                                }

                                override fun onFailed() {
                                    var m__m = m__m
                                    if (m__m != null && m__m.isRedirect(1)) {
                                        m__m.invocationDispatch(1, this, *ArrayHelper.EMPTY)
                                    }
                                }

                            }, type)
                            ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                            return

                        } else if (entity.needModifyRealName()) {

                            ModifyRealNameManager.open(entity)
                            ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                            return
                        } else if (entity.needRealPerson()) {

                            // The real-person branch passes currentInterfaceId to
                            // RealPersonManager and, unlike the other branches, leaves this screen
                            // open.
                            RealPersonManager.open(entity, currentInterfaceId)
                            return
                        } else {

                            // Only this branch reports loginResult, with the entity's uid and
                            // token. The third argument is false on all four loginResult calls in
                            // this class.
                            LoginManager.getInstance().loginResult(entity.account.uid, entity.account.token, false)
                            ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                            return
                        }
                    }

                    override fun onError(e: Throwable) {

                        var m__m = m__m
                        if (m__m != null && m__m.isRedirect(2)) {
                            m__m.invocationDispatch(2, this, e)
                            return
                        }
                        // After base error handling the callback gets onFailed. actionType is left
                        // as it is, so another attempt can reuse the earlier captcha request
                        // without asking for a new code.
                        super.onError(e)
                        if (callback != null) {
                            callback.onFailed()
                        }
                    }
                })
        compositeSubscription.add(subscription)
    }

    /**
     * Logs in through the passport platform with the fixed area "+86". As with the captcha, a null
     * platform means nothing happens and the callback is never called. isRegister is not read on
     * this path.
     */
    private fun passportPhoneLogin(phoneNum: String, captchaCode: String, isRegister: Boolean,
                                   callback: IPhoneLoginCallback?) {
        var m__m = m__m
        if (m__m != null && m__m.isRedirect(11)) {
            m__m.invocationDispatch(11, this, phoneNum, captchaCode, isRegister, callback)
            return
        }
        val passport = MDKInternal.passportPlatform()
        passport?.login(ComboApplication.getCurrentActivity(), "+86", phoneNum, captchaCode,
                object : ILoginCallback {
                    var m__m: RuntimeDirector? = null

                    // onAuthLoginEnd and onClose only forward to the ILoginCallback defaults,
                    // after their own redirect checks at indices 3 and 4.
                    override fun onAuthLoginEnd(account: PassportAccount?) {
                        var m__m = m__m
                        if (m__m != null && m__m.isRedirect(3)) {
                            m__m.invocationDispatch(3, this, account)
                            return
                        }
                        super.onAuthLoginEnd(account)
                    }

                    override fun onClose(reason: Int) {
                        var m__m = m__m
                        if (m__m != null && m__m.isRedirect(4)) {
                            m__m.invocationDispatch(4, this, reason)
                            return
                        }
                        super.onClose(reason)
                    }

                    // Cancel only brings this screen back if it is no longer on the UIStack. The
                    // IPhoneLoginCallback is not told about the cancel.
                    override fun onCancel(reason: Int) {
                        var m__m = m__m
                        if (m__m != null && m__m.isRedirect(0)) {
                            m__m.invocationDispatch(0, this, reason)
                            return
                        }
                        if (!UIStack.contains(currentInterfaceId)) {
                            ReplaceableUIManager.showUserInterface(currentInterfaceId)
                        }
                    }

                    override fun onFailed(code: Int, msg: String) {
                        var m__m = m__m
                        if (m__m != null && m__m.isRedirect(1)) {
                            m__m.invocationDispatch(1, this, code, msg)
                            return
                        }

                        // A reset-password result gets a positive "change_password_success" toast
                        // and restores the screen if needed. Any other code shows the message
                        // PassportBridge.toastMessage builds from code and msg.
                        if (PassportBridge.isResetPassword(code, msg)) {
                            if (!UIStack.contains(currentInterfaceId)) {
                                ReplaceableUIManager.showUserInterface(currentInterfaceId)
                            }
                            ReplaceableUIManager
                                    .showToast(MDKTools.getString("change_password_success"), "positive")
                        } else {
                            ReplaceableUIManager.showToast(PassportBridge.toastMessage(code, msg))
                        }

                        // LoginManager.resetCaptcha is posted to the main looper with a 100 ms
                        // delay, so it runs after this callback returns and after the toast call.
                        // The callback is notified immediately, before the reset.
                        Handler(Looper.getMainLooper()).postDelayed({
                            LoginManager.getInstance().resetCaptcha()
                        }, 100)
                        if (callback != null) {
                            callback.onFailed()
                        }
                    }

                    override fun onSuccess(account: PassportAccount?) {
                        var m__m = m__m
                        if (m__m != null && m__m.isRedirect(2)) {
                            m__m.invocationDispatch(2, this, account)
                            return
                        }
                        // Success is reported to the callback before choosing between the
                        // real-person step and the login result.
                        if (callback != null) {
                            callback.onSuccess()
                        }

                        // A null account skips the real-person step and reaches loginResult with
                        // null aid and tokenStr.
                        if (account != null && account.needRealPerson) {
                            // passportRealPeron receives two blocks. The first closes this screen
                            // and the second reshows the login UI through
                            // LoginManager.reShowLoginUI with this interface id.
                            RealPersonManager.passportRealPeron(
                                    {
                                        ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                                    },
                                    {
                                        LoginManager.getInstance().reShowLoginUI(currentInterfaceId)
                                    }
                            )
                            return
                        }
                        LoginManager.getInstance().loginResult(account?.aid, account?.tokenStr, false)
                        ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                    }
                })
    }

    /**
     * With passport on, taptapVerify uses the same cancel, failure and success handling as
     * passportPhoneLogin, but without an IPhoneLoginCallback or the delayed resetCaptcha.
     * Otherwise TapTapManager.login runs, and its result carries the token's mac_key and kid,
     * either of which may reach tapTapVerify as null.
     */
    fun tapTapLogin() {
        var m__m = m__m
        if (m__m != null && m__m.isRedirect(12)) {
            m__m.invocationDispatch(12, this, *ArrayHelper.EMPTY)
            return
        }

        if (MDKInternal.isOpenPassport()) {
            val passport = MDKInternal.passportPlatform()
            passport?.taptapVerify(ComboApplication.getCurrentActivity(), object : ILoginCallback {
                var m__m: RuntimeDirector? = null

                override fun onAuthLoginEnd(account: PassportAccount?) {
                    var m__m = m__m
                    if (m__m != null && m__m.isRedirect(3)) {
                        m__m.invocationDispatch(3, this, account)
                        return
                    }
                    super.onAuthLoginEnd(account)
                }

                override fun onClose(reason: Int) {
                    var m__m = m__m
                    if (m__m != null && m__m.isRedirect(4)) {
                        m__m.invocationDispatch(4, this, reason)
                        return
                    }
                    super.onClose(reason)
                }

                override fun onCancel(reason: Int) {
                    var m__m = m__m
                    if (m__m != null && m__m.isRedirect(0)) {
                        m__m.invocationDispatch(0, this, reason)
                        return
                    }
                    if (!UIStack.contains(currentInterfaceId)) {
                        ReplaceableUIManager.showUserInterface(currentInterfaceId)
                    }
                }

                override fun onFailed(code: Int, msg: String) {
                    var m__m = m__m
                    if (m__m != null && m__m.isRedirect(1)) {
                        m__m.invocationDispatch(1, this, code, msg)
                        return
                    }
                    // Same reset-password and toast handling as passportPhoneLogin.onFailed.
                    // Nothing else happens on failure here.
                    if (PassportBridge.isResetPassword(code, msg)) {
                        if (!UIStack.contains(currentInterfaceId)) {
                            ReplaceableUIManager.showUserInterface(currentInterfaceId)
                        }
                        ReplaceableUIManager.showToast(MDKTools.getString("change_password_success"), "positive")
                    } else {
                        ReplaceableUIManager.showToast(PassportBridge.toastMessage(code, msg))
                    }
                }

                override fun onSuccess(account: PassportAccount?) {
                    var m__m = m__m
                    if (m__m != null && m__m.isRedirect(2)) {
                        m__m.invocationDispatch(2, this, account)
                        return
                    }
                    if (account != null && account.needRealPerson) {
                        RealPersonManager
                                .passportRealPeron(
                                        {
                                            ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                                        },
                                        {
                                            LoginManager.getInstance().reShowLoginUI(currentInterfaceId)
                                        }
                                )
                        return
                    }
                    LoginManager.getInstance().loginResult(account?.aid, account?.tokenStr, false)
                    ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                }
            })

        } else {

            TapTapManager.getInstance().login(ComboApplication.getCurrentActivity(),
                    { state, t ->
                        // 0 means the TapTap login succeeded
                        if (state == 0) {
                            tapTapVerify(t?.token?.mac_key, t?.token?.kid)
                        }
                    })
        }
    }

    /**
     * compileTaptapModel(macKey, kid, true) produces the login entity. The uid is recorded with 4,
     * a success is traced, and the account is built with toTapTapAccount, using its nickName as
     * the login identifier and type 4.
     */
    private fun tapTapVerify(macKey: String?, kid: String?) {
        var m__m = m__m
        if (m__m != null && m__m.isRedirect(13)) {
            m__m.invocationDispatch(13, this, macKey, kid)
            return
        }
        val subscription = TapTapManager.getInstance().compileTaptapModel(macKey, kid, true)
                .subscribe(object : ProgressSubscriber<PhoneLoginEntity>() {
                    var m__m: RuntimeDirector? = null

                    override fun call(parentEntity: PhoneLoginEntity?) {
                        var m__m = m__m
                        if (m__m != null && m__m.isRedirect(0)) {
                            m__m.invocationDispatch(0, this, parentEntity)
                            return
                        }
                        // A null entity ends silently, after neither tracking nor UI changes.
                        if (parentEntity == null) {
                            return
                        }
                        MDKConfig.getInstance().setAccountInfo(parentEntity.account?.uid, 4)
                        TapTapTracker.traceLoginSucceed()
                        val account = parentEntity.account.toTapTapAccount()
                        account.setLoginAccount(account.nickName)
                        account.setType(4)

                        // Reactivation is handled as in mdkPhoneLogin: the account is held as the
                        // logging account only, and this screen closes.
                        if (parentEntity.isReactiveRequired) {
                            MDKConfig.getInstance().setLoggingAccount(account)
                            ReactivateManager.navigate(currentInterfaceId)
                            ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                            return
                        }

                        // When a safe mobile is required, the bind flow opens with the account's
                        // uid, token and email, and this screen closes at once. Afterwards,
                        // onSuccess saves and routes through goRealNameOrBack, onBack clears the
                        // current account and reshows this screen if it left the UIStack, and
                        // onClose closes it.
                        if (parentEntity.isSafeMobileRequired) {
                            BindManager.getInstance()
                                    .bindSafePhone(object : BindSafePhoneCallback {
                                        var m__m: RuntimeDirector? = null

                                        override fun onSuccess() {
                                            var m__m = m__m
                                            if (m__m != null && m__m.isRedirect(0)) {
                                                m__m.invocationDispatch(0, this, *ArrayHelper.EMPTY)
                                                return
                                            }
                                            goRealNameOrBack(parentEntity, account, true)
                                        }

                                        override fun onBack() {
                                            var m__m = m__m
                                            if (m__m != null && m__m.isRedirect(1)) {
                                                m__m.invocationDispatch(1, this, *ArrayHelper.EMPTY)
                                                return
                                            }
                                            MDKConfig.getInstance().clearCurrentAccount()
                                            if (!UIStack.contains(currentInterfaceId)) {
                                                ReplaceableUIManager.showUserInterface(currentInterfaceId)
                                            }
                                        }

                                        override fun onClose() {
                                            var m__m = m__m
                                            if (m__m != null && m__m.isRedirect(2)) {
                                                m__m.invocationDispatch(2, this, *ArrayHelper.EMPTY)
                                                return
                                            }
                                            ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                                        }
                                    },
                                            account.uid,
                                            account.token,
                                            account.email)
                            ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                            return
                        }
                        // Without the binding step, saving and routing happen immediately.
                        goRealNameOrBack(parentEntity, account, true)
                    }

                    // For an APIException with isTaptapNoReg, phone binding starts through
                    // bindTaptapbyPhone with the same macKey, kid and this interface id, and a
                    // skip-bind failure is traced. Other APIExceptions show their describe text if
                    // it is non-null and trace an SDK failure. Any other Throwable only gets
                    // super.onError.
                    override fun onError(e: Throwable?) {
                        var m__m = m__m
                        if (m__m != null && m__m.isRedirect(1)) {
                            m__m.invocationDispatch(1, this, e)
                            return
                        }
                        super.onError(e)
                        if (e is APIException) {
                            if (e.isTaptapNoReg) {

                                BindManager.getInstance().bindTaptapbyPhone(macKey, kid, "com.landaRen.sdk.platform.module.login.NewPhoneLoginActivity", currentInterfaceId)
                                TapTapTracker.traceLoginFailed(TapTapTracker.FailReason.REASON_SKIP_BIND)

                            } else {

                                val des = e.describe
                                if (des != null) {
                                    ReplaceableUIManager.showToast(des)
                                }
                                TapTapTracker.traceLoginFailed(TapTapTracker.FailReason.REASON_SDK_FAIL)
                            }
                        }
                    }

                    // Returns false; onError above picks the toast for API errors itself.
                    override fun isApiExceptionShow(): Boolean {
                        var m__m = m__m
                        if (m__m != null && m__m.isRedirect(2)) {
                            return m__m.invocationDispatch(2, this, *ArrayHelper.EMPTY) as Boolean
                        }
                        return false
                    }
                })

        compositeSubscription.add(subscription)
    }

    /**
     * Mirrors getCaptcha: without agreement, the alert with "user_agreement_alert_content" ticks
     * the box and then starts the auth flow. With agreement, the flow starts directly.
     */
    fun authLogin(isCheck: Boolean) {
        var m__m = m__m
        if (m__m != null && m__m.isRedirect(14)) {
            m__m.invocationDispatch(14, this, isCheck)
            return
        }
        if (!isCheck) {

            AgreeAlertManager.showDefaultAgreeAlert(MDKTools.getString("user_agreement_alert_content")) {
                updateCheck(true)
                startMYSAuth()
            }
            return
        }

        startMYSAuth()
    }

    /**
     * Sets the checkbox and pushes only that element through updateUI. It then sends notifyMessage
     * code 3 with a JSON string such as {"id":<element
     * id>,"status_name":"is_checked","status_value":"true"}, where the value is the Boolean as
     * text.
     */
    fun updateCheck(isCheck: Boolean) {
        var m__m = m__m
        if (m__m != null && m__m.isRedirect(15)) {
            m__m.invocationDispatch(15, this, isCheck)
            return
        }
        val interfaceEvent = ReplaceableUIManager.getInterfaceEvent("Login.PhoneLogin")
        val element = interfaceEvent
                .elementsManager()
                .getElement("Login.PhoneLogin.UserAgreementCheckBox")

        element.setChecked(isCheck)
        val elements: MutableList<ComboElement> = ArrayList()
        elements.add(element)
        interfaceEvent.updateUI(elements)

        val statusMap = mapOf("id" to element.getId(), "status_name" to "is_checked", "status_value" to isCheck.toString())
        interfaceEvent.notifyMessage(3, GsonUtils.toString(statusMap))
    }

    /**
     * openMYSAuth is tied to the "Login.PhoneLogin" interface, and its result block turns a null
     * ticket or userName into "" before authVerify. The click is tracked right after openMYSAuth
     * returns, not when the ticket arrives.
     */
    private fun startMYSAuth() {
        var m__m = m__m
        if (m__m != null && m__m.isRedirect(16)) {
            m__m.invocationDispatch(16, this, *ArrayHelper.EMPTY)
            return
        }

        AuthLoginManager.openMYSAuth(ComboApplication.getCurrentActivity(),
                "Login.PhoneLogin",
                { ticket, userName ->
                    authVerify(ticket.orEmpty(), userName.orEmpty())
                })
        AuthTracker.clickAuth(AuthTracker.SOURCE_VIEW_CAPTCHA)
    }

    /**
     * Traces the token request, then logs in with the ticket. call passes the entity, even a null
     * one, to AuthLoginService.afterLogin along with userName, ticket and this interface id.
     * onError traces FAIL_REASON_TOKEN_REQUEST after base handling, and getNoticeText supplies
     * "login_request".
     */
    private fun authVerify(ticket: String, userName: String) {
        var m__m = m__m
        if (m__m != null && m__m.isRedirect(17)) {
            m__m.invocationDispatch(17, this, ticket, userName)
            return
        }
        AuthTracker.tokenRequest(ticket, AuthTracker.SOURCE_VIEW_CAPTCHA)

        val subscription = AuthLoginService
                .loginByAuthTicket(ticket)
                .subscribe(object : ProgressSubscriber<PhoneLoginEntity>() {
                    var m__m: RuntimeDirector? = null

                    override fun getNoticeText(): String {
                        var m__m = m__m
                        if (m__m != null && m__m.isRedirect(1)) {
                            return m__m.invocationDispatch(1, this, *ArrayHelper.EMPTY) as String
                        }
                        return MDKTools.getString("login_request")
                    }

                    override fun call(entity: PhoneLoginEntity?) {
                        var m__m = m__m
                        if (m__m != null && m__m.isRedirect(0)) {
                            m__m.invocationDispatch(0, this, entity)
                            return
                        }
                        AuthLoginService.afterLogin(entity, userName, ticket, currentInterfaceId)
                    }

                    override fun onError(e: Throwable) {
                        var m__m = m__m
                        if (m__m != null && m__m.isRedirect(2)) {
                            m__m.invocationDispatch(2, this, e)
                            return
                        }
                        super.onError(e)
                        AuthTracker.loginFailed(ticket, AuthTracker.SOURCE_VIEW_CAPTCHA, AuthTracker.FAIL_REASON_TOKEN_REQUEST)
                    }
                })

        compositeSubscription.add(subscription)
    }

    /**
     * Saves the account through saveTapTapAccount when isTapTap is true, else saveOrUpdate, and
     * makes the returned value current. It then runs the same four-way routing as mdkPhoneLogin,
     * with real-name type 5 for tapTap and 1 otherwise and empty real-name callbacks. Both calls
     * in this class pass isTapTap true.
     */
    internal fun goRealNameOrBack(entity: PhoneLoginEntity, currentAccount: Account, isTapTap: Boolean) {
        var m__m = m__m
        if (m__m != null && m__m.isRedirect(18)) {
            m__m.invocationDispatch(18, this, entity, currentAccount, isTapTap)
            return
        }
        if (isTapTap) {
            MDKConfig.getInstance().setCurrentAccount(DBManager.getInstance().saveTapTapAccount(currentAccount))
        } else {
            MDKConfig.getInstance().setCurrentAccount(DBManager.getInstance().saveOrUpdate(currentAccount))
        }

        if (entity.needBindRealName()) {
            val type = if (isTapTap) {
                5
            } else {
                1
            }

            RealNameManager.getInstance().open(object : RealNameCallback {
                override fun onSuccess() {
                }

                override fun onFailed() {
                }
            }, type)
            ReplaceableUIManager.closeUserInterface(currentInterfaceId)

        } else if (entity.needModifyRealName()) {

            ModifyRealNameManager.open(entity)
            ReplaceableUIManager.closeUserInterface(currentInterfaceId)

        } else if (entity.needRealPerson()) {

            // As in mdkPhoneLogin, the real-person branch leaves this screen open for
            // RealPersonManager.
            RealPersonManager.open(entity, currentInterfaceId)

        } else {

            // The finish branch uses the saved account's uid and token, and unlike mdkPhoneLogin
            // it also calls LoginSuccessTipsManager.showOld before closing.
            LoginManager.getInstance().loginResult(currentAccount.uid, currentAccount.token, false)

            LoginSuccessTipsManager.getInstance().showOld()

            ReplaceableUIManager.closeUserInterface(currentInterfaceId)
        }
    }

    /**
     * Builds the form for AccountService.phoneLogin from the keys mobile, captcha, action and the
     * fixed area "+86". The action comes from actionType at the moment mdkPhoneLogin runs.
     */
    private fun phoneLogin(mobile: String, captcha: String, action: String): Observable<PhoneLoginEntity> {
        var m__m = m__m
        if (m__m != null && m__m.isRedirect(19)) {
            return m__m.invocationDispatch(19, this, mobile, captcha, action) as Observable<PhoneLoginEntity>
        }
        val hashMap = HashMap<String, String>()

        hashMap["mobile"] = mobile
        hashMap["captcha"] = captcha
        hashMap["action"] = action
        hashMap["area"] = "+86"

        return AccountService.phoneLogin(hashMap)
    }

    /**
     * The verify header stays out of the map and goes to sendLoginCaptcha as its own argument. The
     * map holds only mobile and the fixed area "+86".
     */
    private fun sendCaptcha(phoneNum: String, verifyHeader: String?): Observable<LoginOrRegistCaptchaResp> {
        var m__m = m__m
        if (m__m != null && m__m.isRedirect(20)) {
            return m__m.invocationDispatch(20, this, phoneNum, verifyHeader) as
                    Observable<LoginOrRegistCaptchaResp>
        }
        val hashMap = HashMap<String, String>()

        hashMap["mobile"] = phoneNum
        hashMap["area"] = "+86"

        return AccountService.sendLoginCaptcha(verifyHeader, hashMap)
    }

    /**
     * value is the string form each reason carries. NONE, used for plain request errors in
     * realGetCaptcha, maps to an empty string.
     */
    enum class CaptchaFailReason(@JvmField val value: String) {
        GEE_TEST_FAIL("geetest_fail"),
        GEE_TEST_CANCEL("geetest_cancel"),
        SDK_FAIL("sdk_fail"),
        NONE("");

        companion object {

            @JvmField
            var m__m: RuntimeDirector? = null

        }

        fun getValue(): String {
            var m__m = m__m
            if (m__m != null && m__m.isRedirect(0)) {
                return m__m.invocationDispatch(0, this, *ArrayHelper.EMPTY) as String
            }
            return value
        }
    }

    /**
     * onSuccess receives 60 on the request path and the passport's count on the passport path.
     * onFailed receives a CaptchaFailReason, and neither method is called when input validation
     * fails.
     */
    interface IPhoneCaptchaCallback {

        fun onSuccess(count: Int)
        fun onFailed(reason: CaptchaFailReason)
    }

    /**
     * onSuccess fires as soon as a login response or passport success arrives, before routing.
     * onFailed fires on a request error or passport failure, and a passport cancel calls neither.
     */
    interface IPhoneLoginCallback {
        fun onSuccess()
        fun onFailed()
    }

}

/*
 * Drives the phone registration screen, from requesting an SMS captcha to logging in with it.
 * getCaptcha and login both validate the number and, when the agreement box is unticked, continue
 * only inside the agreement alert's callback, which ticks the box first. A captcha request runs
 * only after ManMachineVerify passes. Its response's action is stored in actionType, and login
 * refuses to run while that field is empty, so a successful captcha request must come first. On
 * login success the account is saved, then one follow-up flow is chosen by the entity's flags, and
 * both requests are added to compositeSubscription.
 */
package com.landaRen.sdk.platform.module.register

import android.text.TextUtils
import com.torvinor.module.platform.http.ProgressSubscriber
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.callback.RealNameCallback
import com.landaRen.sdk.platform.common.utils.AgreeAlertManager
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.entity.LoginOrRegistCaptchaResp
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.login.PhoneLoginModel
import com.landaRen.sdk.platform.module.login.reactive.ReactivateManager
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameManager
import com.landaRen.sdk.platform.module.shiren.RealPersonManager
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.Tools
import com.landaren.combo.plugin.ui.BaseInterfacePresenter
import com.landaren.combo.plugin.ui.ComboElement
import com.landaren.combo.plugin.ui.ReplaceableUIManager

class NewPhoneRegisterPresenter(currentInterfaceId: String) : BaseInterfacePresenter(currentInterfaceId) {
    private var model: PhoneLoginModel = PhoneLoginModel()
    /**
     * Action from the last captcha response; it starts as an empty string and is reset to one on
     * captcha failure, so login then stops with the "no_captcha" toast. "Login" means the number
     * is already registered, and "Regist" later marks the saved account as new.
     */
    private var actionType: String? = ""

    override fun onCreate() {
        super.onCreate()

        val interfaceEvent = ReplaceableUIManager.getInterfaceEvent("Login.PhoneRegister")
        //手机注册界面：验证码按钮文本
        val getCaptchaButton = interfaceEvent.elementsManager().getElement("Login.PhoneRegister.GetCaptchaButton")
        getCaptchaButton.setText(MDKTools.getString("input_get_code"))
        val updateList = ArrayList<ComboElement>()
        updateList.add(getCaptchaButton)
        interfaceEvent.updateUI(updateList)
    }

    /**
     * 获取验证码
     * */
    fun getCaptcha(mobile: String?, isCheck: Boolean, callback: IPhoneCaptchaCallback?) {
        // Traced before any validation, so empty or invalid numbers are counted as captcha
        // attempts too.
        MDKInternalTracker.trace(MDKInternalTracker.REGISTER_CAPTCHA)

        if (TextUtils.isEmpty(mobile)) {
            //平台通用提示信息
            ReplaceableUIManager.showToast(MDKTools.getString("phone_empty"))
            return
        }
        if (!Tools.isPhone(mobile)) {
            //平台通用提示信息
            ReplaceableUIManager.showToast(MDKTools.getString("invaild_phone"))
            return
        }

        // When unticked, no captcha is requested unless the alert's callback runs, and that
        // callback ticks the checkbox before sending.
        if (!isCheck) {
            val message = MDKTools.getString("user_agreement_alert_content")
            AgreeAlertManager.showDefaultAgreeAlert(message) {
                updateCheck(true)
                startGetCaptcha(mobile, callback)
            }
        } else {
            startGetCaptcha(mobile, callback)
        }
    }

    private fun startGetCaptcha(mobile: String?, callback: IPhoneCaptchaCallback?) {
        // Only passed is implemented, so realGetCaptcha is reached only with a header from a
        // passed verification.
        ManMachineVerify.verify(ComboApplication.getCurrentActivity(),
                "/shield/api/loginCaptcha",
                "login", null,
                mobile, null,
                object : ManMachineVerify.MMVerifyCallback {
                    override fun passed(header: String) {
                        realGetCaptcha(mobile, header, callback)
                    }
                })
    }

    private fun realGetCaptcha(mobile: String?, verifyHeader: String, callback: IPhoneCaptchaCallback?) {
        val captchaDisposable = model.sendCapcha(mobile, verifyHeader).subscribe(object : ProgressSubscriber<LoginOrRegistCaptchaResp?>() {

            override fun call(loginOrRegistCaptchaResp: LoginOrRegistCaptchaResp?) {
                ReplaceableUIManager.showToast(MDKTools.getString("captcha_success"), "positive")
                // Becomes null if the response body is null, which login's isEmpty check also
                // rejects.
                actionType = loginOrRegistCaptchaResp?.action
                // An already registered number still gets the success callback; only an extra
                // toast is shown.
                if ("Login" == actionType) {
                    ReplaceableUIManager.showToast(MDKTools.getString("phone_registered"))
                }

                callback?.onSuccess()

                MDKInternalTracker.trace(MDKInternalTracker.REGISTER_CAPTCHA_SUCCESS)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                actionType = ""

                callback?.onFailed()

                MDKInternalTracker.trace(MDKInternalTracker.REGISTER_CAPTCHA_FAILED)
            }

            override fun getNoticeText(): String = MDKTools.getString("phone_message_request")
        })

        // Kept in the presenter's compositeSubscription alongside the login request.
        compositeSubscription.add(captchaDisposable)
    }

    /**
     * 手机登录
     */
    fun login(mobile: String?, captcha: String, checked: Boolean) {
        // Defaults isRegister to false, which later opens real-name binding with mode 1 instead of
        // 2.
        login(mobile, captcha, false, checked)
    }

    /**
     * 手机登录
     *
     * @param isRegister 是否是注册
     */
    fun login(mobile: String?, captcha: String, isRegister: Boolean, checked: Boolean) {
        login(mobile, captcha, isRegister, checked, null)
    }

    /**
     * 手机登录
     *
     * @param isRegister 是否是注册
     */
    fun login(mobile: String?, captcha: String, isRegister: Boolean, checked: Boolean, callback: IPhoneLoginCallback?) {
        // Checks run in order and each failure shows a toast and returns without calling the
        // callback; for example, captcha "12345" passes the empty check but stops at the length
        // check because 5 != 6.
        if (TextUtils.isEmpty(mobile)) {
            ReplaceableUIManager.showToast(MDKTools.getString("phone_empty"))
            return
        }
        if (!Tools.isPhone(mobile)) {
            ReplaceableUIManager.showToast(MDKTools.getString("invaild_phone"))
            return
        }
        if (TextUtils.isEmpty(captcha)) {
            ReplaceableUIManager.showToast(MDKTools.getString("captcha_empty"))
            return
        }
        if (captcha.length != 6) {
            ReplaceableUIManager.showToast(MDKTools.getString("invaild_captcha"))
            return
        }
        // Blocks login until a captcha response has set actionType.
        if (TextUtils.isEmpty(actionType)) {
            ReplaceableUIManager.showToast(MDKTools.getString("no_captcha"))
            return
        }
        // REGISTER_REQUEST is traced only on the already-checked path, not when login proceeds
        // through the agreement alert.
        if (!checked) {
            AgreeAlertManager.showDefaultAgreeAlert(MDKTools.getString("user_agreement_alert_content")) {

                updateCheck(true)
                startLogin(mobile, captcha, isRegister, callback)
            }
        } else {
            MDKInternalTracker.trace(MDKInternalTracker.REGISTER_REQUEST)
            startLogin(mobile, captcha, isRegister, callback)
        }
    }

    /**
     * Ticks the agreement checkbox in the UI and reports the change via notifyMessage with type 3
     * and JSON such as {"id":<checkbox id>,"status_name":"is_checked","status_value":"true"}.
     */
    private fun updateCheck(isCheck: Boolean) {
        val interfaceEvent = ReplaceableUIManager.getInterfaceEvent("Login.PhoneRegister")
        val checkBox = interfaceEvent.elementsManager().getElement("Login.PhoneRegister.UserAgreementCheckBox")
        checkBox.isChecked = isCheck
        val updateList = ArrayList<ComboElement>()
        updateList.add(checkBox)
        interfaceEvent.updateUI(updateList)

        val responseMap = mapOf("id" to checkBox.id, "status_name" to "is_checked", "status_value" to isCheck.toString())
        interfaceEvent.notifyMessage(3, GsonUtils.toString(responseMap))
    }

    private fun startLogin(mobile: String?, captcha: String, isRegister: Boolean, callback: IPhoneLoginCallback?) {
        // actionType is read when the request is built, so it reflects the most recent captcha
        // response.
        val loginDisposable = model.phoneLogin(mobile, captcha, actionType).subscribe(object : ProgressSubscriber<PhoneLoginEntity>() {
            override fun call(phoneLoginEntity: PhoneLoginEntity) {

                MDKInternalTracker.trace(MDKInternalTracker.REGISTER_REQUEST_SUCCESS)

                callback?.onSuccess()

                // The account is marked new only when the captcha step returned "Regist", and it
                // is stored with the typed mobile as its login account.
                val account = phoneLoginEntity.account.toAccount()
                //新用户
                if ("Regist" == actionType) {
                    account.setNewAccount();
                }
                account.setLoginAccount(mobile);
                account.setType(1);
                // The saved account becomes currentAccount before any branch, so every follow-up
                // flow sees it.
                MDKConfig.getInstance().currentAccount = DBManager.getInstance().saveOrUpdate(account)
                LoginManager.getInstance().closeLoginUI()
                // Flags are checked in this order and only the first true one acts: reactivation,
                // real-name binding, real-name modification, real-person check, else a normal
                // login result.
                if (phoneLoginEntity.isReactiveRequired) {
                    MDKConfig.getInstance().loggingAccount = account;
                    ReactivateManager.navigate("Login.PhoneLogin");
                    ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                    //手机登录逻辑判断逻辑
                } else if (phoneLoginEntity.needBindRealName()) {
                    // Both callbacks are empty, so nothing here reacts to how real-name binding
                    // ends; mode is 2 for registration and 1 otherwise.
                    RealNameManager.getInstance().open(object : RealNameCallback {
                        override fun onSuccess() {
                        }

                        override fun onFailed() {

                        }

                    }, if (isRegister) 2 else 1)
                    ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                } else if (phoneLoginEntity.needModifyRealName()) {
                    ModifyRealNameManager.open(phoneLoginEntity)
                    ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                } else if (phoneLoginEntity.needRealPerson()) {
                    // Unlike the other branches, this one does not close the current interface;
                    // its id is handed to RealPersonManager instead.
                    RealPersonManager.open(phoneLoginEntity, currentInterfaceId)
                } else {
                    // Reports the account's uid and token with false, shows the login tips and
                    // closes the screen.
                    LoginManager.getInstance().loginResult(phoneLoginEntity.account.uid, phoneLoginEntity.account.token, false)
                    LoginSuccessTipsManager.getInstance().showOld()
                    ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                }
            }

            override fun onNext(phoneLoginEntity: PhoneLoginEntity) {
                super.onNext(phoneLoginEntity)
            }

            // super.onError runs first, then the caller's onFailed, then the failure trace.
            override fun onError(e: Throwable) {
                super.onError(e)

                callback?.onFailed()

                MDKInternalTracker.trace(MDKInternalTracker.REGISTER_REQUEST_FAILED)
            }

            override fun getNoticeText(): String = MDKTools.getString("login_request")
        })
        compositeSubscription.add(loginDisposable)
    }

    /**
     * 手机登录回调
     */
    interface IPhoneLoginCallback {
        /**
         * 成功
         */
        fun onSuccess()

        /**
         * 失败
         */
        fun onFailed()
    }

    /**
     * 发送验证码回调
     */
    interface IPhoneCaptchaCallback {
        /**
         * 成功
         */
        fun onSuccess()

        /**
         * Called after the captcha request errors, once actionType has been reset to an empty
         * string.
         */
        fun onFailed()
    }

}

/*
 * Drives the account-binding flows: guest phone binding, safe-phone binding with optional email
 * verification, email binding screens, and web pages for binding, real-name and email
 * verification. The three native flows each build a replaceable UI event, register string-keyed
 * elements whose click handlers call a presenter, then ask ReplaceableUIManager to show it, and
 * the event's show() starts SdkActivity with a "model" extra. Results return through callbacks
 * held in fields of the single shared instance, so each entry point stores its callback before any
 * UI appears. The web flows also record webBindType, which later selects which account field is
 * reported back.
 */
package com.landaRen.sdk.platform.module.bind

import android.app.Activity
import android.content.Intent
import android.text.TextUtils

import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.callback.BindCallback
import com.landaRen.sdk.platform.callback.BindSafePhoneCallback
import com.landaRen.sdk.platform.callback.CheckUserStateCallback
import com.landaRen.sdk.platform.callback.VerifyEmailCallback
import com.landaRen.sdk.platform.callback.WebBindCallback
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.module.init.InitManager
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaRen.sdk.platform.module.web.WebManager
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.ComboElement
import com.landaren.combo.plugin.ui.ComboElementFactory
import com.landaren.combo.plugin.ui.ReplaceableUIManager

import java.util.ArrayList

import com.torvinor.openapi.ComboApplication

/**
 * Singleton reached through the companion's instance or getInstance(); the private constructor
 * leaves the nested holder object as the only place an instance is created.
 */
class BindManager private constructor() {
    private object BindManagerHolder {
        val holder = BindManager()
    }

    /**
     * Read by the safe-phone back and close handlers at click time, so a newer bindSafePhone call
     * redirects buttons on screens built earlier.
     */
    var bindSafePhoneCallback: BindSafePhoneCallback? = null
    var verifyEmailCallback: VerifyEmailCallback? = null
    var webBindCallback: WebBindCallback? = null
    /**
     * Starts as the string resource. guestBindPhone(callback) resets it on every call, and the
     * two-argument overload then replaces it with the caller's text.
     */
    var notice: String? = MDKTools.getString("guest_bind_phone_notice")
    /**
     * Set to 1..4 by the openXxxWeb methods, matching the TYPE_ constants, and read by
     * bindWebFailed to choose the reported field.
     */
    var webBindType: Int = TYPE_BIND_EMAIL_WEB
    /**
     * Guest-bind result target, stored by guestBindPhone and used by callback() and
     * callbackFailed().
     */
    private var callback: BindCallback? = null

    /**
     * Builds the "Login.PhoneBind" interface. Element ids are the event name plus a suffix, and
     * resetCaptcha looks up "Login.PhoneBind.CaptchaInput" by that same string, so renaming either
     * side breaks the captcha reset.
     */
    private fun registerGuestBindPhonePluginUI() {
        val eventName = "Login.PhoneBind"
        val presenter = NewGuestBindPhonePresenter(eventName)
        val changePhoneEvent = object : BaseActivityComboUIEvent<NewGuestBindPhonePresenter>(eventName) {
            // Returns the one presenter created above, so the lifecycle registration and every
            // element handler share the same presenter state.
            override fun getLifecyclePresenter(): NewGuestBindPhonePresenter = presenter

            // SdkActivity hosts whatever screen class the "model" extra names. CLEAR_TOP with
            // NEW_TASK allows starting from a non-activity context and reuses an existing host on
            // the stack.
            override fun show() {
                val activityIntent =
                    Intent(ComboApplication.getCurrentActivity(), SdkActivity::class.java)
                activityIntent.putExtra("model", "com.landaRen.sdk.platform.module.bind.NewGuestBindPhoneActivity")
                activityIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                ComboApplication.getCurrentActivity().startActivity(activityIntent)
            }

            override fun closeActivity(activity: Activity) {
                activity.finish()
            }

        }
        // The presenter is attached to the default UI lifecycle before the interface is
        // registered. The other two flows in this class do not make this call.
        changePhoneEvent.registerDefaultUILifecycle(changePhoneEvent.getLifecyclePresenter())
        val elementsManager = ReplaceableUIManager.registerDefaultInterfaceImpl(changePhoneEvent)

        // Closing reports "bind failed" to the guest-bind callback before the interface is torn
        // down, so the caller always hears about a cancelled bind.
        val closeButton = ComboElementFactory.baseElement(
            "Login.PhoneBind.CloseButton",
            { jsonObject, comboCallback ->
                callbackFailed()
                ReplaceableUIManager.closeUserInterface(eventName)
            },
            "",
            true,
            null
        )
        elementsManager.registerElement(closeButton)


        val noticeText = ComboElementFactory.baseElement(
            "Login.PhoneBind.Notice",
            { _, _ -> },
            MDKTools.getString("guest_bind_phone_notice"),
            true,
            null
        )
        elementsManager.registerElement(noticeText)

        val zoneElement = ComboElementFactory.baseElement(
            "Login.PhoneBind.ZoneTip", { _, _ -> },
            "+86", true, null
        )
        elementsManager.registerElement(zoneElement)

        val phoneInput = ComboElementFactory.baseElement(
            "Login.PhoneBind.PhoneNumberInput", { _, _ -> },
            "", true, MDKTools.getString("input_phone_number_bind")
        )
        elementsManager.registerElement(phoneInput)

        val captchaInput = ComboElementFactory.baseElement(
            "Login.PhoneBind.CaptchaInput", { _, _ -> },
            "", true,
            MDKTools.getString("passport_input_code_number")
        )
        elementsManager.registerElement(captchaInput)

        // The handler reads "phone" from the element's JSON payload. optString gives "" when the
        // key is absent, so the presenter receives an empty number rather than null.
        val getCaptchaButton = ComboElementFactory.baseElement(
            "Login.PhoneBind.GetCaptchaButton", { jsonObject, comboCallback ->
                val phone = jsonObject.optString("phone")
                changePhoneEvent.getLifecyclePresenter().getCaptcha(
                    phone,
                    object : NewGuestBindPhonePresenter.IGetCaptchaCallback {
                        override fun onSuccess(count: Int) {
                            // An empty success string goes back to the UI layer. The count from
                            // the presenter is not forwarded, and comboCallback may be null.
                            comboCallback?.onSuccess("")
                        }
                    })
            },
            MDKTools.getString("input_get_code"), true, null
        )
        elementsManager.registerElement(getCaptchaButton)

        // Hands phone and captcha to the presenter's login. This handler gives no direct result to
        // the UI, so success or failure has to come through the presenter.
        val bindButton = ComboElementFactory.baseElement(
            "Login.PhoneBind.BindButton", { jsonObject, comboCallback ->
                val phone = jsonObject.optString("phone")
                val captcha = jsonObject.optString("captcha")
                changePhoneEvent.getLifecyclePresenter().login(phone, captcha)
            },
            MDKTools.getString("bind"), true, null
        )
        elementsManager.registerElement(bindButton)

        // Shown only after every element is registered, so the interface opens with the full
        // element set.
        ReplaceableUIManager.showUserInterface(eventName)
    }

    /**
     * With an empty or null email, the flow goes straight to phone binding. Otherwise email
     * verification runs first, and its success starts phone binding with the same uid and token.
     * The callback is stored first because the safe-phone buttons read the field.
     */
    fun bindSafePhone(
        bindSafePhoneCallback: BindSafePhoneCallback? = null,
        uid: String = "",
        token: String = "",
        email: String = ""
    ) {
        this.bindSafePhoneCallback = bindSafePhoneCallback
        if (TextUtils.isEmpty(email)) {
            bindMobile(uid, token)
        } else {
            verifyEmail(object : VerifyEmailCallback {
                override fun onSuccess() {
                    bindMobile(uid, token)
                }

                override fun onBack() {
                    // Uses the companion instance rather than this. With the singleton that is the
                    // same object, so this reads the field set just above.
                    instance.bindSafePhoneCallback?.onBack()
                }

                override fun verifyEmailClose() {
                    instance.bindSafePhoneCallback?.onClose()
                }
            }, uid, token, email)
        }
    }


    /**
     * Shows the email-verification screen. The callback goes into a field, and the back and close
     * handlers read that field when clicked, so only the latest call's callback is notified.
     */
    private fun verifyEmail(verifyEmailCallback: VerifyEmailCallback? = null, uid: String, token: String, email: String) {
        this.verifyEmailCallback = verifyEmailCallback
        val eventName = "Login.SafePhoneEmailVerify"
        val presenter = NewVerifyEmailPresenter(eventName)
        val changePhoneEvent = object : BaseActivityComboUIEvent<NewVerifyEmailPresenter>(eventName) {
            override fun getLifecyclePresenter(): NewVerifyEmailPresenter = presenter

            override fun show() {
                val activityIntent =
                    Intent(ComboApplication.getCurrentActivity(), SdkActivity::class.java)
                activityIntent.putExtra("model", "com.landaRen.sdk.platform.module.bind.NewVerifyEmailActivity")
                activityIntent.putExtra("uid", uid)
                activityIntent.putExtra("token", token)
                activityIntent.putExtra("email", email)
                // Only NEW_TASK is set here, unlike the guest flow's CLEAR_TOP, so an existing
                // host activity is not cleared.
                activityIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                ComboApplication.getCurrentActivity().startActivity(activityIntent)
            }

            override fun closeActivity(activity: Activity) {
                activity.finish()
            }

        }
        val elementsManager = ReplaceableUIManager.registerDefaultInterfaceImpl(changePhoneEvent)


        //返回按钮
        val backButton = ComboElementFactory.baseElement(
            "Login.SafePhoneEmailVerify.BackButton",
            { _, _ ->
                //邮箱验证返回回调
                this.verifyEmailCallback?.onBack()
                // Reports back to the caller before closing. bindSafePhone maps this to
                // bindSafePhoneCallback.onBack.
                ReplaceableUIManager.closeUserInterface(eventName)

            },
            "",
            true,
            null
        )
        elementsManager.registerElement(backButton)

        //关闭按钮
        val closeButton = ComboElementFactory.baseElement(
            "Login.SafePhoneEmailVerify.CloseButton",
            { jsonObject, comboCallback ->
                //邮箱验证关闭回调
                this.verifyEmailCallback?.verifyEmailClose()
                // Reports the close before the interface is torn down. bindSafePhone maps this to
                // bindSafePhoneCallback.onClose.
                ReplaceableUIManager.closeUserInterface(eventName)
            },
            "",
            true,
            null
        )
        elementsManager.registerElement(closeButton)


        //注册安全手机标题
        val noticeText = ComboElementFactory.baseElement(
            "Login.SafePhoneEmailVerify.Notice",
            { _, _ -> },
            MDKTools.getString("login_bind_mobile_verify_mail"),
            true,
            null
        )
        elementsManager.registerElement(noticeText)


        //邮箱提示
        val emailTip = ComboElementFactory.baseElement(
            "Login.SafePhoneEmailVerify.VerifyTip", { _, _ -> },
            StringUtils.safeFormat(MDKTools.getString("tips_mail_capture"), email), true, null
        )
        elementsManager.registerElement(emailTip)

        //验证码输入框
        val captchaInput = ComboElementFactory.baseElement(
            "Login.SafePhoneEmailVerify.CaptchaInput", { _, _ -> },
            "", true,
            MDKTools.getString("captcha_mail_empty")
        )
        elementsManager.registerElement(captchaInput)

        //获取验证码按钮
        val getCaptchaButton = ComboElementFactory.baseElement(
            "Login.SafePhoneEmailVerify.GetCaptchaButton", { jsonObject, comboCallback ->
                changePhoneEvent.getLifecyclePresenter().getCaptcha(
                    uid,
                    token,
                    object : NewVerifyEmailPresenter.IGetCaptchaCallback {
                        override fun onSuccess() {
                            comboCallback?.onSuccess("")
                        }
                    })
            },
            MDKTools.getString("input_get_code"), true, null
        )
        elementsManager.registerElement(getCaptchaButton)

        //完成验证按钮
        val bindButton = ComboElementFactory.baseElement(
            "Login.SafePhoneEmailVerify.VerifyButton", { jsonObject, comboCallback ->
                val captcha = jsonObject.optString("captcha")
                // Only the captcha goes to verify. A successful verification reaches
                // bindSafePhone's onSuccess through verifyEmailCallback, which then opens phone
                // binding.
                changePhoneEvent.getLifecyclePresenter().verify(captcha)
            },
            MDKTools.getString("verify_finish"), true, null
        )
        elementsManager.registerElement(bindButton)

        ReplaceableUIManager.showUserInterface(eventName)
        // Records a tracking event once the screen is requested. bindMobile passes a different
        // second argument.
        MDKInternalTracker.traceVerify(2, 1)
    }

    /**
     * Safe-phone screen for an account given by uid and token. Its layout matches the guest flow,
     * but back and close report to bindSafePhoneCallback, and binding passes the uid.
     */
    private fun bindMobile(uid: String = "", token: String = "") {
        val eventName = "Login.SafePhone"
        val presenter = NewBindSafePhonePresenter(eventName)
        val changePhoneEvent = object : BaseActivityComboUIEvent<NewBindSafePhonePresenter>(eventName) {
            override fun getLifecyclePresenter(): NewBindSafePhonePresenter = presenter

            override fun show() {
                val activityIntent =
                    Intent(ComboApplication.getCurrentActivity(), SdkActivity::class.java)
                activityIntent.putExtra("model", "com.landaRen.sdk.platform.module.bind.NewBindSafePhoneActivity")
                activityIntent.putExtra("uid", uid)
                activityIntent.putExtra("token", token)
                activityIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // Same launch as the verification screen: NEW_TASK only, with uid and token as
                // extras for the hosted activity.
                ComboApplication.getCurrentActivity().startActivity(activityIntent)
            }

            override fun closeActivity(activity: Activity) {
                activity.finish()
            }
        }
        val elementsManager = ReplaceableUIManager.registerDefaultInterfaceImpl(changePhoneEvent)


        //返回按钮
        val backButton = ComboElementFactory.baseElement(
            "Login.SafePhone.BackButton",
            { jsonObject, comboCallback ->
                bindSafePhoneCallback?.onBack()
                ReplaceableUIManager.closeUserInterface(eventName)
            },
            "",
            true,
            null
        )
        elementsManager.registerElement(backButton)

        //关闭按钮
        val closeButton = ComboElementFactory.baseElement(
            "Login.SafePhone.CloseButton", { jsonObject, comboCallback ->
                bindSafePhoneCallback?.onClose()
                ReplaceableUIManager.closeUserInterface(eventName)
            },
            "",
            true,
            null
        )
        elementsManager.registerElement(closeButton)


        //注册安全手机标题
        val noticeText = ComboElementFactory.baseElement(
            "Login.SafePhone.Notice",
            { _, _ -> },
            MDKTools.getString("login_bind_mobile"),
            true,
            null
        )
        elementsManager.registerElement(noticeText)

        val zoneElement = ComboElementFactory.baseElement(
            "Login.SafePhone.ZoneTip", { _, _ -> },
            "+86", true, null
        )
        elementsManager.registerElement(zoneElement)

        //用户输入的手机号
        val phoneInput = ComboElementFactory.baseElement(
            "Login.SafePhone.PhoneNumberInput", { _, _ -> },
            "", true, MDKTools.getString("input_phone_number_bind")
        )
        elementsManager.registerElement(phoneInput)


        //验证码
        val captchaInput = ComboElementFactory.baseElement(
            "Login.SafePhone.CaptchaInput", { _, _ -> },
            "", true,
            MDKTools.getString("passport_input_code_number")
        )
        elementsManager.registerElement(captchaInput)

        //获取验证码
        val getCaptchaButton = ComboElementFactory.baseElement(
            "Login.SafePhone.GetCaptchaButton", { jsonObject, comboCallback ->
                val phone = jsonObject.optString("phone")
                // The code request carries the typed phone plus the uid and token captured when
                // this screen was built.
                changePhoneEvent.getLifecyclePresenter().getCaptcha(
                    phone,
                    uid,
                    token,
                    object : NewBindSafePhonePresenter.IGetCaptchaCallback {
                        override fun onSuccess() {
                            comboCallback?.onSuccess("")
                        }
                    })
            },
            MDKTools.getString("input_get_code"), true, null
        )
        elementsManager.registerElement(getCaptchaButton)

        //完成验证按钮
        val bindButton = ComboElementFactory.baseElement(
            "Login.SafePhone.VerifyButton", { jsonObject, comboCallback ->
                val phone = jsonObject.optString("phone")
                val captcha = jsonObject.optString("captcha")
                // bind receives phone, captcha and uid. The token reaches only the captcha request
                // and the activity extras.
                changePhoneEvent.getLifecyclePresenter().bind(phone, captcha, uid)
            },
            MDKTools.getString("enter_game"), true, null
        )
        elementsManager.registerElement(bindButton)

        ReplaceableUIManager.showUserInterface(eventName)
        MDKInternalTracker.traceVerify(2, 8)
    }

    /**
     * 邮箱绑定
     */
    fun bindEmail() {
        // Uses the activity held by MDKConfig, not ComboApplication's current activity as the
        // UI-event flows do.
        val intent = Intent(
            MDKConfig.getInstance().activity,
            SdkActivity::class.java
        )
        intent.putExtra("model", "com.landaRen.sdk.platform.module.bind.BindEmailActivity")
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        MDKConfig.getInstance().activity.startActivity(intent)

    }

    /**
     * The login flag travels under the "bind_single_type" key along with the username, for the
     * hosted screen to read.
     */
    fun bindEmailSinglePwd(username: String, login: Boolean) {
        val intent = Intent(
            MDKConfig.getInstance().activity,
            SdkActivity::class.java
        )
        intent.putExtra("model", "com.landaRen.sdk.platform.module.bind.BindEmailSinglePwdActivity")
        intent.putExtra("bind_single_type", login)
        intent.putExtra("username", username)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        MDKConfig.getInstance().activity.startActivity(intent)
    }

    fun bindEmailDoublePwd() {
        val intent = Intent(
            MDKConfig.getInstance().activity,
            SdkActivity::class.java
        )
        intent.putExtra("model", "com.landaRen.sdk.platform.module.bind.BindEmailDoublePwdActivity")
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        MDKConfig.getInstance().activity.startActivity(intent)
    }


    /**
     * guestId, aid and token may be null and are put into the intent as given.
     */
    fun bindSuccessTips(phone: String, guestId: String?, aid: String?, token: String?) {
        val intent = Intent(
            MDKConfig.getInstance().activity,
            SdkActivity::class.java
        )
        intent.putExtra("model", "com.landaRen.sdk.platform.module.bind.BindSuccessTipsActivity")
        intent.putExtra("phone", phone)
        intent.putExtra("guest_id", guestId)
        intent.putExtra("aid", aid)
        intent.putExtra("token", token)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        MDKConfig.getInstance().activity.startActivity(intent)
    }


    /**
     * Stores the callback and type 1 (TYPE_BIND_EMAIL_WEB) before checking login, so both stay set
     * even when only the "login first" toast appears.
     */
    fun openBindEmailWeb(callback: WebBindCallback) {
        this.webBindCallback = callback
        webBindType = 1
        val account = MDKAccountManager.getCurrentAccount()
        if (account == null) {
            MDKTools.toastOrLog(MDKTools.getString("login_first"))
        } else {
            // The page address is the email-bind template with uid and token filled in by
            // safeFormat.
            WebManager.getInstance()
                .load(
                    StringUtils.safeFormat(MdkDomain.webBindEmail, account.uid, account.token),
                    "",
                    null,
                    6,
                    ""
                )

        }
    }

    fun openBindMobileWeb(callback: WebBindCallback) {
        this.webBindCallback = callback
        // Type 2 matches TYPE_BIND_MOBILE_WEB and makes bindWebFailed report the account's mobile.
        webBindType = 2
        val account = MDKAccountManager.getCurrentAccount()
        if (account == null) {
            MDKTools.toastOrLog(MDKTools.getString("login_first"))
        } else {
            WebManager.getInstance()
                .load(
                    StringUtils.safeFormat(MdkDomain.webBindMobile, account.uid, account.token),
                    "",
                    null,
                    6,
                    ""
                )
        }
    }

    fun openRealNameWeb(callback: WebBindCallback) {
        this.webBindCallback = callback
        // Type 3 matches TYPE_BIND_REALNAME_WEB, so the identity-card field is what gets reported.
        webBindType = 3
        val account = MDKAccountManager.getCurrentAccount()
        if (account == null) {
            MDKTools.toastOrLog(MDKTools.getString("login_first"))
        } else {
            WebManager.getInstance()
                .load(
                    StringUtils.safeFormat(MdkDomain.webBindRealName, account.uid, account.token),
                    "",
                    null,
                    6,
                    ""
                )
        }
    }

    fun openVerifyEmailWeb(callback: WebBindCallback) {
        this.webBindCallback = callback
        // Type 4 matches TYPE_VERIFY_EMAIL_WEB, so the account's emailVerify value is reported.
        webBindType = 4
        val account = MDKAccountManager.getCurrentAccount()
        if (account == null) {
            MDKTools.toastOrLog(MDKTools.getString("login_first"))
        } else {
            WebManager.getInstance()
                .load(
                    StringUtils.safeFormat(MdkDomain.webVerifyEmail, account.uid, account.token),
                    "",
                    null,
                    6,
                    ""
                )
        }
    }

    /**
     * Without a guest-bind callback, the result goes to InitManager with nulls turned into "". For
     * example, guestId null becomes "". The stored callback, if any, gets the raw nullable values.
     */
    fun callback(guestId: String?, aid: String?, token: String?) {
        if (this.callback == null) {
            InitManager.callUserCenterCallback(guestId.orEmpty(), aid.orEmpty(), token.orEmpty())
        }
        callback?.onSuccess(guestId, aid, token)
    }


    /**
     * Does nothing when no guest-bind callback is stored.
     */
    fun callbackFailed() {
        callback?.onFailed("bind failed")
    }

    fun bindWebFailed() {
        // Reports the current account's field for the last opened web page type. This uses
        // webBindType, not a passed type.
        webBindCallback?.onResult(getBindWebData(webBindType))
    }

    /**
     * The one-argument overload resets notice, so assigning afterwards is what lets the caller's
     * notice take effect.
     */
    fun guestBindPhone(callback: BindCallback?, notice: String?) {
        guestBindPhone(callback)
        this.notice = notice
    }

    /**
     * With no activity, it fails at once and does not store the callback. If init has not run, the
     * callback is stored but this call only logs and returns. The UI opens only for a current
     * account whose type is 3; any other account gets a toast.
     */
    fun guestBindPhone(callback: BindCallback?) {
        if (MDKTools.isActivityEmpty()) {
            callback?.onFailed("please init first")
            return
        }
        notice = MDKTools.getString("guest_bind_phone_notice")
        this.callback = callback
        if (!InitManager.isInit()) {
            LogUtils.e("invoke guestBindPhone but is not init before!")
            return
        }
        val account = MDKAccountManager.getCurrentAccount()
        if (account != null
            && account.type == 3
        ) {
            registerGuestBindPhonePluginUI()
        } else {
            ReplaceableUIManager.showToast(MDKTools.getString("guest_bind_failed"))
        }
    }

    /**
     * Maps a web type to one account field. Each default reads the current account separately and
     * only when that argument is omitted; with no account, the default is null. Example: type 3
     * returns idcard, and any unknown type falls back to email.
     */
    private fun getBindWebData(
        type: Int,
        email: String ? = MDKAccountManager.getCurrentAccount()?.email,
        mobile: String? = MDKAccountManager.getCurrentAccount()?.mobile,
        idcard: String? = MDKAccountManager.getCurrentAccount()?.identityCard,
        emailVerify: String? = MDKAccountManager.getCurrentAccount()?.emailVerify
    ): String? {
        return when (type) {
            TYPE_BIND_EMAIL_WEB -> {
                email
            }
            TYPE_BIND_MOBILE_WEB -> {
                mobile
            }
            TYPE_BIND_REALNAME_WEB -> {
                idcard
            }

            TYPE_VERIFY_EMAIL_WEB -> emailVerify
            else -> {
                email
            }
        }
    }

    /**
     * Fetches fresh account state and reports the field chosen by the given type, not by
     * webBindType. Nothing is reported if webBindCallback is null.
     */
    fun refreshUserData(type: Int) {
        MDKAccountManager.checkUserState(object : CheckUserStateCallback {
            override fun onResult(
                email: String?,
                mobile: String?,
                identityCard: String?,
                emailVerify: String?
            ) {
                webBindCallback?.onResult(
                    getBindWebData(
                        type,
                        email,
                        mobile,
                        identityCard,
                        emailVerify
                    )
                )
            }

        })
    }

    /**
     * A null previousViewID is stored as "" so the extra is always a non-null string.
     */
    fun bindTaptapbyPhone(macKey: String?, kid: String?, backModel: String?, previousViewID: String? = null) {
        val intent = Intent(
            MDKConfig.getInstance().activity,
            SdkActivity::class.java
        )
        intent.putExtra("model", "com.landaRen.sdk.platform.module.bind.TaptapBindPhoneActivity")
        intent.putExtra("back_model", backModel)
        intent.putExtra("mac_key", macKey)
        intent.putExtra("kid", kid)
        intent.putExtra("previous_view_id", previousViewID ?: "")
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        MDKConfig.getInstance().activity.startActivity(intent)
    }

    /**
     * Depends on registerGuestBindPhonePluginUI having registered "Login.PhoneBind". The captcha
     * text is cleared, and only that one element is pushed in the UI update.
     */
    fun resetCaptcha() {
        val interfaceEvent = ReplaceableUIManager.getInterfaceEvent("Login.PhoneBind")
        val captchaElement =
            interfaceEvent.elementsManager().getElement("Login.PhoneBind.CaptchaInput")
        captchaElement.setText("")
        val newElementList = ArrayList<ComboElement>().apply {
            add(captchaElement)
        }
        interfaceEvent.updateUI(newElementList)
    }

    /**
     * The TYPE_ values 1 to 4 are the same literals the openXxxWeb methods assign to webBindType.
     */
    companion object {
        const val TYPE_BIND_EMAIL_WEB = 1
        const val TYPE_BIND_MOBILE_WEB = 2
        const val TYPE_BIND_REALNAME_WEB = 3
        const val TYPE_VERIFY_EMAIL_WEB = 4

        /**
         * The public property getter compiles to getInstance() on the JVM. The JvmName below
         * renames the function so the two signatures do not clash.
         */
        var instance = BindManagerHolder.holder

        @JvmName("instanceOf")
        fun getInstance(): BindManager = instance
    }
}

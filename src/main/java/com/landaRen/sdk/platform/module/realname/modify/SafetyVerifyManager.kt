/*
 * Builds, registers and shows two swappable verification screens for changing real-name data: one
 * checks a phone captcha and one checks an email captcha. There is also a web-page route for
 * verifying another way. Each open method makes a presenter and a UI event whose show() starts
 * SdkActivity. It then registers the event with ReplaceableUIManager, adds named elements that
 * each carry a click handler, a text, a boolean flag and a hint, shows the interface by name and
 * records a trace. The two screens can switch to each other, and the switch closes the screen that
 * was current. The other-way route stores its callback in the shared verifyOtherCallback field, so
 * openVerifyOtherWeb must run before verifyOtherSuccess or verifyOtherTicketInvalid can reach
 * anything.
 */
package com.landaRen.sdk.platform.module.realname.modify

import android.app.Activity
import android.content.Intent
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaRen.sdk.platform.module.web.WebManager
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.AbstractComboUIEvent
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.ComboElement
import com.landaren.combo.plugin.ui.ComboElementFactory
import com.landaren.combo.plugin.ui.IElementsManager
import com.landaren.combo.plugin.ui.IUILifecycle
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject
import java.io.Serializable

object SafetyVerifyManager {

    /**
     * When this is non-null and isRedirect(i) returns true for a method's index (0 to 4 in this
     * object), that method hands its arguments to invocationDispatch and returns without running
     * its own body. When it is null, every method runs its normal code.
     */
    @JvmField
    var m__m: RuntimeDirector? = null
    /**
     * Key constant exposed for outside use; nothing in this object reads it.
     */
    const val MESSAGE_KEY = "verify_other_msg"

    @JvmStatic
    fun openPhoneVerify(config: VerifyConfig, verifyCallback: ISafetyVerifyListener, isClearTop: Boolean = false) {
        // Index 0 belongs to this method, and the arguments are forwarded in declared order with a
        // null first argument.
        if (m__m?.isRedirect(0) == true) {
            m__m?.invocationDispatch(0, null, config, verifyCallback, isClearTop)
            return
        }
        // One presenter per call, captured by the UI event. Both captcha handlers below reach it
        // through uiEvent.lifecyclePresenter, so a request and its later verification share the
        // same instance.
        val verifyPresenter: ModifyRealNamePhoneVerifyPresenter =
            ModifyRealNamePhoneVerifyPresenter("Login.ModifyRealNamePhoneVerify")
        val uiEvent: AbstractComboUIEvent<ModifyRealNamePhoneVerifyPresenter> =
            object : BaseActivityComboUIEvent<ModifyRealNamePhoneVerifyPresenter>("Login.ModifyRealNamePhoneVerify") {
                override fun getLifecyclePresenter(): ModifyRealNamePhoneVerifyPresenter {
                    return verifyPresenter
                }

                override fun show() {
                    // The intent always targets SdkActivity, and the concrete screen is named only
                    // by the "model" string extra. The config travels as the "entity" extra, so
                    // the cast to Serializable must succeed at runtime.
                    val intent: Intent = Intent(ComboApplication.getCurrentActivity(), SdkActivity::class.java)
                    intent.putExtra("model", "com.landaRen.sdk.platform.module.realname.modify.ModifyRealNamePhoneVerifyActivity");
                    intent.putExtra("entity", config as Serializable)
                    // Example: a switch from the email screen passes true, giving NEW_TASK or
                    // CLEAR_TOP. A direct call with the default false gives NEW_TASK alone.
                    if (isClearTop) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    } else {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    ComboApplication.getCurrentActivity().startActivity(intent);
                }

                override fun closeActivity(activity: Activity) {
                    activity.finish()
                }
            }

        // The returned manager collects every element below. All of them are registered before
        // showUserInterface runs at the end of this method.
        val manager: IElementsManager =
            ReplaceableUIManager.registerDefaultInterfaceImpl(uiEvent)


        // Closes this interface by its name. The element itself is registered with a false flag.
        val phoneCloseBtnElement: (JSONObject, INormalCallback?) -> Unit =
            { _, _ ->
                ReplaceableUIManager.closeUserInterface(
                    "Login.ModifyRealNamePhoneVerify"
                )
            }
        manager.registerElement(
            ComboElementFactory.baseElement(
                "Login.ModifyRealNamePhoneVerify.CloseButton",
                phoneCloseBtnElement, "", false, null
            )
        )


        // The back button is registered with a true flag but its handler does nothing.
        val phoneBackBtnElement: (JSONObject, INormalCallback?) -> Unit =
            { _, _ ->
            }
        manager.registerElement(
            ComboElementFactory.baseElement(
                "Login.ModifyRealNamePhoneVerify.BackButton",
                phoneBackBtnElement, "", true, null
            )
        )


        // Example: an account email of null or "" gives false, so the email-switch element gets a
        // false flag. "a@b" gives true.
        val isEmailAvailable: Boolean = !config.entity.account.email.isNullOrEmpty()
        // Opens the email screen first, with isClearTop true, and only then closes this interface.
        // The new screen is therefore registered and shown before the old one goes away.
        val emailBtnElement: (JSONObject, INormalCallback?) -> Unit =
            { _, _ ->
                openEmailVerify(config, verifyCallback, true)
                ReplaceableUIManager.closeUserInterface(
                    "Login.ModifyRealNamePhoneVerify"
                )
            }
        manager.registerElement(
            ComboElementFactory.baseElement(
                "Login.ModifyRealNamePhoneVerify.EmailVerifyButton",
                emailBtnElement, MDKTools.getString("verify_email"), isEmailAvailable, null
            )
        )


        // Sends the ticket to the web route. Success reports onSucess and closes this screen. An
        // invalid-ticket result is forwarded only when its message is non-empty, so null or "" is
        // dropped and the screen stays open.
        val otherWayElement: (JSONObject, INormalCallback?) -> Unit =
            { _, _ ->
                openVerifyOtherWeb(config.ticket, object : VerifyOtherCallback {
                    override fun onSuccess() {
                        verifyCallback.onSucess()
                        ReplaceableUIManager.closeUserInterface(
                            "Login.ModifyRealNamePhoneVerify"
                        )
                    }

                    override fun onTicketInvalid(message: String?) {
                        if (!message.isNullOrEmpty()) {
                            verifyCallback.onVerifyOtherInvalid(message)
                        }
                    }
                })

            }
        // The flag for the other-way element comes from MDKTools.hasModifyRealNameOtherVerify(),
        // not from the account data.
        manager.registerElement(
            ComboElementFactory.baseElement(
                "Login.ModifyRealNamePhoneVerify.OtherVerifyButton",
                otherWayElement, MDKTools.getString("verify_other"),
                MDKTools.hasModifyRealNameOtherVerify(), null
            )
        )

        val phoneNoticeElement: (JSONObject, INormalCallback?) -> Unit =
            { _, _ ->
            }
        manager.registerElement(
            ComboElementFactory.baseElement(
                "Login.ModifyRealNamePhoneVerify.Notice",
                phoneNoticeElement, MDKTools.getString("second_real_name_verify_hint"), true, null
            )
        )

        val phoneTipElement: (JSONObject, INormalCallback?) -> Unit =
            { _, _ ->
            }
        // The tip text is the localized prefix joined directly to the account's mobile value.
        manager.registerElement(
            ComboElementFactory.baseElement(
                "Login.ModifyRealNamePhoneVerify.VerifyTip",
                phoneTipElement,
                MDKTools.getString("tips_prefix_verify_mobile") + config.entity.account.mobile,
                true,
                null
            )
        )

        val phoneCaptchaInputElement: (JSONObject, INormalCallback?) -> Unit =
            { _, _ ->
            }
        // The last argument is the input hint string, while the element text stays empty.
        manager.registerElement(
            ComboElementFactory.baseElement(
                "Login.ModifyRealNamePhoneVerify.CaptchaInput",
                phoneCaptchaInputElement, "", true,
                MDKTools.getString("passport_input_code_number")
            )
        )

        // Asks the presenter to send a captcha to the account mobile. On success it signals the
        // element's INormalCallback with an empty string, then relabels this same button.
        val getCaptchaElement: (JSONObject, INormalCallback?) -> Unit =
            { _, normalCallback ->
                uiEvent.lifecyclePresenter.phoneCaptcha(
                    config.ticket, config.entity.account.mobile, config.entity.account.name,
                    object : ModifyRealNameService.VerifyCallback {
                        override fun onSuccess() {
                            normalCallback?.onSuccess("")
                            // 更新按钮文案
                            val interfaceEvent: AbstractComboUIEvent<out IUILifecycle> =
                                ReplaceableUIManager.getInterfaceEvent(
                                    "Login.ModifyRealNamePhoneVerify"
                                )
                            val getButton: ComboElement = interfaceEvent.elementsManager().getElement(
                                "Login.ModifyRealNamePhoneVerify.GetCaptchaButton"
                            )
                            getButton.setText(MDKTools.getString("input_re_get_code"))
                            // updateUI receives a list holding only the changed button, so only
                            // that element is refreshed.
                            val elementList: MutableList<ComboElement> = ArrayList<ComboElement>()
                            elementList.add(getButton)
                            interfaceEvent.updateUI(elementList)
                        }

                        override fun onFailed() {
                        }

                        // An expiry while sending the captcha is reported to the caller, but this
                        // interface stays open. Compare the verify handler, which closes it.
                        override fun onTicketExpired() {
                            verifyCallback.onTicketExpired()
                        }

                    })

            }
        manager.registerElement(
            ComboElementFactory.baseElement(
                "Login.ModifyRealNamePhoneVerify.GetCaptchaButton",
                getCaptchaElement, MDKTools.getString("input_get_code"), true,
                null
            )
        )

        // Reads "captcha" from the element data. optString gives "" when the key is missing, and
        // that value is sent to the presenter unchanged.
        val enterGameElement: (JSONObject, INormalCallback?) -> Unit =
            { data, _ ->
                val captcha = data.optString("captcha")
                uiEvent.lifecyclePresenter.verifyMobileCaptcha(
                    config.ticket, captcha,
                    object : ModifyRealNameService.VerifyCallback {
                        // The listener is told first and the interface is closed afterwards.
                        override fun onSuccess() {
                            verifyCallback.onSucess()
                            ReplaceableUIManager.closeUserInterface(
                                "Login.ModifyRealNamePhoneVerify"
                            )
                        }

                        override fun onFailed() {

                        }

                        // An expiry during verification both reports to the caller and closes this
                        // screen.
                        override fun onTicketExpired() {
                            verifyCallback.onTicketExpired()
                            ReplaceableUIManager.closeUserInterface(
                                "Login.ModifyRealNamePhoneVerify"
                            )
                        }
                    })
            }
        manager.registerElement(
            ComboElementFactory.baseElement(
                "Login.ModifyRealNamePhoneVerify.VerifyButton",
                enterGameElement, MDKTools.getString("ensure"), true,
                null
            )
        )
        // Shown only after every element above is registered, then traced with the fixed values 2
        // and 2.
        ReplaceableUIManager.showUserInterface("Login.ModifyRealNamePhoneVerify")
        MDKInternalTracker.traceRealName(
            2,
            2
        )
    }

    /**
     * Email counterpart of openPhoneVerify. It uses redirect index 1, the email presenter and its
     * methods, the account email in the tip and captcha request, and trace values 2 and 9.
     * isClearTop behaves the same way, and the phone screen passes true when it switches here.
     */
    @JvmStatic
    fun openEmailVerify(
        config: VerifyConfig,
        verifyCallback: ISafetyVerifyListener,
        isClearTop: Boolean = false
    ) {
        if (m__m?.isRedirect(1) == true) {
            m__m?.invocationDispatch(1, null, config, verifyCallback, isClearTop)
            return
        }
        val verifyPresenter: ModifyRealNameEmailVerifyPresenter =
            ModifyRealNameEmailVerifyPresenter("Login.ModifyRealNameEmailVerify")
        val uiEvent: AbstractComboUIEvent<ModifyRealNameEmailVerifyPresenter> =
            object : BaseActivityComboUIEvent<ModifyRealNameEmailVerifyPresenter>("Login.ModifyRealNameEmailVerify") {
                override fun getLifecyclePresenter(): ModifyRealNameEmailVerifyPresenter {
                    return verifyPresenter
                }

                // Same launch as the phone screen except for the "model" class name string.
                override fun show() {
                    val intent: Intent = Intent(ComboApplication.getCurrentActivity(), SdkActivity::class.java)
                    intent.putExtra("model", "com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameEmailVerifyActivity");
                    intent.putExtra("entity", config as Serializable)
                    if (isClearTop) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    } else {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    ComboApplication.getCurrentActivity().startActivity(intent);
                }

                override fun closeActivity(activity: Activity) {
                    activity.finish()
                }
            }

        val manager: IElementsManager =
            ReplaceableUIManager.registerDefaultInterfaceImpl(uiEvent)


        val emailCloseBtnElement: (JSONObject, INormalCallback?) -> Unit =
            { _, _ ->
                ReplaceableUIManager.closeUserInterface(
                    "Login.ModifyRealNameEmailVerify"
                )
            }
        manager.registerElement(
            ComboElementFactory.baseElement(
                "Login.ModifyRealNameEmailVerify.CloseButton",
                emailCloseBtnElement, "", false, null
            )
        )


        val emailBackBtnElement: (JSONObject, INormalCallback?) -> Unit =
            { _, _ ->
            }
        manager.registerElement(
            ComboElementFactory.baseElement(
                "Login.ModifyRealNameEmailVerify.BackButton",
                emailBackBtnElement, "", true, null
            )
        )


        // Example: a mobile of null or "" gives false for the phone-switch element's flag, and any
        // non-empty number gives true.
        val isPhoneAvailable: Boolean = !config.entity.account.mobile.isNullOrEmpty()
        // Opens the phone screen with isClearTop true before closing this interface, mirroring the
        // email switch on the phone screen.
        val phoneBtnElement: (JSONObject, INormalCallback?) -> Unit =
            { _, _ ->
                openPhoneVerify(config, verifyCallback, true)
                ReplaceableUIManager.closeUserInterface(
                    "Login.ModifyRealNameEmailVerify"
                )
            }
        manager.registerElement(
            ComboElementFactory.baseElement(
                "Login.ModifyRealNameEmailVerify.PhoneVerifyButton",
                phoneBtnElement, MDKTools.getString("verify_phone"), isPhoneAvailable, null
            )
        )


        // Same other-way handling as the phone screen, except that success closes the email
        // interface.
        val otherWayElement: (JSONObject, INormalCallback?) -> Unit =
            { _, _ ->
                openVerifyOtherWeb(config.ticket, object : VerifyOtherCallback {
                    override fun onSuccess() {
                        verifyCallback.onSucess()
                        ReplaceableUIManager.closeUserInterface(
                            "Login.ModifyRealNameEmailVerify"
                        )
                    }

                    override fun onTicketInvalid(message: String?) {
                        if (!message.isNullOrEmpty()) {
                            verifyCallback.onVerifyOtherInvalid(message)
                        }
                    }
                })
            }
        manager.registerElement(
            ComboElementFactory.baseElement(
                "Login.ModifyRealNameEmailVerify.OtherVerifyButton",
                otherWayElement, MDKTools.getString("verify_other"),
                MDKTools.hasModifyRealNameOtherVerify(), null
            )
        )

        val emailNoticeElement: (JSONObject, INormalCallback?) -> Unit =
            { _, _ ->
            }
        manager.registerElement(
            ComboElementFactory.baseElement(
                "Login.ModifyRealNameEmailVerify.Notice",
                emailNoticeElement, MDKTools.getString("second_real_name_verify_hint"), true, null
            )
        )

        val emailTipElement: (JSONObject, INormalCallback?) -> Unit =
            { _, _ ->
            }
        manager.registerElement(
            ComboElementFactory.baseElement(
                "Login.ModifyRealNameEmailVerify.VerifyTip",
                emailTipElement,
                MDKTools.getString("tips_prefix_verify_email") + config.entity.account.email,
                true,
                null
            )
        )

        val emailCaptchaInputElement: (JSONObject, INormalCallback?) -> Unit =
            { _, _ ->
            }
        manager.registerElement(
            ComboElementFactory.baseElement(
                "Login.ModifyRealNameEmailVerify.CaptchaInput",
                emailCaptchaInputElement, "", true,
                MDKTools.getString("input_mail_code")
            )
        )

        // Requests an email captcha for the account email and name. On success it relabels this
        // screen's get-captcha button the same way the phone screen does.
        val getCaptchaElement: (JSONObject, INormalCallback?) -> Unit =
            { _, normalCallback ->
                uiEvent.lifecyclePresenter.emailCaptcha(
                    config.ticket, config.entity.account.email, config.entity.account.name,
                    object : ModifyRealNameService.VerifyCallback {
                        override fun onSuccess() {
                            normalCallback?.onSuccess("")
                            // 更新按钮文案
                            val interfaceEvent: AbstractComboUIEvent<out IUILifecycle> =
                                ReplaceableUIManager.getInterfaceEvent(
                                    "Login.ModifyRealNameEmailVerify"
                                )
                            val getButton: ComboElement = interfaceEvent.elementsManager().getElement(
                                "Login.ModifyRealNameEmailVerify.GetCaptchaButton"
                            )
                            getButton.setText(MDKTools.getString("input_re_get_code"))
                            val elementList: MutableList<ComboElement> = ArrayList<ComboElement>()
                            elementList.add(getButton)
                            interfaceEvent.updateUI(elementList)
                        }

                        override fun onFailed() {
                        }

                        // A send-time expiry reports to the caller and leaves this screen open.
                        override fun onTicketExpired() {
                            verifyCallback.onTicketExpired()
                        }

                    })
            }
        manager.registerElement(
            ComboElementFactory.baseElement(
                "Login.ModifyRealNameEmailVerify.GetCaptchaButton",
                getCaptchaElement, MDKTools.getString("input_get_code"), true,
                null
            )
        )

        // Verifies the "captcha" value from the element data, using "" when it is absent, against
        // the ticket through the email presenter.
        val enterGameElement: (JSONObject, INormalCallback?) -> Unit =
            { data, _ ->
                val captcha = data.optString("captcha")
                uiEvent.lifecyclePresenter.verifyEmailCaptcha(
                    config.ticket, captcha,
                    object : ModifyRealNameService.VerifyCallback {
                        override fun onSuccess() {
                            verifyCallback.onSucess()
                            ReplaceableUIManager.closeUserInterface(
                                "Login.ModifyRealNameEmailVerify"
                            )
                        }

                        override fun onFailed() {
                        }

                        // A verify-time expiry reports to the caller and then closes the email
                        // interface.
                        override fun onTicketExpired() {
                            verifyCallback.onTicketExpired()
                            ReplaceableUIManager.closeUserInterface(
                                "Login.ModifyRealNameEmailVerify"
                            )
                        }
                    })
            }
        manager.registerElement(
            ComboElementFactory.baseElement(
                "Login.ModifyRealNameEmailVerify.VerifyButton",
                enterGameElement, MDKTools.getString("ensure"), true,
                null
            )
        )
        ReplaceableUIManager.showUserInterface("Login.ModifyRealNameEmailVerify")
        MDKInternalTracker.traceRealName(
            2,
            9
        )
    }

    /**
     * Results shared by both screens. onSucess follows a passed captcha or other-way success.
     * onTicketExpired can come from either the send or the verify request. onVerifyOtherInvalid is
     * only called with a non-empty message.
     */
    interface ISafetyVerifyListener {
        fun onSucess()

        fun onTicketExpired()

        fun onVerifyOtherInvalid(message: String)
    }

    /**
     * Links the web-page result methods below to the screen that started the other-way route.
     */
    interface VerifyOtherCallback {
        fun onSuccess()

        fun onTicketInvalid(message: String?)
    }

    /**
     * A single slot holding the callback from the most recent openVerifyOtherWeb call. A later
     * call replaces it, and this object never clears it, so results keep going to the last stored
     * callback.
     */
    @JvmField
    var verifyOtherCallback: VerifyOtherCallback? = null

    /**
     * Fills the MdkDomain.webVerifyOther template with the ticket through StringUtils.safeFormat,
     * stores the callback, then loads the page through WebManager using the fixed arguments shown.
     * Redirect index is 2.
     */
    @JvmStatic
    fun openVerifyOtherWeb(ticket: String, callback: VerifyOtherCallback) {
        if (m__m?.isRedirect(2) == true) {
            m__m?.invocationDispatch(2, null, ticket, callback)
            return
        }

        val url: String =
            StringUtils.safeFormat(MdkDomain.webVerifyOther, ticket)
        // Stored before the page loads, so a result that arrives during or after loading finds
        // this callback.
        verifyOtherCallback = callback
        WebManager.getInstance().load(url, null, null, 7, "", false)
    }

    /**
     * Forwards a success result from outside to the stored callback, and does nothing when none
     * has been stored. Redirect index 3 passes an empty argument array.
     */
    @JvmStatic
    fun verifyOtherSuccess() {

        if (m__m?.isRedirect(3) == true) {
            m__m?.invocationDispatch(3, null, *ArrayHelper.EMPTY)
            return
        }

        verifyOtherCallback?.onSuccess()
    }

    /**
     * Forwards the message unchanged, null included, to the stored callback. The screen callbacks
     * then drop null or empty messages. Redirect index is 4.
     */
    @JvmStatic
    fun verifyOtherTicketInvalid(message: String?) {

        if (m__m?.isRedirect(4) == true) {
            m__m?.invocationDispatch(4, null, message)
            return
        }

        verifyOtherCallback?.onTicketInvalid(message)
    }
}

/*
 * Drives a one-tap phone-number login screen. It keeps the screen's user-agreement checkbox in
 * sync, asks the passport platform to log in with the device's number, and routes the result. When
 * the box is unchecked, login first shows an agreement alert and goes on only after it is
 * accepted, ticking the box on the way. A success either hands off to real-person verification or
 * reports the account to LoginManager and closes the screen. A failure either toasts the passport
 * message or falls back to the regular login home page.
 */
package com.landaRen.sdk.platform.module.login.localphone

import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.MDKInternal
import com.landaRen.sdk.platform.common.utils.AgreeAlertManager
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.login.view.BackViewStack
import com.landaRen.sdk.platform.module.passport.PassportBridge
import com.landaRen.sdk.platform.module.shiren.RealPersonManager
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaRen.sdk.platform.module.web.WebManager
import com.landaRen.support.utils.GsonUtils
import com.landaren.combo.plugin.ui.BaseInterfacePresenter
import com.landaren.combo.plugin.ui.ComboElement
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.plugin.ui.UIStack
import com.landaren.platform.account.sdk.bean.Account
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.constant.ErrorCode
import java.util.ArrayList

class LocolPhoneLoginPresenter constructor(currentInterfaceId: String) :
    BaseInterfacePresenter(currentInterfaceId) {

    /**
     * Stays LocalPhoneConstants.OTHER until setSource is called, and is read only by the step-6
     * trace events in otherLoginClick and onClose.
     */
    private var traceSource = LocalPhoneConstants.OTHER
    /**
     * These are category codes sent as "code" in step-5 trace events: onFailed picks 1, 2 or 3,
     * and onCancel always sends 4.
     */
    private val ERROR_SHANYAN = 1
    private val ERROR_PASSPORT = 2
    private val ERROR_NETWORK = 3
    private val ERROR_OTHER = 4

    override fun onCreate() {
        super.onCreate()
        // Clears the checkbox each time the presenter is created, so a login must go through the
        // agreement alert unless the user ticks the box first.
        updateCheck(false)
    }

    fun setSource(source: String) {
        traceSource = source
    }

    fun login() {
        // Reads the live state from the UI element rather than from a field, so a tick the user
        // made on screen counts.
        if (!ReplaceableUIManager.getInterfaceEvent(currentInterfaceId)
                .elementsManager()
                .getElement("Login.FlashLogin.UserAgreementCheckBox")
                .isChecked
        ) {
            AgreeAlertManager.showOneKeyAgreeAlert(
                LocalPhoneLoginManager.localPhoneInfo?.protocolName,
                LocalPhoneLoginManager.localPhoneInfo?.protocolUrl
            ) {
                // Runs only after the alert is accepted, and ticks the box before the request so
                // the screen matches the accepted agreement.
                updateCheck(true)
                MDKInternalTracker.traceOneKeyLogin(3)
                localPhoneLogin()
            }
        } else {
            MDKInternalTracker.traceOneKeyLogin(3)
            localPhoneLogin()
        }
    }

    private fun localPhoneLogin() {
        // If passportPlatform() returns null, the safe call skips the request and no callback
        // fires.
        MDKInternal.passportPlatform()?.oneKeyLogin(ComboApplication.getCurrentActivity(),
            object : ILoginCallback {

                override fun onSuccess(result: Account?) {
                    MDKInternalTracker.traceOneKeyLogin(4)
                    // Comparing with true sends a null account, or a null flag, down the normal
                    // branch.
                    if (result?.needRealPerson == true) {
                        // The first lambda closes this screen; the second reshows the login UI for
                        // the same interface id.
                        RealPersonManager.passportRealPeron(
                            {
                                ReplaceableUIManager.closeUserInterface(
                                    currentInterfaceId
                                )
                            }, {
                                LoginManager.getInstance().reShowLoginUI(
                                    currentInterfaceId
                                )
                            }
                        )
                    } else {
                        LoginManager.getInstance()
                            .loginResult(result?.aid, result?.tokenStr, false)
                        ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                    }
                }

                override fun onCancel(errorCode: Int) {
                    // Reshows the screen only when it is no longer on the UI stack, so it is not
                    // shown twice.
                    if (!UIStack.contains(currentInterfaceId)) {
                        ReplaceableUIManager.showUserInterface(currentInterfaceId)
                    }
                    MDKInternalTracker.traceOneKeyLogin(
                        5, hashMapOf(
                            "code" to ERROR_OTHER,
                            "message" to errorCode
                        )
                    )
                }

                override fun onFailed(errorCode: Int, msg: String) {
                    // These codes only show the passport message; any other failure downgrades to the normal login
                    if (errorCode == -3201 ||
                        errorCode == -20022
                    ) {
                        ReplaceableUIManager.showToast(
                            PassportBridge.toastMessage(errorCode, msg)
                        )
                    } else {
                        // For example, -20064 is not one of the two toast-only codes, so it lands
                        // here: downGrade receives it and the screen is replaced by the login home
                        // page with no back target.
                        LocalPhoneLoginManager.downGrade(errorCode, msg)
                        ReplaceableUIManager.showToast(
                            MDKTools.getString(
                                "auth_login_shanyan_error"
                            )
                        )
                        otherLogin(false)
                    }
                    // The category is chosen as follows: -20064 gives 1, a code that
                    // ErrorCode.isNetWorkError accepts gives 3, and any other code, such as -3201,
                    // gives 2.
                    MDKInternalTracker.traceOneKeyLogin(
                        5,
                        hashMapOf(
                            "code" to if (errorCode == -20064) {
                                ERROR_SHANYAN
                            } else {
                                if (ErrorCode.isNetWorkError(errorCode)) {
                                    ERROR_NETWORK
                                } else {
                                    ERROR_PASSPORT
                                }
                            },
                            "message" to msg
                        )
                    )
                }
            })
    }

    fun otherLoginClick() {
        MDKInternalTracker.traceOneKeyLogin(
            6,
            hashMapOf("reason" to LocalPhoneConstants.CHANGE, "source" to traceSource)
        )
        // Passing true records this screen as the back target, so the home page can return here.
        otherLogin(true)
    }

    private fun otherLogin(needBack: Boolean) {
        // With needBack set to false, the back target is cleared, so the home page has no way back
        // to this screen.
        if (needBack) {
            BackViewStack.setBackStackView(currentInterfaceId)
        } else {
            BackViewStack.setBackStackView(null)
        }
        LoginManager.getInstance().showLoginHomePage(currentInterfaceId)
    }

    fun onUserAgreementClick() {
        WebManager.getInstance().load(
            MdkDomain.userAgreement, "",
            null, 2, MDKTools.getString("user_agreement"), false
        )
    }

    fun onUserPrivacyClick() {
        WebManager.getInstance().load(
            MdkDomain.privacyAgreement, "",
            null, 2, MDKTools.getString("privacy"), false
        )
    }

    fun onOperatorAgreementClick() {
        // When operator info is missing, the view loads an empty URL with an empty title.
        WebManager.getInstance().load(
            LocalPhoneLoginManager.localPhoneInfo?.protocolUrl
                ?: "", "",
            null, 2, "", false
        )
    }

    fun onClose() {
        ReplaceableUIManager.closeUserInterface(
            currentInterfaceId
        )
        // Also closes the protocol reconfirm interface so it does not stay open after this screen
        // is gone.
        ReplaceableUIManager.closeUserInterface(
            "Login.ProtocolReConfirm"
        )
        MDKInternalTracker.traceOneKeyLogin(
            6,
            hashMapOf("reason" to LocalPhoneConstants.CANCEL, "source" to traceSource)
        )
    }

    /**
     * Writes the state into the element and pushes only that element to updateUI. It then sends
     * message type 3 with JSON holding the element id, "is_checked" and the value as the string
     * "true" or "false".
     */
    private fun updateCheck(isCheck: Boolean) {
        val event = ReplaceableUIManager.getInterfaceEvent(currentInterfaceId)
        val element = event.elementsManager()
            .getElement("Login.FlashLogin.UserAgreementCheckBox")
        element.isChecked = isCheck
        val elements: MutableList<ComboElement> = ArrayList()
        elements.add(element)
        event.updateUI(elements)
        val obj = mapOf(
            "id" to element.id,
            "status_name" to "is_checked",
            "status_value" to java.lang.String.valueOf(isCheck)
        )
        event.notifyMessage(3, GsonUtils.toString(obj))
    }
}

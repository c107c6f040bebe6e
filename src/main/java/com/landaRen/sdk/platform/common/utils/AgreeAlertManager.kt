/*
 * Shows a protocol re-confirmation dialog for the "Login.ProtocolReConfirm" interface through
 * ReplaceableUIManager, either with a caller-given notice or with a carrier one-key-login notice.
 * Each public entry first registers a default implementation that launches AgreeAlertActivity. It
 * then calls showAgreeAlert, which builds one IAgreeAlertAction, attaches it through
 * ProtocolReConfirmListener, registers six named elements whose click lambdas forward to that
 * action, and asks the manager to show the interface. Accepting closes the interface and runs the
 * caller's action 200 ms later on the main thread. Refusing or pressing back only closes it, and
 * the link elements open web pages.
 */
package com.landaRen.sdk.platform.common.utils

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.common.view.AgreeAlertActivity
import com.landaRen.sdk.platform.module.web.WebManager
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.ComboElementFactory
import com.landaren.combo.plugin.ui.IUILifecycle
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import kotlin.jvm.JvmStatic
import org.json.JSONObject

/**
 * 用于展示SDK默认的协议二次确认弹窗UI
 */
object AgreeAlertManager {
    /**
     * 展示MDK协议二次确认弹窗
     */
    @JvmStatic
    fun showDefaultAgreeAlert(noticeFormat: String, passedAction: () -> Unit) {
        // Registered before showAgreeAlert so a default implementation exists when
        // showUserInterface runs at its end; the registration is repeated on every call.
        registerUIEvent()
        showAgreeAlert(noticeFormat, null, null, passedAction)
    }

    /**
     * 展示移动运营商一键登录协议二次确认弹窗
     */
    @JvmStatic
    fun showOneKeyAgreeAlert(telecomName: String?, telecomUrl: String?, passedAction: () -> Unit) {
        registerUIEvent()
        val noticeFormat = MDKTools.getString("user_agreement_alert_content_isp")
        // The operator link title is built only when a carrier name is given; a null or "" name
        // yields null, which later registers the operator link with an empty text and a false
        // flag.
        val telecomTitle = if (telecomName.isNullOrEmpty()) null else StringUtils.safeFormat(
            MDKTools.getString("auth_login_protocol"), telecomName
        )
        showAgreeAlert(noticeFormat, telecomTitle, telecomUrl, passedAction)
    }

    /**
     * Callers run registerUIEvent first; a null telecomText turns the operator link off, and a
     * null telecomUrl makes that link load an empty address.
     */
    private fun showAgreeAlert(notice: String, telecomText: String?, telecomUrl: String?, passedAction: () -> Unit) {
        val action = object : IAgreeAlertAction {
            override fun onLeftButtonClick(jsonObject: JSONObject?, normalCallback: INormalCallback?) {
                ReplaceableUIManager.closeUserInterface("Login.ProtocolReConfirm")
            }

            override fun onRightButtonClick(jsonObject: JSONObject?, normalCallback: INormalCallback?) {
                ReplaceableUIManager.closeUserInterface("Login.ProtocolReConfirm")
                // passedAction does not run inside the click callback; it runs on the main thread
                // 200 ms after the close request.
                Handler(Looper.getMainLooper()).postDelayed({
                    passedAction()
                }, 200)
            }

            override fun onAgreementClick(jsonObject: JSONObject?, normalCallback: INormalCallback?) {
                // Opens the user agreement page with the localized "user_agreement" title; the 2
                // and false arguments are the same for all three links.
                WebManager.getInstance().load(
                    MdkDomain.userAgreement,
                    "",
                    null,
                    2,
                    MDKTools.getString("user_agreement"),
                    false
                )
            }

            override fun onPrivacyClick(jsonObject: JSONObject?, normalCallback: INormalCallback?) {
                WebManager.getInstance().load(
                    MdkDomain.privacyAgreement,
                    "",
                    null,
                    2,
                    MDKTools.getString("privacy"),
                    false
                )
            }

            override fun onTelecomClick(jsonObject: JSONObject?, normalCallback: INormalCallback?) {
                // A null telecomUrl is passed on as an empty string, and the title is left empty.
                WebManager.getInstance().load(
                    telecomUrl ?: "",
                    "",
                    null,
                    2,
                    "",
                    false
                )
            }

            override fun onBackPressed() {
                ReplaceableUIManager.closeUserInterface("Login.ProtocolReConfirm")
            }

        }
        val activityLikeEvent = ReplaceableUIManager.getInterfaceEvent("Login.ProtocolReConfirm")
        // The same action object backs both this listener and the element lambdas below.
        activityLikeEvent.registerActivityLikeListener(ProtocolReConfirmListener(action))

        // 正文元素无点击事件
        val noticeElement: (JSONObject, INormalCallback) -> Unit = { _, _ -> }
        // Element callbacks receive non-null arguments and forward them unchanged to the action,
        // whose methods also accept nulls.
        val leftBtnElement: (JSONObject, INormalCallback) -> Unit = { jsonObject, normalCallback -> action.onLeftButtonClick(jsonObject, normalCallback) }
        val rightBtnElement: (JSONObject, INormalCallback) -> Unit = { jsonObject, normalCallback -> action.onRightButtonClick(jsonObject, normalCallback) }
        val agreementElement: (JSONObject, INormalCallback) -> Unit = { jsonObject, normalCallback -> action.onAgreementClick(jsonObject, normalCallback) }
        val privacyElement: (JSONObject, INormalCallback) -> Unit = { jsonObject, normalCallback -> action.onPrivacyClick(jsonObject, normalCallback) }
        val telecomElement: (JSONObject, INormalCallback) -> Unit = { jsonObject, normalCallback -> action.onTelecomClick(jsonObject, normalCallback) }

        activityLikeEvent.elementsManager().registerElement(ComboElementFactory.baseElement("Login.ProtocolReConfirm.Notice", noticeElement, notice, true, null))
        activityLikeEvent.elementsManager().registerElement(ComboElementFactory.baseElement("Login.ProtocolReConfirm.RefuseButton", leftBtnElement, MDKTools.getString("disagree"), true, null))
        activityLikeEvent.elementsManager().registerElement(ComboElementFactory.baseElement("Login.ProtocolReConfirm.AcceptButton", rightBtnElement, MDKTools.getString("agree"), true, null))
        activityLikeEvent.elementsManager().registerElement(ComboElementFactory.baseElement("Login.ProtocolReConfirm.UserAgreementHyperLink", agreementElement, MDKTools.getString("user_agreement_notice_ua"), true, null))
        activityLikeEvent.elementsManager().registerElement(ComboElementFactory.baseElement("Login.ProtocolReConfirm.UserPrivacyHyperLink", privacyElement, MDKTools.getString("user_agreement_notice_privacy"), true, null))
        // The fourth argument is true for every element except this one, which gets false when
        // telecomText is null or empty, as it always is from showDefaultAgreeAlert.
        activityLikeEvent.elementsManager().registerElement(ComboElementFactory.baseElement("Login.ProtocolReConfirm.OperatorAgreementHyperLink", telecomElement, telecomText ?: "", telecomText.isNullOrEmpty().not(), null))
        // Called only after all six elements are registered on the event.
        ReplaceableUIManager.showUserInterface("Login.ProtocolReConfirm")
    }

    /**
     * show starts AgreeAlertActivity from the current activity, closeActivity finishes the given
     * activity, and IUILifecycle.NONE is returned as the lifecycle presenter.
     */
    private fun registerUIEvent() {
        ReplaceableUIManager.registerDefaultInterfaceImpl(
            object : BaseActivityComboUIEvent<IUILifecycle>("Login.ProtocolReConfirm") {

                override fun getLifecyclePresenter(): IUILifecycle = IUILifecycle.NONE

                override fun show() {
                    val context = ComboApplication.getCurrentActivity()
                    Intent(context, AgreeAlertActivity::class.java).apply {
                        // Android requires this flag when startActivity is called from a context
                        // that is not an Activity.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(this)
                    }
                }

                override fun closeActivity(activity: Activity) {
                    activity.finish()
                }
            }
        )
    }

    /**
     * 协议二次确认按钮点击事件action
     */
    interface IAgreeAlertAction {
        /**
         * Left is the refuse button and right the accept button, matching the RefuseButton and
         * AcceptButton element ids in showAgreeAlert.
         */
        fun onLeftButtonClick(jsonObject: JSONObject?, normalCallback: INormalCallback?)
        fun onRightButtonClick(jsonObject: JSONObject?, normalCallback: INormalCallback?)
        fun onPrivacyClick(jsonObject: JSONObject?, normalCallback: INormalCallback?)
        fun onAgreementClick(jsonObject: JSONObject?, normalCallback: INormalCallback?)
        fun onTelecomClick(jsonObject: JSONObject?, normalCallback: INormalCallback?)
        fun onBackPressed()
    }
}

/*
 * Stand-in for the game-side framework's common alerts and confirms, shown through the plug-in UI
 * registry: the alert ("Common.Alert", "Common.AlertNative") and the confirm ("Common.Confirm")
 * get their elements (Message, CheckBox, CloseButton, ConfirmButton; Message, LeftButton,
 * RightButton) and the back key from the call, and show as AlertActivity unless the SDK put its
 * own UI in place under that id.
 */
package com.torvinor.module.platform

import android.app.Activity
import android.content.Intent
import com.landaren.combo.AlertActivity
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.ComboElementFactory
import com.landaren.combo.plugin.ui.IActivityLikeListener
import com.landaren.combo.plugin.ui.IUILifecycle
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.torvinor.openapi.ComboApplication
import org.json.JSONObject

object CommonUIManager {

    interface IAlertAction {
        fun onConfirmButtonClick(viewElementsJson: JSONObject?, normalCallback: INormalCallback?)
        fun onCloseButtonClick(viewElementsJson: JSONObject?, normalCallback: INormalCallback?)
        fun onBackPressed()
    }

    interface IConfirmAction {
        fun onLeftButtonClick(jsonObject: JSONObject?, normalCallback: INormalCallback?)
        fun onRightButtonClick(jsonObject: JSONObject?, normalCallback: INormalCallback?)
        fun onBackPressed()
    }

    fun showAlertUI(msg: String, confirmText: String, showClose: Boolean, action: IAlertAction) =
        alert("Common.Alert", msg, confirmText, "", false, showClose, action)

    fun showNativeAlert(msg: String?, confirmText: String, checkBoxText: String, showCheckBox: Boolean, showClose: Boolean, action: IAlertAction) =
        alert("Common.AlertNative", msg, confirmText, checkBoxText, showCheckBox, showClose, action)

    /** An alert with one button, which closes it. */
    fun showDefaultNativeAlert(msg: String?, confirmText: String) {
        val close = { ReplaceableUIManager.closeUserInterface("Common.AlertNative") }
        showNativeAlert(msg, confirmText, "", false, false, object : IAlertAction {
            override fun onConfirmButtonClick(viewElementsJson: JSONObject?, normalCallback: INormalCallback?) = close()
            override fun onCloseButtonClick(viewElementsJson: JSONObject?, normalCallback: INormalCallback?) = close()
            override fun onBackPressed() = close()
        })
    }

    fun showDefaultConfirm(msg: String, leftText: String, rightText: String, action: IConfirmAction) =
        show("Common.Confirm", listOf(
            ComboElementFactory.baseElement("Common.Confirm.Message", { _, _ -> }, msg, true, null),
            ComboElementFactory.baseElement("Common.Confirm.LeftButton", action::onLeftButtonClick, leftText, true, null),
            ComboElementFactory.baseElement("Common.Confirm.RightButton", action::onRightButtonClick, rightText, true, null),
        ), action::onBackPressed)

    /** A confirm over whatever shows now. */
    fun showCoverConfirm(msg: String, leftText: String, rightText: String, action: IConfirmAction) =
        showDefaultConfirm(msg, leftText, rightText, action)

    private fun alert(id: String, msg: String?, confirmText: String, checkBoxText: String, showCheckBox: Boolean, showClose: Boolean, action: IAlertAction) =
        show(id, listOf(
            ComboElementFactory.baseElement("$id.Message", { _, _ -> }, msg, true, null),
            ComboElementFactory.baseElement("$id.CheckBox", { _, _ -> }, checkBoxText, showCheckBox, null),
            ComboElementFactory.baseElement("$id.CloseButton", action::onCloseButtonClick, "×", showClose, null),
            ComboElementFactory.baseElement("$id.ConfirmButton", action::onConfirmButtonClick, confirmText, true, null),
        ), action::onBackPressed)

    private fun show(id: String, elements: List<com.landaren.combo.plugin.ui.ComboElement>, back: () -> Unit) {
        val event = runCatching { ReplaceableUIManager.getInterfaceEvent(id) }.getOrNull()
            ?: DefaultAlertEvent(id).also { ReplaceableUIManager.registerDefaultInterfaceImpl(it) }
        event.updateUI(elements)
        event.registerActivityLikeListener(object : IActivityLikeListener {
            override fun onBackPressed() = back()
        })
        ReplaceableUIManager.showUserInterface(id)
    }

    /** The framework's own page for a common alert or confirm: AlertActivity. */
    private class DefaultAlertEvent(id: String) : BaseActivityComboUIEvent<IUILifecycle>(id) {
        override fun getLifecyclePresenter(): IUILifecycle = IUILifecycle.NONE

        override fun show() {
            val context = ComboApplication.getCurrentActivity()
            context.startActivity(Intent(context, AlertActivity::class.java).putExtra("ALTER_CLASS", id)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP))
        }

        override fun closeActivity(activity: Activity) {
            activity.finish()
        }
    }
}

/*
 * Handles the buttons of the Common.Confirm dialog, and every path closes that dialog first. The
 * right button then runs the ensure action, while the left button and a back press run the
 * optional cancel action.
 */
package com.landaRen.sdk.platform.module.login

import com.torvinor.module.platform.CommonUIManager
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import org.json.JSONObject

internal class DeleteConfirmAction(private val cancelAction: (() -> Unit)?, private val ensureAction: () -> Unit): CommonUIManager.IConfirmAction {

    override fun onLeftButtonClick(jsonObject: JSONObject?, normalCallback: INormalCallback?) {
        ReplaceableUIManager.closeUserInterface("Common.Confirm")
        cancelAction?.invoke()
    }

    override fun onRightButtonClick(jsonObject: JSONObject?, normalCallback: INormalCallback?) {
        ReplaceableUIManager.closeUserInterface("Common.Confirm")
        ensureAction.invoke()
    }

    override fun onBackPressed() {
        ReplaceableUIManager.closeUserInterface("Common.Confirm")
        cancelAction?.invoke()
    }
}

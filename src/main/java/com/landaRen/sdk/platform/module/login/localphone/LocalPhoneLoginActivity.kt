/*
 * Builds the flash-login screen from the "Login.FlashLogin" replaceable UI configuration.
 * Construction reads the back button's visibility, installs a LocalPhoneLoginLayout as the content
 * view, and registers a listener that keeps the agreement checkbox in step with element updates.
 * On state restore, the same UI event is pushed back onto UIStack when it is missing.
 */
package com.landaRen.sdk.platform.module.login.localphone

import android.content.Intent
import android.os.Bundle
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.module.login.view.BaseInterfaceActivity
import com.landaren.combo.plugin.ui.IComboUIEvent
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.plugin.ui.UIStack

/**
 * 快捷登录界面
 */
class LocalPhoneLoginActivity(sdkActivity: SdkActivity, intent: Intent): BaseInterfaceActivity(
    "Login.FlashLogin", sdkActivity, intent
) {

    /**
     * Assigned in init before the listener is registered; the listener reads it through this
     * field.
     */
    var mLayout: LocalPhoneLoginLayout? = null

    init {
        val interfaceEvent = ReplaceableUIManager.getInterfaceEvent("Login.FlashLogin")

        val isBackButtonVisible = interfaceEvent.elementsManager()
            .getElement("Login.FlashLogin.BackButton")
            .visible

        val layout =
            LocalPhoneLoginLayout(sdkActivity, isBackButtonVisible)
        mLayout = layout

        sdkActivity.setContentView(layout)
        interfaceEvent.registerUpdateListener {
            if (mLayout == null || it.isNullOrEmpty()) return@registerUpdateListener
            // Only the first element of each update is checked, so any later elements in the list
            // are ignored.
            it.getOrNull(0)?.let{ element ->
                // 非常见用法，手动更新协议勾选的逻辑
                if (element.getId() == "Login.FlashLogin.UserAgreementCheckBox") {
                    mLayout?.setAgreementCheck(element.isChecked())
                }
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // Re-register this screen's UI event if it was lost while the process was restored
        if (!UIStack.contains("Login.FlashLogin")) {
            val ui = ReplaceableUIManager.getInterfaceEvent("Login.FlashLogin")
            UIStack.push(ui as IComboUIEvent)
        }
    }
}

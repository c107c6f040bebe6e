/*
 * Shows a single alert that either offers a guest account quick entry into the game or tells the
 * user that guest play is unavailable. show registers a UI event under the "Common.Alert" id,
 * which opens AlertActivity. It then asks CommonUIManager to display the alert, and its button
 * callbacks either start a guest login through the event's presenter or close the alert. destroy
 * closes whatever interface is registered under that same id.
 */
package com.landaRen.sdk.platform.module.other

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.torvinor.module.platform.CommonUIManager
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaren.combo.AlertActivity
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import org.json.JSONObject

class GuestBindTipsManager private constructor() {

    companion object {
        /**
         * Lazily created once through the nested holder object, since the constructor is private.
         */
        val instance: GuestBindTipsManager = GuestBindTipsHolder.holder
    }


    fun show(isBindTips: Boolean, notice: String?) {
        val guestBindEvent = object : BaseActivityComboUIEvent<GuestBindTipsPresenter>("Common.Alert") {
            override fun getLifecyclePresenter(): GuestBindTipsPresenter {
                return GuestBindTipsPresenter(id)
            }

            override fun show() {
                val mContext = ComboApplication.getCurrentActivity()

                val intent = Intent(mContext, AlertActivity::class.java)
                // The alert is started from the current activity with NEW_TASK and CLEAR_TOP.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                mContext.startActivity(intent)
            }

            override fun closeActivity(activity: Activity) {
                activity.finish()
            }
        }
        // The event is registered before the alert is shown, so that showAlertUI can find the
        // "Common.Alert" implementation.
        ReplaceableUIManager.registerDefaultInterfaceImpl(guestBindEvent)
        // A non-empty notice is shown as given in either mode. Otherwise bind mode shows
        // "tips_bind_account" with a "fast_game" button, and the other mode shows
        // "tips_exprience_full" with "tips_ok". For example, show(true, null) displays the bind
        // text with the quick-entry button.
        CommonUIManager.showAlertUI(
            if (TextUtils.isEmpty(notice)) (if (isBindTips) MDKTools.getString("tips_bind_account") else MDKTools.getString("tips_exprience_full")) else notice!!,
            if (isBindTips) MDKTools.getString("fast_game") else MDKTools.getString("tips_ok"),
            isBindTips,
            object : CommonUIManager.IAlertAction {
                override fun onCloseButtonClick(
                    jsonObject: JSONObject?,
                    normalCallback: INormalCallback?
                ) {
                    // Closing a bind prompt also marks the user as logged out before the alert is
                    // removed.
                    if (isBindTips) {
                        MDKAccountManager.setLoginStatus(false)
                    }
                    destroy()
                }

                override fun onConfirmButtonClick(
                    jsonObject: JSONObject?,
                    normalCallback: INormalCallback?
                ) {
                    // In bind mode the alert stays open here; GuestBindTipsPresenter closes it
                    // once guest login finishes.
                    if (isBindTips) {
                        guestBindEvent.lifecyclePresenter.guestLogin()
                    } else {
                        destroy()
                    }
                }

                override fun onBackPressed() {
                    destroy()
                }
            })
    }

    fun destroy() {
        ReplaceableUIManager.closeUserInterface("Common.Alert")
    }

    object GuestBindTipsHolder {
        val holder = GuestBindTipsManager()
    }
}

package com.landaRen.sdk.platform.module.other

import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.PopupWindow
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.module.other.view.LoginSuccessTipsLayout
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.torvinor.openapi.ComboApplication

/** The "welcome back" tips after a login: the account's icon and name over the game for a moment. */
class LoginSuccessTipsManager private constructor() {

    /** Shows the "Login.SuccessTip" banner that the facade filled in, at the top of the game. */
    fun show() {
        val activity = ComboApplication.getCurrentActivity() ?: return
        val tips = PopupWindow(LoginSuccessTipsLayout(activity), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        tips.showAtLocation(activity.window.decorView, Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, 0)
        Handler(Looper.getMainLooper()).postDelayed({ runCatching { tips.dismiss() } }, SHOW_TIME)
    }

    /** The tips after the SDK's own login screens: a toast with the account's name, or the guest's greeting. */
    fun showOld() {
        val account = MDKAccountManager.getCurrentAccount() ?: MDKConfig.getInstance().currentAccount ?: return
        ReplaceableUIManager.showToast(
            if (account.type == 3) MDKTools.getString("guest_login_tips")
            else StringUtils.safeFormat(MDKTools.getString("tips_enter_game"), account.showName), "positive"
        )
    }

    /** The name of the account's login way, as the tips' icon element gives it. */
    fun getIconTextFromAccount(account: Account?): String = when (account?.icon) {
        Icon.getIconPath("sdk/img/login_method_mibbs_default.png") -> "MiYouShe"
        Icon.getIconPath("sdk/img/login_method_phonenum_default.png") -> "Phone"
        Icon.getIconPath("sdk/img/login_method_email_default.png") -> "Email"
        Icon.getIconPath("sdk/img/login_method_quickstart_default.png") -> "Guest"
        else -> "UserName"
    }

    companion object {
        private const val SHOW_TIME = 3000L
        private val instance = LoginSuccessTipsManager()

        @JvmStatic
        fun getInstance(): LoginSuccessTipsManager = instance
    }
}

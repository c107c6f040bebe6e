package com.landaren.combo.account

import android.app.Application
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.framework.IInvokeInterceptor
import com.torvinor.module.platform.utils.PlatformTools

/**
 * Answers the game's account calls that need a logged-in account while the game's login has not
 * reached the channel yet, so the SDK is never asked about an account it does not have.
 */
class InvokeInterceptor(private val context: Application) : IInvokeInterceptor {

    override fun intercept(module: String, functionName: String, params: String?, callback: IInvokeCallback): Boolean {
        if (module != "account" || ComboLoginManager.loginCalled || functionName !in NEEDS_LOGIN) {
            return false
        }
        callback.callback(CODE_NOT_LOGIN, PlatformTools.getString("combo_account_not_login"))
        return true
    }

    companion object {
        const val CODE_NOT_LOGIN = -101

        val NEEDS_LOGIN = setOf(
            "logout", "logoutWithoutConfirm", "switchRole", "enterGame", "willEnterGame", "pay",
            "openUserCenter", "bindMobile", "bindEmail", "bindRealName", "verifyEmail", "guestBindPhone"
        )
    }
}

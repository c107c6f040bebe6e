package com.landaRen.sdk.platform.module.logout

import com.landaRen.sdk.platform.MDKInternal
import com.landaRen.sdk.platform.callback.LogoutCallback
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.taptap.sdk.AccessToken

/**
 * Logout: the current account is no longer logged in, so the next login shows the account list
 * in place of the auto login, whose kept tokens still log in (the passport module logs out on the
 * device alone); its TapTap sign-in ends with it. Switching the role keeps the account.
 */
class LogoutManager private constructor() {

    fun logout(callback: LogoutCallback?) {
        val account = MDKAccountManager.getCurrentAccount() ?: MDKConfig.getInstance().currentAccount
        if (MDKInternal.isOpenPassport()) {
            MDKInternal.passportPlatform()?.logout(null, false)
        }
        if (account?.type == 4) AccessToken.signOut()
        MDKAccountManager.setLoginStatus(false)
        MDKConfig.getInstance().clearCurrentAccount()
        LoginManager.getInstance().clearOldAutoLogin()
        callback?.onLogoutSuccess()
    }

    fun switchRole(callback: LogoutCallback?) {
        callback?.onLogoutSuccess()
    }

    companion object {
        private val instance = LogoutManager()

        @JvmStatic
        fun getInstance(): LogoutManager = instance
    }
}

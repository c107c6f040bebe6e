/*
 * Handles the passport login outcome for an MYS auth ticket: each success or failure is tracked
 * with the ticket and source type, and a success either completes the login and closes the source
 * view or first routes through real-person verification.
 */
package com.landaRen.sdk.platform.module.login.auth

import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.passport.PassportBridge
import com.landaRen.sdk.platform.module.shiren.RealPersonManager
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.plugin.ui.UIStack
import com.landaren.platform.account.sdk.bean.Account
import com.landaren.platform.account.sdk.callback.ILoginCallback

/**
 * 米游社授权票据登录回调
 */
class PassportReceiveAuthResultCallback(
    private val sourceViewID: String,
    private val ticket: String?,
    private val sourceType: String
) : ILoginCallback {
    override fun onSuccess(account: Account?) {
        AuthTracker.loginSucceed(ticket, sourceType)

        // In this branch loginResult is not called here; the first callback closes the source view
        // and the second shows its login page again.
        if (account?.needRealPerson == true) {
            RealPersonManager.passportRealPeron({
                // 关闭 sourceViewID 页面
                ReplaceableUIManager.closeUserInterface(sourceViewID)
            }, {
                // 重新展示 sourceViewID 登录页
                LoginManager.getInstance().reShowLoginUI(sourceViewID)
            })
        } else {
            // A null account passes null aid and token to loginResult.
            LoginManager.getInstance()
                .loginResult(account?.aid, account?.tokenStr, false)
            ReplaceableUIManager.closeUserInterface(sourceViewID)
        }
    }

    override fun onFailed(code: Int, msg: String) {
        ReplaceableUIManager.showToast(PassportBridge.toastMessage(code, msg))
        AuthTracker.loginFailed(
            ticket,
            sourceType,
            AuthTracker.FAIL_REASON_TOKEN_REQUEST
        )
    }

    /**
     * The source view is shown again only when it is not already on UIStack, so a cancel does not
     * open a duplicate.
     */
    override fun onCancel(code: Int) {
        if (!UIStack.contains(sourceViewID)) {
            ReplaceableUIManager.showUserInterface(sourceViewID)
        }
    }
}

/*
 * Logs in as a guest for the bind alert's confirm button. guestLogin builds a request body signed
 * from the client type, device id and game version, then sends it through AccountService. A
 * returned guest account is saved, made current, and reported to LoginManager, after which the
 * alert and the login UI are closed. Errors saying guest play is full or disabled are turned into
 * a second alert instead of the default error handling.
 */
package com.landaRen.sdk.platform.module.other

import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.GuestLoginEntity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.support.http.APIException
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.plugin.ui.BaseInterfacePresenter
import com.landaren.combo.plugin.ui.ReplaceableUIManager

class GuestBindTipsPresenter(currentInterfaceId: String) :
    BaseInterfacePresenter(currentInterfaceId) {
    fun guestLogin() {
        val map: MutableMap<String, Any> = HashMap<String, Any>()
        map["client"] = SDKInfo.getClientType()
        map["device"] = MDKConfig.getInstance().getGameConfig().getDeviceId()

        val map1: MutableMap<String, Any> = HashMap<String, Any>()
        map1["g_version"] = SDKInfo.getCallerInfo().getGameVersion()
        // The first map holds the main fields, and the second holds only the game version; both go
        // to completeSign to produce the request body.
        val body = HttpCompleteUtils.completeSign(map, map1)
        compositeSubscription.add(
            AccountService.guestLogin(body)
                .subscribe(object : ProgressSubscriber<GuestLoginEntity?>() {
                    override fun call(guestLoginEntity: GuestLoginEntity?) {
                        val guestAccount =
                            if (guestLoginEntity != null) guestLoginEntity.obtainGuest() else null
                        // The account is saved and set as current before the null check, so a null
                        // result also passes through setCurrentAccount.
                        MDKConfig.getInstance().setCurrentAccount(
                            DBManager.getInstance().saveOrUpdate(guestAccount)
                        )

                        // 快速进入游戏     游客登录接口回调    登录成功，进入游戏
                        if (guestAccount != null) {
                            // Login is reported with the saved account's uid and token before the
                            // alert and the login UI are closed.
                            LoginManager.getInstance().loginResult(
                                guestAccount.uid,
                                guestAccount.token, true
                            )
                            LoginSuccessTipsManager.getInstance().showOld()
                            close()
                            LoginManager.getInstance().closeLoginUI()
                        }
                    }


                    override fun getNoticeText(): String {
                        return MDKTools.getString("guest_login_request")
                    }

                    override fun onError(ex: Throwable?) {
                        if (ex is APIException) {
                            // For guest-full or guest-disabled errors, the server's description is
                            // shown in the non-bind variant of the alert. The progress dialog is
                            // dismissed directly, and the return skips super.onError.
                            if (ex.isGuestFull() || ex.isGuestDisable()) {
                                LoginManager.getInstance().showBindAccountTips(
                                    false, ex.getDescribe()
                                )
                                dismissDialog()
                                return
                            }
                        }
                        super.onError(ex)
                    }

                    // Completion closes the interface again, so it also closes after a null result
                    // that skipped the close in call.
                    override fun onCompleted() {
                        super.onCompleted()
                        close()
                    }
                })
        )
    }

    /**
     * Closes by this presenter's own interface id, which GuestBindTipsManager set to
     * "Common.Alert".
     */
    fun close() {
        ReplaceableUIManager.closeUserInterface(getCurrentInterfaceId())
    }
}

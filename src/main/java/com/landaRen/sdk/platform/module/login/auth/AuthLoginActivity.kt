/*
 * Runs the replaceable login screen registered as "Login.MiYouSheLogin". At construction it gets
 * that interface's event and casts its presenter to AuthLoginPresenter. It then sets an
 * AuthLoginLayout as the activity's content. Loading callbacks from the presenter and update
 * events from the interface event are both passed on to that layout.
 */
package com.landaRen.sdk.platform.module.login.auth

import android.content.Intent
import android.os.Bundle

import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.module.login.view.BaseInterfaceActivity
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.plugin.ui.UIStack

/**

 * @description 米游社 SDK 登录介绍界面，负责界面实现

 */
class AuthLoginActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseInterfaceActivity("Login.MiYouSheLogin", sdkActivity, intent) {
    private lateinit var presenter: AuthLoginPresenter

    private var mLayout: AuthLoginLayout? = null

    init {
        val interfaceEvent = ReplaceableUIManager.getInterfaceEvent("Login.MiYouSheLogin")

        // The cast throws ClassCastException if the registered presenter is not an
        // AuthLoginPresenter.
        presenter = interfaceEvent.lifecyclePresenter as AuthLoginPresenter

        // mLayout is set before any callback is registered, so the callbacks find a layout when
        // they fire.
        val layout = AuthLoginLayout(sdkActivity)
        mLayout = layout
        sdkActivity.setContentView(layout)
        presenter.registerAuthLoginLoadingCallback(object : IAuthLoginLoadingCallback {
            // Clicks stay disabled until onCompleted or onError re-enables them.
            override fun onStart() {
                mLayout?.showLoading(MDKTools.getString("login_request"))

                mLayout?.disableAllClicks()

            }

            override fun onCompleted() {
                mLayout?.stopLoading()

                mLayout?.enableAllClicks()

            }

            override fun onError() {
                // On failure the spinner stops with the "login_mys_auth" message, and clicks are
                // turned back on so the user can retry.
                mLayout?.stopLoading(MDKTools.getString("login_mys_auth"))
                mLayout?.enableAllClicks()
            }
        })

        // Only the first element of each update is read. If it is the agreement checkbox, the
        // layout's checkbox is set to match its checked state.
        interfaceEvent.registerUpdateListener {
            if (mLayout == null) return@registerUpdateListener
            if (it.isEmpty()) return@registerUpdateListener

            val firstElement = it[0] ?: return@registerUpdateListener
            if (firstElement.id == "Login.MiYouSheLogin.UserAgreementCheckBox") {
                mLayout?.setAgreementCheck(firstElement.isChecked)
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // 恢复状态时，若 UIStack 中没有当前界面则重新压入
        if (!(UIStack.contains("Login.MiYouSheLogin"))) {
            val interfaceEvent = ReplaceableUIManager.getInterfaceEvent("Login.MiYouSheLogin")
            UIStack.push(interfaceEvent)
        }
    }
}

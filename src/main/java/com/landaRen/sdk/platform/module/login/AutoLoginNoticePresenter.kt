/*
 * Starts the auto login check from this notice page. It registers a default "Login.AutoLogin" UI
 * whose presenter verifies the given uid and token, then shows that UI.
 */
package com.landaRen.sdk.platform.module.login

import com.landaRen.sdk.platform.common.mvp.BaseMvpModel
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaren.combo.plugin.ui.AbstractComboUIEvent
import com.landaren.combo.plugin.ui.ReplaceableUIManager

/** The auto login notice page: verifies the uid and token it was opened with, and closes when that ends. */
class AutoLoginNoticePresenter(activity: AutoLoginNoticeActivity) :
    BaseMvpPresenter<AutoLoginNoticeActivity, BaseMvpModel>(activity, object : BaseMvpModel {}) {

    fun startVerify(uid: String?, token: String?, username: String?) {
        // Each call builds a new presenter and registers the UI again.
        val presenter = NewAutoLoginPresenter(LoginManager.AUTO_LOGIN, uid, token, username)
        ReplaceableUIManager.registerDefaultInterfaceImpl(object : AbstractComboUIEvent<NewAutoLoginPresenter>(LoginManager.AUTO_LOGIN) {
            override fun getLifecyclePresenter() = presenter

            override fun show() = presenter.startVerify()

            // Unlike the auto login in LoginManager, which closes the preloading view, closing
            // here finishes the notice page.
            override fun close() = mActivity.finish()
        })
        ReplaceableUIManager.showUserInterface(LoginManager.AUTO_LOGIN)
    }
}

/*
 * Stands in as the account screen's presenter by forwarding to the shared NewAccountLoginPresenter
 * that LoginManager keeps for "Login.AccountLogin". It also keeps the page's agreement box in step
 * with that UI's checkbox element. The UI event is attached to the page's sdkActivity on creation
 * and detached in onDestroy.
 */
package com.landaRen.sdk.platform.module.login

import com.landaRen.sdk.platform.common.mvp.BaseMvpModel
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import org.json.JSONObject

/**
 * The account screen's page as the default UI of "Login.AccountLogin": it attaches to that UI and
 * hands the player's input to the UI's presenter.
 */
class AccountLoginPresenter(activity: AccountLoginActivity) :
    BaseMvpPresenter<AccountLoginActivity, BaseMvpModel>(activity, object : BaseMvpModel {}) {

    // Returns the presenter already registered for the account UI, or registers a new one, so
    // every page and element shares it.
    private val presenter = LoginManager.getInstance().registerAccountLogin()
    private val event = ReplaceableUIManager.getInterfaceEvent(LoginManager.ACCOUNT_LOGIN)

    init {
        (event as? BaseActivityComboUIEvent<*>)?.attachActivity(activity.sdkActivity)
        // Of the updated elements, only the agreement checkbox is copied to the layout; a null
        // mLayout skips it.
        event.registerUpdateListener { elements ->
            elements.firstOrNull { it.id == "${LoginManager.ACCOUNT_LOGIN}.UserAgreementCheckBox" }
                ?.let { mActivity.mLayout?.setAgreementCheck(it.isChecked) }
        }
    }

    fun login(user: String?, pwd: String?, isUserAgreementChecked: Boolean) {
        presenter.login(JSONObject().put("account", user.orEmpty()).put("password", pwd.orEmpty()), isUserAgreementChecked)
    }

    fun guestLogin() {
        LoginManager.getInstance().showBindAccountTips(true, null)
    }

    // The three arguments are ignored; only the TapTap login starts.
    fun taptapVerify(macKey: String?, kid: String?, from: String?) {
        presenter.tapTapLogin()
    }

    override fun onDestroy() {
        super.onDestroy()
        (event as? BaseActivityComboUIEvent<*>)?.detachActivity(mActivity.sdkActivity)
    }
}

/*
 * Gives each element of the one-key login page a handler of the shape (JSONObject,
 * INormalCallback) -> Unit, and none of them reads the data or answers the callback. The button
 * handlers forward to LocolPhoneLoginPresenter, and back goes to LoginManager's login screen. The
 * system back key closes the UI named by viewID, and the text elements get handlers that do
 * nothing.
 */
package com.landaRen.sdk.platform.module.login.localphone

import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.IActivityLikeListener
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import org.json.JSONObject

/*
 * The one-key login page's elements: each handler does what its element's invocation asks, most
 * through the page's presenter.
 */

/** The system back key closes the one-key page. */
class ActivityLikeListener(private val viewID: String) : IActivityLikeListener {
    /**
     * This closes the UI registered under viewID through ReplaceableUIManager rather than
     * finishing an activity directly.
     */
    override fun onBackPressed() {
        ReplaceableUIManager.closeUserInterface(viewID)
    }
}

/** Back returns to the login screen. */
class BackButtonHandler(private val viewID: String) : (JSONObject, INormalCallback) -> Unit {
    override fun invoke(data: JSONObject, callback: INormalCallback) {
        // This closes nothing itself; only showLoginUI, given this page's viewID, acts.
        LoginManager.getInstance().showLoginUI(viewID)
    }
}

/**
 * Close goes through the presenter, unlike back, which goes straight to LoginManager.
 */
class CloseButtonHandler(private val presenter: LocolPhoneLoginPresenter) : (JSONObject, INormalCallback) -> Unit {
    override fun invoke(data: JSONObject, callback: INormalCallback) = presenter.onClose()
}

/**
 * The data and callback are ignored, and the presenter's login does the whole request.
 */
class LoginButtonHandler(private val presenter: LocolPhoneLoginPresenter) : (JSONObject, INormalCallback) -> Unit {
    override fun invoke(data: JSONObject, callback: INormalCallback) = presenter.login()
}

class LoginOtherButtonHandler(private val presenter: LocolPhoneLoginPresenter) : (JSONObject, INormalCallback) -> Unit {
    override fun invoke(data: JSONObject, callback: INormalCallback) = presenter.otherLoginClick()
}

class UserAgreementHandler(private val presenter: LocolPhoneLoginPresenter) : (JSONObject, INormalCallback) -> Unit {
    override fun invoke(data: JSONObject, callback: INormalCallback) = presenter.onUserAgreementClick()
}

class UserPrivacyHandler(private val presenter: LocolPhoneLoginPresenter) : (JSONObject, INormalCallback) -> Unit {
    override fun invoke(data: JSONObject, callback: INormalCallback) = presenter.onUserPrivacyClick()
}

/**
 * The carrier's agreement element is routed to the presenter's operator agreement.
 */
class TelecomProtocolHandler(private val presenter: LocolPhoneLoginPresenter) : (JSONObject, INormalCallback) -> Unit {
    override fun invoke(data: JSONObject, callback: INormalCallback) = presenter.onOperatorAgreementClick()
}

/** The texts (slogan, phone number, agreement tip) only show; a tap on them does nothing. */
object SloganElementHandler : (JSONObject, INormalCallback) -> Unit {
    /**
     * The empty body swallows taps on the slogan, and the callback is never answered.
     */
    override fun invoke(data: JSONObject, callback: INormalCallback) {}
}

object PhoneTextElementHandler : (JSONObject, INormalCallback) -> Unit {
    override fun invoke(data: JSONObject, callback: INormalCallback) {}
}

object UserAgreementTipHandler : (JSONObject, INormalCallback) -> Unit {
    override fun invoke(data: JSONObject, callback: INormalCallback) {}
}

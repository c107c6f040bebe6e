/*
 * Drives the auth-login screen named by currentInterfaceId: it keeps the screen's agreement
 * checkbox in sync, opens the agreement and privacy pages, and on login gets a token from
 * AuthLoginManager, exchanges it through AuthLoginService and hands the result to
 * AuthLoginService.afterLogin. Every method first asks the companion's m__m director whether its
 * own index is redirected; if so, it dispatches there and skips its body. The login chain runs
 * authLogin, then startMYSAuth, then authVerify, then the subscriber built by
 * loginResultSubscriber. Request progress goes to an optional IAuthLoginLoadingCallback that is
 * registered after creation and cleared in onDestroy.
 */
package com.landaRen.sdk.platform.module.login.auth

import com.torvinor.module.platform.http.SimpleSubscriber
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.common.utils.AgreeAlertManager
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.login.view.BackViewStack
import com.landaRen.sdk.platform.module.web.WebManager
import com.landaRen.support.utils.GsonUtils
import com.landaren.combo.plugin.ui.BaseInterfacePresenter
import com.landaren.combo.plugin.ui.ComboElement
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class AuthLoginPresenter(
    currentInterfaceId: String
) : BaseInterfacePresenter(currentInterfaceId) {

    companion object {
        // Set by the hotfix runtime to redirect method calls
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * Optional listener for request start, completion and error; set through
     * registerAuthLoginLoadingCallback and nulled in onDestroy, so events that arrive after
     * teardown reach no one.
     */
    private var authLoginLoadingCallback: IAuthLoginLoadingCallback? = null

    override fun onCreate() {
        // Each method checks its own fixed index, from 0 here up to 11, so methods can be
        // redirected one by one; a redirected call returns before super.onCreate runs.
        m__m?.let {
            if (it.isRedirect(0)) {
                it.invocationDispatch(0, this, *ArrayHelper.EMPTY)
                return
            }
        }
        super.onCreate()
        // Clears the checkbox every time the screen is created, so an earlier agreement is never
        // carried into a new showing.
        updateCheck(false)
    }

    override fun onDestroy() {
        m__m?.let {
            if (it.isRedirect(1)) {
                it.invocationDispatch(1, this, *ArrayHelper.EMPTY)
                return
            }
        }
        super.onDestroy()
        authLoginLoadingCallback = null
        // Stops the receiver kept by AuthLoginManager together with the screen's teardown.
        AuthLoginManager.stopMYSAuthReceiver()
    }

    fun registerAuthLoginLoadingCallback(callback: IAuthLoginLoadingCallback?) {
        m__m?.let {
            if (it.isRedirect(2)) {
                it.invocationDispatch(2, this, callback)
                return
            }
        }
        authLoginLoadingCallback = callback
    }

    fun onClose() {
        m__m?.let {
            if (it.isRedirect(3)) {
                it.invocationDispatch(3, this, *ArrayHelper.EMPTY)
                return
            }
        }
        ReplaceableUIManager.closeUserInterface(currentInterfaceId)
        // Also closes the interface with the fixed ID "Login.ProtocolReConfirm", together with
        // this screen.
        ReplaceableUIManager.closeUserInterface("Login.ProtocolReConfirm")
    }

    fun onUserAgreementClick() {
        m__m?.let {
            if (it.isRedirect(4)) {
                it.invocationDispatch(4, this, *ArrayHelper.EMPTY)
                return
            }
        }
        // Opens the user agreement URL in WebManager with a localized title; the literal arguments
        // "", null, 2 and false are passed as they stand.
        WebManager.getInstance().load(
            MdkDomain.userAgreement,
            "",
            null,
            2,
            MDKTools.getString("user_agreement"),
            false
        )
    }

    fun onUserPrivacyClick() {
        m__m?.let {
            if (it.isRedirect(5)) {
                it.invocationDispatch(5, this, *ArrayHelper.EMPTY)
                return
            }
        }
        WebManager.getInstance().load(
            MdkDomain.privacyAgreement,
            "",
            null,
            2,
            MDKTools.getString("privacy"),
            false
        )
    }

    fun otherLoginClick() {
        m__m?.let {
            if (it.isRedirect(6)) {
                it.invocationDispatch(6, this, *ArrayHelper.EMPTY)
                return
            }
        }
        // Stores this screen's ID on BackViewStack before showing the login home page, with the
        // same ID passed as the source.
        BackViewStack.setBackStackView(currentInterfaceId)
        LoginManager.getInstance().showLoginHomePage(currentInterfaceId)
    }

    fun authLogin() {
        m__m?.let {
            if (it.isRedirect(7)) {
                it.invocationDispatch(7, this, *ArrayHelper.EMPTY)
                return
            }
        }
        // Reads the checkbox state from the live UI elements at click time, so it reflects the
        // user's last toggle rather than a cached value.
        val currentCheckBox = ReplaceableUIManager.getInterfaceEvent(currentInterfaceId)
            .elementsManager()
            .getElement("Login.MiYouSheLogin.UserAgreementCheckBox")

        // Agreement alert
        if (!currentCheckBox.isChecked) {
            // When the box is unchecked, auth does not start now: the alert's callback ticks the
            // box through updateCheck(true) and only then starts auth, and the method returns.
            AgreeAlertManager.showDefaultAgreeAlert(
                MDKTools.getString("user_agreement_alert_content")
            ) {
                updateCheck(true)
                startMYSAuth()
            }
            return
        }
        startMYSAuth()
    }

    private fun startMYSAuth() {
        m__m?.let {
            if (it.isRedirect(8)) {
                it.invocationDispatch(8, this, *ArrayHelper.EMPTY)
                return
            }
        }
        // Passes the current activity and the interface ID; the callback turns a null token into
        // an empty string, so authVerify never receives a null ticket.
        AuthLoginManager.openMYSAuth(
            ComboApplication.getCurrentActivity(),
            "Login.MiYouSheLogin"
        ) { token, userName ->
            authVerify(token.orEmpty(), userName)
        }

        // Saas
        AuthTracker.clickAuth(AuthTracker.SOURCE_VIEW_AUTH)
    }

    private fun authVerify(ticket: String, userName: String?) {
        m__m?.let {
            if (it.isRedirect(9)) {
                it.invocationDispatch(9, this, ticket, userName)
                return
            }
        }
        // Saas
        AuthTracker.tokenRequest(ticket, AuthTracker.SOURCE_VIEW_AUTH)
        // The subscription is added to compositeSubscription, and the request carries only the
        // ticket, through AuthLoginService.loginByAuthTicket.
        compositeSubscription.add(
            AuthLoginService.loginByAuthTicket(ticket).subscribe(
                loginResultSubscriber(ticket, userName)
            )
        )
    }

    private fun loginResultSubscriber(ticket: String, userName: String?): SimpleSubscriber<PhoneLoginEntity> {
        m__m?.let {
            if (it.isRedirect(10)) {
                return it.invocationDispatch(
                    10,
                    this,
                    ticket,
                    userName
                ) as SimpleSubscriber<PhoneLoginEntity>
            }
        }
        // The subscriber keeps ticket and userName. onStart, onCompleted and onError run the base
        // behaviour first and then forward to the loading callback. call passes the entity, which
        // may be null, to afterLogin with this screen's ID as the source view. getAPIExceptionShow
        // returns the localized token_invalid text.
        return object : SimpleSubscriber<PhoneLoginEntity>() {
            override fun call(parentEntity: PhoneLoginEntity?) {
                AuthLoginService.afterLogin(parentEntity, userName, ticket, currentInterfaceId)
            }

            override fun onStart() {
                super.onStart()
                authLoginLoadingCallback?.onStart()
            }

            override fun onCompleted() {
                super.onCompleted()
                authLoginLoadingCallback?.onCompleted()
            }

            override fun getAPIExceptionShow(): String {
                return MDKTools.getString("token_invalid")
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // A failure goes both to the loading callback and to AuthTracker, with the
                // token-request fail reason and the same ticket.
                authLoginLoadingCallback?.onError()
                // Saas
                AuthTracker.loginFailed(
                    ticket,
                    AuthTracker.SOURCE_VIEW_AUTH,
                    AuthTracker.FAIL_REASON_TOKEN_REQUEST
                )
            }
        }
    }

    /**
     * Sets the checkbox element's flag, pushes that single element through updateUI, and then
     * sends a JSON status through notifyMessage with code 3. For example, isCheck=true gives
     * {"id":<element id>,"status_name":"is_checked","status_value":"true"}.
     */
    private fun updateCheck(isCheck: Boolean) {
        m__m?.let {
            if (it.isRedirect(11)) {
                it.invocationDispatch(11, this, isCheck)
                return
            }
        }
        val currentInterfaceEvent =
            ReplaceableUIManager.getInterfaceEvent(currentInterfaceId)
        val element = currentInterfaceEvent
            .elementsManager()
            .getElement("Login.MiYouSheLogin.UserAgreementCheckBox")
        element.isChecked = isCheck
        val updateList = mutableListOf<ComboElement>().also {
            it.add(element)
        }
        currentInterfaceEvent.updateUI(updateList)
        val data = mapOf(
            "id" to element.id,
            "status_name" to "is_checked",
            "status_value" to isCheck.toString()
        )
        val result = GsonUtils.toString(data)
        currentInterfaceEvent.notifyMessage(3, result)
    }
}

/*
 * Runs a login screen where the user signs in through an external auth flow, switches to another
 * login method, closes the screen, or opens the agreement pages. Clicks from AuthLoginLayout are
 * sent to private methods. On the auth path, agreement consent is checked first. AuthLoginManager
 * then opens the external auth, and the token it returns is exchanged for a login through
 * AuthLoginService. The request's subscription is kept in compositeSubscription, and onDestroy
 * cancels it and stops the auth receiver.
 */
package com.landaRen.sdk.platform.module.login.auth

import android.content.Intent
import com.torvinor.module.platform.http.SimpleSubscriber
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.AgreeAlertManager
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaRen.sdk.platform.module.web.WebManager
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import rx.subscriptions.CompositeSubscription

@Deprecated("使用plugin ui重构")
class OldAuthLoginActivity(sdkActivity: SdkActivity, intent: Intent) : BaseActivity(sdkActivity, intent) {

    /**
     * Holds each login request's subscription so that onDestroy can cancel them together.
     */
    private var compositeSubscription = CompositeSubscription()

    /**
     * Nullable only because it is assigned in init, so every use goes through a safe call.
     */
    private var mLayout: AuthLoginLayout? = null

    init {
        mLayout = AuthLoginLayout(sdkActivity)
        sdkActivity.setContentView(mLayout)
        MDKInternalTracker.traceLogin(10, 1)
        mLayout?.setActionListener(object : AuthLoginLayout.OnActionListener {
            override fun authLoginClick(isAgreeChecked: Boolean) {
                authLogin(isAgreeChecked)
            }

            override fun otherLoginClick() {
                otherLogin()
            }

            // Closing finishes the host activity and also closes the "Login.ProtocolReConfirm"
            // interface through ReplaceableUIManager.
            override fun onClose() {
                sdkActivity.finish()
                ReplaceableUIManager.closeUserInterface("Login.ProtocolReConfirm")
            }

            override fun onUserAgreementClick() {
                WebManager.getInstance().load(
                    MdkDomain.userAgreement, "", null, 2,
                    MDKTools.getString("user_agreement"), false
                )
            }

            override fun onUserPrivacyClick() {
                WebManager.getInstance().load(
                    MdkDomain.privacyAgreement, "", null, 2,
                    MDKTools.getString("privacy"), false
                )
            }

        })

    }

    override fun onDestroy() {
        super.onDestroy()
        compositeSubscription.unsubscribe()
        // Stops the receiver in AuthLoginManager as well as cancelling any pending login request.
        AuthLoginManager.stopMYSAuthReceiver()
    }

    private fun authLogin(isAgreeCheck: Boolean) {
        if (!isAgreeCheck) {
            // Ask for agreement first; accepting it ticks the box and continues the auth
            AgreeAlertManager.showDefaultAgreeAlert(MDKTools.getString("user_agreement_alert_content")) {
                mLayout?.setAgreementCheck(true)
                startMYSAuth()
            }
        } else {
            startMYSAuth()
        }
    }

    private fun startMYSAuth() {
        AuthLoginManager.openMYSAuth(
            sdkActivity,
            "Login.MiYouSheLogin",
            fun(token: String?, uid: String?) {
                authVerify(token.orEmpty(), uid.orEmpty())
            }
        )
        // The click is tracked as soon as the auth flow is opened, before any result comes back.
        AuthTracker.clickAuth(AuthTracker.SOURCE_VIEW_AUTH)
    }

    private fun authVerify(ticket: String, userName: String) {
        AuthTracker.tokenRequest(ticket, AuthTracker.SOURCE_VIEW_AUTH)
        val mSubscription = AuthLoginService.loginByAuthTicket(ticket)
            .subscribe(loginResultSubscriber(ticket, userName))
        // Adding the request here ties it to the screen's lifetime, so onDestroy's unsubscribe
        // cancels it.
        compositeSubscription.add(mSubscription)
    }

    private fun otherLogin() {
        // A normal init config hands off to phone login, and any other config hands off to account
        // login. In both cases this screen then finishes.
        if (MDKConfig.getInstance().initConfig.isNormal()) {
            LoginManager.getInstance().phoneLogin(null)
            mSdkActivity.finish()
        } else {
            LoginManager.getInstance().accountLogin(null)
            mSdkActivity.finish()
        }
    }


    /**
     * Builds a new subscriber for each request, capturing ticket and userName for afterLogin and
     * for failure tracking.
     */
    private fun loginResultSubscriber(ticket: String, userName: String) =
        object : SimpleSubscriber<PhoneLoginEntity>() {
            override fun call(parentEntity: PhoneLoginEntity?) {
                AuthLoginService.afterLogin(parentEntity, userName, ticket, "Login.MiYouSheLogin")
            }

            // onStart runs when the request is subscribed, so loading shows and clicks are blocked
            // before the response, which prevents a second submission.
            override fun onStart() {
                super.onStart()
                mLayout?.showLoading(MDKTools.getString("login_request"))
                mLayout?.disableAllClicks()
            }

            // A completed request turns clicks back on here; a failed one does so in onError.
            override fun onCompleted() {
                super.onCompleted()
                mLayout?.stopLoading()
                mLayout?.enableAllClicks()
            }

            // Supplies the "token_invalid" string as SimpleSubscriber's text for API exceptions.
            override fun getAPIExceptionShow() = MDKTools.getString("token_invalid")


            override fun onError(e: Throwable?) {
                super.onError(e)
                // Loading ends with the "login_mys_auth" string passed in, unlike the no-argument
                // call in onCompleted.
                mLayout?.stopLoading(MDKTools.getString("login_mys_auth"))
                mLayout?.enableAllClicks()
                // Records the failure as a token request failure from the auth view, keyed by the
                // same ticket that was sent.
                AuthTracker.loginFailed(
                    ticket,
                    AuthTracker.SOURCE_VIEW_AUTH,
                    AuthTracker.FAIL_REASON_TOKEN_REQUEST
                )
            }
        }


}

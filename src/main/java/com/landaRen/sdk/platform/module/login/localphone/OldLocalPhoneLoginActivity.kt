/*
 * Runs a one-key phone login screen: it builds a LocalPhoneLoginLayout, shows it, and routes the
 * layout's actions to agreement checks, tracking, web pages and the passport one-key login. A
 * login tap first needs the agreement box checked or confirmed in an alert, then calls
 * localPhoneLogin, whose callback either finishes the screen on success or falls back to phone or
 * account login on most failures. Tracking events use 3 for a login attempt, 4 for success, 5 for
 * failure and 6 for leaving the screen. traceSource is read once from the intent and attached to
 * every leave event.
 */
package com.landaRen.sdk.platform.module.login.localphone

import android.content.Intent
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.MDKInternal
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.AgreeAlertManager
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.sdk.platform.module.passport.PassportBridge
import com.landaRen.sdk.platform.module.shiren.RealPersonManager
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaRen.sdk.platform.module.web.WebManager
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.platform.account.sdk.bean.Account
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.constant.ErrorCode

/**
 * 一键登陆
 */
@Deprecated("使用plugin ui重构")
class OldLocalPhoneLoginActivity(sdkActivity: SdkActivity, intent: Intent) :
        BaseActivity(sdkActivity, intent) {
    /**
     * Category values sent as "code" in failure events: 1 for passport code -20064, 3 for network
     * errors, 2 for other failures, and 4 when login is cancelled.
     */
    private val ERROR_SHANYAN = 1
    private val ERROR_PASSPORT = 2
    private val ERROR_NETWORK = 3
    private val ERROR_OTHER = 4
    /**
     * Stays OTHER when the intent has no ONEKER_VIEW_SOURCE extra.
     */
    private var traceSource: String = LocalPhoneConstants.OTHER
    private var mLayout: LocalPhoneLoginLayout? = null

    init {
        // The second argument is true when MDKAccountManager.getFirstAccount(false) returns an
        // account.
        mLayout = LocalPhoneLoginLayout(
            sdkActivity,
            MDKAccountManager.getFirstAccount(false) != null
        )
        sdkActivity.setContentView(mLayout)
        traceSource = intent.extras?.getString(LocalPhoneConstants.ONEKER_VIEW_SOURCE) ?: LocalPhoneConstants.OTHER
        mLayout?.setActionListener(object : LocalPhoneLoginLayout.OnActionListener {
            override fun loginClick(isAgreeChecked: Boolean) {
                // With the box unchecked, login runs only after the user confirms the alert; the
                // callback then checks the box and traces the attempt. Dismissing the alert does
                // nothing.
                if (!isAgreeChecked) {
                    AgreeAlertManager.showOneKeyAgreeAlert(
                        LocalPhoneLoginManager.localPhoneInfo?.protocolName,
                        LocalPhoneLoginManager.localPhoneInfo?.protocolUrl
                    ) {
                        mLayout?.setAgreementCheck(true)
                        MDKInternalTracker.traceOneKeyLogin(3)
                        localPhoneLogin()
                    }
                } else {
                    MDKInternalTracker.traceOneKeyLogin(3)
                    localPhoneLogin()
                }
            }

            // Traces a leave event with reason CHANGE, then switches to the fallback login, which
            // finishes this screen.
            override fun otherLoginClick() {
                MDKInternalTracker.traceOneKeyLogin(
                    6,
                    hashMapOf("reason" to LocalPhoneConstants.CHANGE, "source" to traceSource)
                )
                otherLogin(true)
            }

            override fun onClose() {
                MDKInternalTracker.traceOneKeyLogin(
                    6,
                    hashMapOf("reason" to LocalPhoneConstants.CANCEL, "source" to traceSource)
                )
                // After finishing, it also closes the "Login.ProtocolReConfirm" replaceable UI.
                sdkActivity.finish()
                ReplaceableUIManager.closeUserInterface(
                    "Login.ProtocolReConfirm"
                )
            }

            override fun onBack() {
                // Opens the general login UI but does not finish this screen.
                LoginManager.getInstance().showLoginUI(null)
            }

            override fun onUserAgreementClick() {
                WebManager.getInstance().load(
                    MdkDomain.userAgreement,
                    "", null, 2,
                    MDKTools.getString("user_agreement"),
                    false
                )
            }

            override fun onUserPrivacyClick() {
                WebManager.getInstance().load(
                    MdkDomain.privacyAgreement,
                    "", null, 2,
                    MDKTools.getString("privacy"),
                    false
                )
            }

            // Uses an empty URL when no local phone info is loaded.
            override fun onOperatorAgreementClick() {
                WebManager.getInstance().load(
                    LocalPhoneLoginManager.localPhoneInfo?.protocolUrl ?: "",
                    "", null, 2, "", false
                )
            }
        })
    }

    private fun localPhoneLogin() {
        // If passportPlatform() returns null, the safe call skips the login, so no callback runs
        // and nothing is traced.
        MDKInternal.passportPlatform()?.oneKeyLogin(ComboApplication.getCurrentActivity(), object : ILoginCallback {
            override fun onAuthLoginEnd(accountBean: Account?) {
                super.onAuthLoginEnd(accountBean)
            }

            override fun onCancel(errorCode: Int) {
                // Reopen one-key login when the host activity is already gone
                if (sdkActivity == null || sdkActivity?.isDestroyed == true || sdkActivity?.isFinishing == true) {
                    LocalPhoneLoginManager.openOneKeyLogin()
                }
                MDKInternalTracker.traceOneKeyLogin(
                    5, hashMapOf("code" to ERROR_OTHER, "message" to errorCode)
                )
            }

            override fun onClose(closeType: Int) {
                super.onClose(closeType)
            }

            override fun onFailed(code: Int, msg: String) {
                // Codes -3201 and -20022 only show the passport message and keep this screen open.
                // Any other code shows a generic toast, reports the downgrade and moves to the
                // fallback login.
                if (code != -3201 && code != -20022) {
                    ReplaceableUIManager.showToast(MDKTools.getString("auth_login_shanyan_error"))
                    LocalPhoneLoginManager.downGrade(code, msg)
                    otherLogin(false)
                } else {
                    ReplaceableUIManager.showToast(
                        PassportBridge.toastMessage(code, msg)
                    )
                }
                // Example: code -20064 gives 1. A code that ErrorCode.isNetWorkError accepts gives
                // 3, and every other code gives 2.
                val trackErrorCode = when (code) {
                    -20064 -> ERROR_SHANYAN
                    else -> if (ErrorCode.isNetWorkError(code))
                        ERROR_NETWORK
                    else ERROR_PASSPORT
                }
                MDKInternalTracker.traceOneKeyLogin(
                    5, hashMapOf("code" to trackErrorCode, "message" to msg)
                )
            }

            override fun onSuccess(bean: Account?) {
                MDKInternalTracker.traceOneKeyLogin(4)
                /**
                 * 实名认证
                 */
                if (bean != null && bean.needRealPerson) {
                    RealPersonManager.passportRealPeron({
                        sdkActivity.finish()
                    }, { })
                } else {
                    // A null bean passes a null aid and a null token.
                    LoginManager.getInstance().loginResult(
                        bean?.aid, bean?.tokenStr, false
                    )
                    sdkActivity.finish()
                }
            }
        })
    }

    fun otherLogin(needBack: Boolean) {
        // Opens phone login when initConfig.isNormal is true and account login otherwise. This
        // screen is finished right after, whatever the value of needBack.
        if (MDKConfig.getInstance().initConfig.isNormal)
            LoginManager.getInstance().phoneLogin(null)
        else
            LoginManager.getInstance().accountLogin(null)

        mSdkActivity.finish()
    }

}

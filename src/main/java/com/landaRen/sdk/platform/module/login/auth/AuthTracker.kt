/*
 * Reports each step of the app-auth login to KibanaDataReport as one map under module
 * "auth_login". Each public method fixes the function name and passes the ticket, the source
 * screen and, for a failure, a reason to the private report. A null ticket or reason is sent as an
 * empty string, so every report carries all five keys.
 */
package com.landaRen.sdk.platform.module.login.auth

import com.landaren.combo.trace.KibanaDataReport

/** Tracks the app-auth login: the click, the ticket's token request, and how it ended, per source screen. */
object AuthTracker {

    /**
     * The values for sourceType; any string is accepted, so callers keep to these.
     */
    const val SOURCE_VIEW_AUTH = "auth"
    const val SOURCE_VIEW_CAPTCHA = "captcha"
    const val SOURCE_VIEW_ACCOUNT = "account"

    /**
     * The values for loginFailed's reason.
     */
    const val FAIL_REASON_CANCEL = "cancel"
    const val FAIL_REASON_NOT_INSTALL = "not_install"
    const val FAIL_REASON_PULL = "pull"
    const val FAIL_REASON_TOKEN_REQUEST = "token_request"

    /**
     * Sent before any ticket exists, so its ticket is reported empty.
     */
    @JvmStatic
    fun clickAuth(sourceType: String) = report("click_auth", null, sourceType)

    @JvmStatic
    fun tokenRequest(ticket: String?, sourceType: String) = report("token_request", ticket, sourceType)

    @JvmStatic
    fun loginSucceed(ticket: String?, sourceType: String) = report("login_succeed", ticket, sourceType)

    @JvmStatic
    fun loginFailed(ticket: String?, sourceType: String, reason: String) =
        report("login_failed", ticket, sourceType, reason)

    private fun report(function: String, ticket: String?, sourceType: String, reason: String? = null) {
        KibanaDataReport.getInstance().report(
            hashMapOf(
                "module" to "auth_login", "function" to function, "ticket" to ticket.orEmpty(),
                "source" to sourceType, "reason" to reason.orEmpty()
            )
        )
    }
}

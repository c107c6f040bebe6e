/*
 * Connects the SDK to the Porte account library. It sets up passport state at login, turns HTTP
 * and Porte error codes into localized messages for the user, and answers yes or no questions
 * about special codes. It also picks the user and privacy agreement pages. Behaviour that touches
 * Porte or chooses between passport values and default values depends on
 * MDKInternal.isOpenPassport().
 */
package com.landaRen.sdk.platform.module.passport

import com.landaRen.sdk.platform.MDKInternal
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.module.kibana.MDKKibanaReport
import com.landaren.combo.language.MultiLangManager
import com.landaren.platform.account.sdk.Porte
import com.landaren.platform.account.sdk.constant.ErrorCode
import com.landaren.platform.account.sdk.ui.PorteCustomUIHelper
import com.landaren.platform.utilities.LifecycleIdHelper

object PassportBridge {

    const val AREA_CODE = "+86"

    fun onLogin() {
        if (MDKInternal.isOpenPassport()) {
            Porte.setLifeCycleId(LifecycleIdHelper.getLoginLifecycleId())
            // The login path registers the real-name view with an empty notice and isLogin set to
            // true.
            registerRealNameView("", true)
        }
    }

    fun getAppId(): String {
        val platform = MDKInternal.passportPlatform()
        // Returns an empty string when no passport platform is available.
        return platform?.passportAppId() ?: ""
    }

    /**
     * Checks run in this order: 429, the 4xx range, the 5xx range, then the listed negative Porte
     * codes. For example, 404 gives the 4xx text followed by "(404)", 503 gives the 5xx text
     * followed by "(503)", and an unlisted code such as -1 returns msg unchanged.
     */
    fun toastMessage(code: Int, msg: String): String {
        if (code == 429) {
            return MultiLangManager.getString("status_code_429")
        }
        if (code !in 400..499) {
            if (code !in 500..599) {
                return when (code) {
                    -20052 -> {
                        MDKTools.getString("login_jiyan_error")
                    }

                    -20022 -> {
                        if (msg.isEmpty()) {
                            msg
                        } else {
                            MDKTools.getString("change_password_success")
                        }
                    }

                    -20016 -> {
                        MultiLangManager.getString("http_time_out")
                    }

                    -20010, -20015, -20017, -20018 -> {
                        MultiLangManager.getString("http_unknow_host")
                    }

                    -20003, -20001, -20002 -> {
                        // Porte internal errors are reported to Kibana with the code and message
                        // before the user is asked to log in again.
                        MDKKibanaReport.report("passport", "", -2, "porte internal error", hashMapOf("code" to code, "msg" to msg))
                        MDKTools.getString("re_login")
                    }

                    else -> msg
                }
            }
            return "${MultiLangManager.getString("status_code_5xx")}($code)"
        }
        return "${MultiLangManager.getString("status_code_4xx")}($code)"
    }

    fun isTokenInvalid(code: Int): Boolean {
        return ErrorCode.isTokenInvalid(code)
    }

    fun isResetPassword(code: Int, msg: String): Boolean {
        // Matches the -20022 branch of toastMessage that returns the password-changed text, which
        // also needs a non-empty msg.
        return code == -20022 && msg.isNotEmpty()
    }

    fun isGeeTestError(code: Int): Boolean {
        return code == -20052
    }

    fun getUserAgreementUrl(): String {
        // In passport mode this returns a fixed account-site page; otherwise it returns the
        // address held by MdkDomain.
        return if (MDKInternal.isOpenPassport()) "https://user.accounts.example/?hideTitle=true#/agreement?hideBack=true" else MdkDomain.userAgreement
    }

    fun getPrivacyAgreementUrl(): String {
        return if (MDKInternal.isOpenPassport()) "https://user.accounts.example/?hideTitle=true#/privacyAgreement?hideBack=true" else MdkDomain.privacyAgreement
    }

    fun registerRealNameView(notice: String, isLogin: Boolean) {
        // Each call passes a new handler built from this notice and isLogin.
        PorteCustomUIHelper.registerRealNameViewHandler(
            RegisterRealNameViewHandler(notice, isLogin)
        )
    }
}

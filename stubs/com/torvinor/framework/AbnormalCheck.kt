/*
 * Stand-in for the game-side framework's check of the running environment before init: the
 * framework stand-in's own state decides (the Application known to ComboApplication, and no
 * abnormal state that a caller reported through report()).
 */
package com.torvinor.framework

import com.torvinor.openapi.ComboApplication

object AbnormalCheck {

    enum class AbnormalCode { NORMAL, NO_APPLICATION, ABNORMAL }

    class CheckResult(val code: AbnormalCode, val msg: String)

    @Volatile
    private var reported: String? = null

    /** Marks the environment abnormal (null clears it). */
    fun report(message: String?) {
        reported = message
    }

    fun getCheckResult(): CheckResult {
        reported?.let { return CheckResult(AbnormalCode.ABNORMAL, it) }
        if (runCatching { ComboApplication.getContext() }.getOrNull() == null) {
            return CheckResult(AbnormalCode.NO_APPLICATION, "framework not started")
        }
        return CheckResult(AbnormalCode.NORMAL, "")
    }
}

/*
 * Stand-in for the game-side framework's check of the running environment before init, decided
 * from the framework stand-in's own state: the Application known to ComboApplication, and the
 * game's Activity that the framework was started on still alive.
 */
package com.torvinor.framework

import com.torvinor.framework.base.SDKConfig
import com.torvinor.openapi.ComboApplication

object AbnormalCheck {

    enum class AbnormalCode { NORMAL, NO_APPLICATION, NO_ACTIVITY }

    class CheckResult(val code: AbnormalCode, val msg: String)

    fun getCheckResult(): CheckResult {
        if (runCatching { ComboApplication.getContext() }.getOrNull() == null) {
            return CheckResult(AbnormalCode.NO_APPLICATION, "framework not started")
        }
        val activity = runCatching { SDKConfig.instance.activity }.getOrNull()
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            return CheckResult(AbnormalCode.NO_ACTIVITY, "the game's activity is gone")
        }
        return CheckResult(AbnormalCode.NORMAL, "")
    }
}

/*
 * Sends a KibanaDataReport under module "taptap" when a TapTap login ends: a success with an empty
 * reason, or a failure with one of FailReason's string values.
 */
package com.landaRen.sdk.platform.module.login.third

import com.landaren.combo.trace.KibanaDataReport

/** Tracks how a TapTap login ended. */
object TapTapTracker {

    /**
     * Each constant's value is the exact string sent as reason.
     */
    enum class FailReason(val value: String) {
        REASON_SKIP_BIND("skip_bind"),
        REASON_SDK_FAIL("sdk_fail")
    }

    @JvmStatic
    fun traceLoginSucceed() = report("login_succeed", "")

    @JvmStatic
    fun traceLoginFailed(reason: FailReason) = report("login_failed", reason.value)

    private fun report(function: String, reason: String) {
        KibanaDataReport.getInstance().report(hashMapOf("module" to "taptap", "function" to function, "reason" to reason))
    }
}

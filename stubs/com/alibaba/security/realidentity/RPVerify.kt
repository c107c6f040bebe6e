/*
 * Stand-in for Alibaba's real-person SDK (com.alibaba.security.realidentity): the device's face
 * scan. No camera is used. startByNative answers its listener on the main thread with the outcome
 * that a test's own call to nextScan chose for the next scan; without one the scan does not pass.
 */
package com.alibaba.security.realidentity

import android.content.Context
import android.os.Handler
import android.os.Looper

object RPVerify {

    private class Outcome(val result: RPResult, val code: String, val msg: String)

    @Volatile
    private var next: Outcome? = null

    /** The stand-in scan needs nothing from the context. */
    @JvmStatic
    fun init(context: Context) {
    }

    /** A test's own call: the next scan ends with this result, code and message. */
    @JvmStatic
    fun nextScan(result: RPResult, code: String, msg: String) {
        next = Outcome(result, code, msg)
    }

    @JvmStatic
    fun startByNative(context: Context, token: String?, config: RPConfig, listener: RPEventListener) {
        val outcome = next ?: Outcome(RPResult.AUDIT_NOT, "1", "face scan did not pass")
        next = null
        Handler(Looper.getMainLooper()).post { listener.onFinish(outcome.result, outcome.code, outcome.msg) }
    }
}

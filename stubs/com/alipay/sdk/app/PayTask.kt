/*
 * Stand-in for Alipay's PayTask (com.alipay.sdk.app), the billing client. No payment is made:
 * payV2 answers unpaid (resultStatus "4000"), unless a test's own call to payNextOrder has made the
 * next answer paid (resultStatus "9000", with the order info as its result).
 */
package com.alipay.sdk.app

import android.app.Activity
import java.util.concurrent.atomic.AtomicBoolean

class PayTask(activity: Activity) {

    fun payV2(orderInfo: String?, isShowPayLoading: Boolean): Map<String, String> =
        if (nextPaid.getAndSet(false)) {
            mapOf("resultStatus" to "9000", "result" to (orderInfo ?: ""), "memo" to "paid")
        } else {
            mapOf("resultStatus" to "4000", "result" to "", "memo" to "unpaid")
        }

    companion object {
        private val nextPaid = AtomicBoolean(false)

        /** A test's own call: the next payV2 answers paid. */
        @JvmStatic
        fun payNextOrder() {
            nextPaid.set(true)
        }
    }
}

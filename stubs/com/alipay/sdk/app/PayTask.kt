/*
 * Stand-in for Alipay's PayTask (com.alipay.sdk.app), the billing client. No payment is made:
 * payV2 answers unpaid (resultStatus "4000"); an order is paid only when a test marks it paid on
 * the stand-in server (standin.PayRoutes).
 */
package com.alipay.sdk.app

import android.app.Activity

class PayTask(activity: Activity) {

    fun payV2(orderInfo: String?, isShowPayLoading: Boolean): Map<String, String> =
        mapOf("resultStatus" to "4000", "result" to "", "memo" to "unpaid")
}

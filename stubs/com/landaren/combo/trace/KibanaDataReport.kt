/* Stand-in for the game-side framework's report service (a tracking service): each record goes to the log. */
package com.landaren.combo.trace

import com.torvinor.framework.utils.ComboLog

class KibanaDataReport {

    fun report(info: Map<String, Any?>) {
        ComboLog.d("report $info")
    }

    fun alarm(code: Int, message: String, info: Map<String, Any?>) {
        ComboLog.w("alarm $code $message $info")
    }

    companion object {
        @JvmField
        val instance = KibanaDataReport()

        @JvmStatic
        fun getInstance(): KibanaDataReport = instance
    }
}

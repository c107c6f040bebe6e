/* Stand-in for the game-side framework's pay tracker (a tracking service): each event goes to the log. */
package com.torvinor.module.platform.trace

import com.torvinor.framework.utils.ComboLog

object MDKTracker {

    @JvmStatic
    @JvmOverloads
    fun tracePay(payPlat: Int, stage: Int, extra: Any? = null) {
        ComboLog.d("trace pay $payPlat $stage ${extra ?: ""}")
    }

    @JvmStatic
    fun traceRestriction(type: Int, action: Int) {
        ComboLog.d("trace restriction $type $action")
    }

    @JvmStatic
    fun traceGoodsPlatform(stage: Int) {
        ComboLog.d("trace goods platform $stage")
    }
}

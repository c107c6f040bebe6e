/* Stand-in for the game-side framework's tracker (a tracking service): each event goes to the log. */
package com.landaren.combo.tracer

import com.torvinor.framework.utils.ComboLog

object ComboTracker {
    fun log(event: Any, vararg extra: String) {
        ComboLog.d("combo trace $event ${extra.joinToString(",")}")
    }
}

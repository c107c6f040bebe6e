/* Stand-in for the game-side framework's internal tracer: the game's role info goes to the log. */
package com.landaren.combo

import com.torvinor.framework.utils.ComboLog

object SDKInternalTracer {
    fun setGameRoleInfo(params: String?) {
        ComboLog.d("role info $params")
    }
}

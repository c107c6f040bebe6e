/* Stand-in for the game-side framework's internal tracer: it keeps the game's role info for its events and logs it. */
package com.landaren.combo

import com.torvinor.framework.utils.ComboLog

object SDKInternalTracer {
    @Volatile
    var gameRoleInfo: String? = null
        private set

    fun setGameRoleInfo(params: String?) {
        gameRoleInfo = params
        ComboLog.d("role info $params")
    }
}

/* Stand-in for the game-side framework's event tracker (a tracking service): each event goes to the log. */
package com.torvinor.framework.trace

import com.torvinor.framework.utils.ComboLog

object FrameworkTracker {
    const val GAME_CALL_LOGIN = "game_call_login"
    const val USER_CHANNEL_LOGIN = "user_channel_login"
    const val GAME_ENTER_GAME = "game_enter_game"

    fun log(event: String) {
        ComboLog.d("framework trace $event")
    }
}

package com.landaRen.sdk.platform.callback

/** The game's logout callback. */
interface LogoutCallback {
    fun onLogoutSuccess()
}

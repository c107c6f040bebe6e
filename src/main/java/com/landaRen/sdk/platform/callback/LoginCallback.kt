package com.landaRen.sdk.platform.callback

/** The game's login callback; it also hears of binds, real-name checks and switches after login. */
interface LoginCallback {
    fun onLoginSuccess(uid: String, token: String, isGuest: Boolean)

    fun onLoginCancel()

    fun onBindPhoneNotify(uid: String)

    fun onRealNameNotify(uid: String)

    fun onBindUserCenterNotify(guestId: String, aid: String, token: String)

    fun onAccountSwitch()
}

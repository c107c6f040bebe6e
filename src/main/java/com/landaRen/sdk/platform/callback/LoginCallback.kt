package com.landaRen.sdk.platform.callback

/** The game's login callback; it also hears of binds and real-name checks done after login. */
interface LoginCallback {
    fun onBindPhoneNotify(uid: String)

    fun onRealNameNotify(uid: String)

    fun onBindUserCenterNotify(guestId: String, aid: String, token: String)
}

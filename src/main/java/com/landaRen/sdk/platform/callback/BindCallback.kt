package com.landaRen.sdk.platform.callback

/** The result of binding a guest to a phone or an account. */
interface BindCallback {
    fun onSuccess(guestId: String?, aid: String?, token: String?)

    fun onFailed(msg: String?)
}

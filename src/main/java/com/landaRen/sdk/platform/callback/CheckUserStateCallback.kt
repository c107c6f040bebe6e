package com.landaRen.sdk.platform.callback

/** The current account's bind and real-name state. */
interface CheckUserStateCallback {
    fun onResult(email: String?, mobile: String?, identityCard: String?, emailVerify: String?)
}

package com.landaRen.sdk.platform.callback

/** The result of the real-name check. */
interface RealNameCallback {
    fun onSuccess()

    fun onFailed()
}

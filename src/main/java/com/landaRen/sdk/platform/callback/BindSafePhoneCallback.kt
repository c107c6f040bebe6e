package com.landaRen.sdk.platform.callback

/** The result of the safe-phone binding that a login asks for. */
interface BindSafePhoneCallback {
    fun onSuccess()

    fun onBack() {}

    fun onClose() {}

    fun onFailed() {}
}

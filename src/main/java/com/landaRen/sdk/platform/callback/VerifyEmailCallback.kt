package com.landaRen.sdk.platform.callback

/** The result of the email verification before a safe-phone change. */
interface VerifyEmailCallback {
    fun onSuccess()

    fun onBack()

    fun verifyEmailClose()
}

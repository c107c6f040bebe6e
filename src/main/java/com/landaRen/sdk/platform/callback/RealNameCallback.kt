package com.landaRen.sdk.platform.callback

/** The result of the real-name check; a caller overrides the outcomes it handles. */
interface RealNameCallback {
    fun onSuccess() {}

    /** Success, telling whether the account is a TapTap login. */
    fun onSuccess(isTaptap: Boolean) {
        onSuccess()
    }

    fun onFailed() {}

    /** The check ended, whatever its outcome. */
    fun onCompleted() {}

    fun onBack() {}

    fun onClose() {}
}

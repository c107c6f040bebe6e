package com.landaRen.sdk.platform.callback

/** Told when the SDK's init is done. */
interface InitCallback {
    fun onSuccess()
}

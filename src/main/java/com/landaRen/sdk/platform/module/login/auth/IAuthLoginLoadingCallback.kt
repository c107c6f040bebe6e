package com.landaRen.sdk.platform.module.login.auth

/** Told when the app-auth login's request starts, ends and fails, so that the screen shows its loading. */
interface IAuthLoginLoadingCallback {
    fun onStart()

    fun onCompleted()

    fun onError()
}

package com.landaRen.sdk.platform.callback

/** The result of a bind page: the bound value (email, phone, identity), or null. */
interface WebBindCallback {
    fun onResult(data: String?)
}

package com.landaRen.sdk.platform.module.login.view

/** The UI that a login page was opened from, kept for going back to it. */
object BackViewStack {

    private var backStackView: String? = null

    @JvmStatic
    fun setBackStackView(interfaceId: String?) {
        backStackView = interfaceId
    }
}

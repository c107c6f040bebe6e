package com.landaRen.sdk.platform.module.user

/** The user centre's switch: with passport on, ABTest opens the passport user centre in place of the web one. */
object UserCenter {
    @JvmField
    var ABTest = false
}

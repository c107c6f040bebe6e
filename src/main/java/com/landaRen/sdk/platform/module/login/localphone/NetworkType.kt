package com.landaRen.sdk.platform.module.login.localphone

/** The kind of network the device is on; a carrier number is fetched over MOBILE. */
enum class NetworkType {
    UNKNOWN,
    MOBILE,
    WIFI
}

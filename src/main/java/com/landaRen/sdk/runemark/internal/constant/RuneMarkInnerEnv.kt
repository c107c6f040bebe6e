package com.landaren.sdk.runemark.internal.constant

/**
 * Each entry's envHost is the base URL for the genMark request path, so hosts carry no trailing
 * slash. The system property "security.host", read once, replaces every host.
 */
enum class RuneMarkInnerEnv(val envValue:Int, host:String) {
    PROD(0, "https://sdk-common-api.example"),
    SANDBOX(1, "https://sandbox-sdk.example"),
    DEV(2, "https://devapi.example"),
    PROD_OS(3, "https://sdk-common-api-os.example"),
    SANDBOX_OS(4, "https://sandbox-sdk-os.example"),
    DEV_OS(5, "https://testing-public-api-os.example");

    val envHost: String = System.getProperty("security.host") ?: host
}

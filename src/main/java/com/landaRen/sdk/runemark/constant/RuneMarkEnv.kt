package com.landaren.sdk.runemark.constant

/**
 * Rune 服务端环境. Each name has a RuneMarkInnerEnv of the same name, which holds its host.
 */
enum class RuneMarkEnv {
    PROD,
    SANDBOX,
    DEV,
    PROD_OS,
    SANDBOX_OS,
    DEV_OS,
}

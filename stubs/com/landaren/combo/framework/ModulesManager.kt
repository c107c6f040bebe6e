/*
 * Stand-in for the game-side framework's module registry: a module is found by its name, its class
 * loaded through reflection (a Kotlin object gives its INSTANCE), so the framework does not depend
 * on the modules' code. A module whose class is absent throws ClassNotFoundException.
 */
package com.landaren.combo.framework

import java.util.concurrent.ConcurrentHashMap

object ModulesManager {

    private val classNames = mapOf(
        "account" to "com.landaren.combo.account.AccountModule",
        "passport" to "com.torvinor.module.passport.platform.PassportPlatformModule",
        "watermark" to "com.torvinor.module.watermark.WatermarkModule",
        "webview" to "com.landaRen.sdk.WebViewModule",
        "fontserver" to "com.torvinor.support.localhttp.FontServerModule",
    )
    private val modules = ConcurrentHashMap<String, Any>()

    fun loadModule(name: String): Any = modules.getOrPut(name) {
        val type = Class.forName(classNames[name] ?: name)
        runCatching { type.getField("INSTANCE").get(null) }.getOrNull() ?: type.getDeclaredConstructor().newInstance()
    }
}

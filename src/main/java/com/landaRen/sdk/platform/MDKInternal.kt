/*
 * Looks up the passport module at runtime and reports whether it is enabled, for both Kotlin and
 * Java callers.
 */
package com.landaRen.sdk.platform

import com.torvinor.module.passport.platform.IPassportPlatformModuleInternal
import com.landaren.combo.framework.ModulesManager
import kotlin.jvm.JvmStatic

object MDKInternal {

    @JvmStatic
    fun passportPlatform(): IPassportPlatformModuleInternal? {
        // A failed load or a module of the wrong type throws inside runCatching and becomes null.
        return kotlin.runCatching {
            ModulesManager.loadModule("passport") as IPassportPlatformModuleInternal
        }.getOrNull()
    }

    @JvmStatic
    fun isOpenPassport(): Boolean {
        return passportPlatform()?.isEnabled() ?: false
    }

    /**
     * Renamed because the getter's default JVM name would clash with isOpenPassport().
     */
    @get:JvmName("isOpenPassportValue")
    val isOpenPassport: Boolean get() = isOpenPassport()

}

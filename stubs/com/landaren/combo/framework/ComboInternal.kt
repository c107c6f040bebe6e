/*
 * Stand-in for the game-side framework's inner access: the framework's settings, and its optional
 * modules, found by name and null when absent (none of them is here).
 */
package com.landaren.combo.framework

import com.landaren.combo.interf.IAttributionModule
import com.landaren.combo.interf.INoticeModule
import com.landaren.combo.interf.IPayPlatformModule
import com.landaren.combo.interf.IPerformanceModule

object ComboInternal {

    class Info {
        var webviewAnimationEnable = true
    }

    private val info = Info()

    fun info(): Info = info

    fun performanceModule(): IPerformanceModule? =
        runCatching { ModulesManager.loadModule("performance") as IPerformanceModule }.getOrNull()

    fun attributionInternal(): IAttributionModule? =
        runCatching { ModulesManager.loadModule("attribution") as IAttributionModule }.getOrNull()

    /** The notice module, an optional module this stand-in does not have. */
    fun noticeInternal(): INoticeModule? =
        runCatching { ModulesManager.loadModule("notice") as INoticeModule }.getOrNull()

    /** The pay platform, an optional module this stand-in does not have. */
    fun payPlatformInternal(): IPayPlatformModule? =
        runCatching { ModulesManager.loadModule("payplatform") as IPayPlatformModule }.getOrNull()

    /** Game calls to the account module pass the interceptors first. */
    fun registerInvokeInterceptor(interceptor: IInvokeInterceptor) {
        AccountDispatcher.interceptors.add(interceptor)
    }
}

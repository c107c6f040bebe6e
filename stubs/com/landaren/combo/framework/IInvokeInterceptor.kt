/*
 * Stand-in for the game-side framework's invoke interceptor: a module may answer a game's call
 * before it reaches the module (true: the call is handled and goes no further).
 */
package com.landaren.combo.framework

import com.landaren.combo.base.IInvokeCallback

interface IInvokeInterceptor {
    fun intercept(module: String, functionName: String, params: String?, callback: IInvokeCallback): Boolean
}

/* Stand-in for the game-side framework's result of a game's call: a code and message back to the game. */
package com.landaren.combo.base

interface IInvokeCallback {
    fun callback(code: Int, message: String)

    fun callbackSuccess(message: String) = callback(0, message)
}

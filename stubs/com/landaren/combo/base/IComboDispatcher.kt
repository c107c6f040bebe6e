/* Stand-in for the game-side framework's dispatcher: a module's named calls from the game, by function name. */
package com.landaren.combo.base

interface IComboDispatcher {
    /** An asynchronous call; its result goes back to the game under the index (none when negative). */
    fun invoke(functionName: String, params: String?, index: Int)

    /** A synchronous call; the answer is JSON. */
    fun invokeReturn(functionName: String, params: String?): String
}

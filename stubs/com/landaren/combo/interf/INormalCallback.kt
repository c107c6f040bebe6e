/* Stand-in for the game-side framework's plain result callback. */
package com.landaren.combo.interf

interface INormalCallback {
    fun onSuccess(message: String)
    fun onFailed(code: Int, e: Exception)
}

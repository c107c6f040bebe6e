/* Stand-in for the game-side framework's log: Android's log under the tag "Combo". */
package com.torvinor.framework.utils

import android.util.Log

object ComboLog {
    private const val TAG = "Combo"

    @JvmStatic
    @JvmOverloads
    fun d(message: String, throwable: Throwable? = null) {
        Log.d(TAG, message, throwable)
    }

    @JvmStatic
    @JvmOverloads
    fun i(message: String, throwable: Throwable? = null) {
        Log.i(TAG, message, throwable)
    }

    @JvmStatic
    @JvmOverloads
    fun w(message: String, throwable: Throwable? = null) {
        Log.w(TAG, message, throwable)
    }

    @JvmStatic
    @JvmOverloads
    fun e(message: String, throwable: Throwable? = null) {
        Log.e(TAG, message, throwable)
    }
}

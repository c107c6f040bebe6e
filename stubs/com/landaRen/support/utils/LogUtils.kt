/*
 * Stand-in for the maker's support library: LogUtils, the SDK's logger, over android.util.Log
 * under one tag that init sets.
 */
package com.landaRen.support.utils

import android.util.Log

object LogUtils {

    private var tag = "LogUtils"

    @JvmStatic
    fun init(tag: String) {
        this.tag = tag
    }

    @JvmStatic
    fun d(msg: Any?) {
        Log.d(tag, msg.toString())
    }

    @JvmStatic
    fun d(msg: String?, t: Throwable?) {
        Log.d(tag, msg, t)
    }

    @JvmStatic
    fun i(msg: Any?) {
        Log.i(tag, msg.toString())
    }

    @JvmStatic
    fun w(msg: Any?) {
        if (msg is Throwable) Log.w(tag, msg) else Log.w(tag, msg.toString())
    }

    @JvmStatic
    fun e(msg: Any?) {
        Log.e(tag, msg.toString())
    }

    @JvmStatic
    fun e(msg: String?, t: Throwable?) {
        Log.e(tag, msg, t)
    }
}

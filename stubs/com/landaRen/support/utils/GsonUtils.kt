/*
 * Stand-in for the maker's support library: GsonUtils, JSON to and from objects with Gson.
 */
package com.landaRen.support.utils

import com.google.gson.Gson

object GsonUtils {

    private val gson = Gson()

    @JvmStatic
    fun toString(obj: Any?): String = gson.toJson(obj)

    /** The object that json describes, or null when json is empty or not valid JSON. */
    @JvmStatic
    fun <T> toBean(json: String?, cls: Class<T>): T? =
        try {
            gson.fromJson(json, cls)
        } catch (e: Exception) {
            LogUtils.w(e)
            null
        }
}

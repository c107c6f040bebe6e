/* Stand-in for the game-side framework's JSON helper, over Gson. */
package com.landaren.combo.utils

import com.google.gson.Gson

object JSONHelper {
    private val gson = Gson()

    @JvmStatic
    fun <T> fromJSON(json: String?, type: Class<T>): T? = gson.fromJson(json, type)

    @JvmStatic
    fun toJSONString(value: Any?): String = gson.toJson(value)
}

/*
 * Converts between objects and JSON text with Gson. Each method catches any exception and returns
 * a fallback instead of throwing: an empty string, null, or a partial list.
 */
package com.landaren.platform.utilities

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken

object JsonHelper {

    /**
     * Built on first use and shared by toJSONString and fromJSON, while toMaps and toList create a
     * new Gson on each call.
     */
    private val gson by lazy { Gson() }

    fun toJSONString(any: Any?): String {
        if (any == null) {
            return ""
        }
        return try {
            gson.toJson(any)
        } catch (e: Exception) {
            ""
        }
    }

    fun <T : Any> fromJSON(jsonString: String, clazz: Class<T>): T? {
        return try {
            gson.fromJson(jsonString, clazz)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun <T> toMaps(jsonString: String?): Map<String, T>? {
        return try {
            Gson().fromJson(jsonString, object : TypeToken<Map<String, T>>() {}.type)
        } catch (e: Exception) {
            null
        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun <T> toList(jsonString: String?, clazz: Class<T>?): List<T?> {
        val result: MutableList<T?> = ArrayList()
        try {
            // Input that is not a JSON array throws here and gives an empty list. A failure
            // partway through keeps the elements already added.
            val jsonCarArray = JsonParser.parseString(jsonString).asJsonArray
            for (userCarJson in jsonCarArray) {
                result.add(Gson().fromJson(userCarJson, clazz))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }
}

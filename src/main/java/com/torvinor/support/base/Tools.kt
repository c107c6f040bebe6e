package com.torvinor.support.base

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object Tools {

    /**
     * Reads a JSON object of objects from the app's assets ({"name": {"key": "value"}, ...}); a
     * missing or unreadable file gives an empty map.
     */
    fun getConfigListJson(context: Context, fileName: String): MutableMap<String, Map<String, String>> = try {
        val json = context.assets.open(fileName).use { it.readBytes().toString(Charsets.UTF_8) }
        Gson().fromJson(json, object : TypeToken<HashMap<String, Map<String, String>>>() {}.type) ?: HashMap()
    } catch (e: Exception) {
        HashMap()
    }
}

/*
 * Stand-in for the game-side framework's platform tools: the strings, read from the game's
 * strings.json (a flat JSON object of key -> text; the key itself when missing), and the client
 * type's name.
 */
package com.torvinor.module.platform.utils

import com.torvinor.openapi.ComboApplication
import org.json.JSONObject

object PlatformTools {

    private val strings: JSONObject by lazy {
        runCatching {
            JSONObject(ComboApplication.getContext().assets.open("strings.json").bufferedReader().use { it.readText() })
        }.getOrDefault(JSONObject())
    }

    @JvmStatic
    fun getString(key: String): String = strings.optString(key, key)

    /** The name of a client type: 2 is a game on an Android device, 8 a cloud game. */
    @JvmStatic
    fun clientTypeStr(clientType: Int): String = when (clientType) {
        2 -> "android"
        8 -> "cloud"
        else -> clientType.toString()
    }
}

/*
 * Stand-in for the game-side framework's language manager: the framework's own texts (network
 * and HTTP status messages), in English. A key it doesn't have reads as the key itself.
 */
package com.landaren.combo.language

object MultiLangManager {

    private val texts = mapOf(
        "http_time_out" to "The network timed out. Please try again.",
        "http_unknow_host" to "Cannot reach the server. Please check your network.",
        "network_no_connection" to "No network connection.",
        "status_code_429" to "Too many requests. Please try again later.",
        "status_code_4xx" to "The request failed",
        "status_code_5xx" to "The server is busy"
    )

    @JvmStatic
    fun getString(key: String): String = texts[key] ?: key
}

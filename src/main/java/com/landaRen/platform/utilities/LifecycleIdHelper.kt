/*
 * Holds one process-wide login lifecycle id. initLoginLifecycleId builds and stores it,
 * getLoginLifecycleId reads it, and reset clears it to an empty string.
 */
package com.landaren.platform.utilities

import java.util.UUID

object LifecycleIdHelper {

    private var loginLifecycleId: String = ""

    enum class AREA {
        CN,
        OS
    }

    fun initLoginLifecycleId(area: AREA, deviceId: String) {
        loginLifecycleId = generateLifecycleId(area, deviceId)
    }

    fun reset() {
        loginLifecycleId = ""
    }

    fun getLoginLifecycleId(): String = loginLifecycleId

    private fun generateLifecycleId(area: AREA, deviceId: String): String {
        val areaText = if (area == AREA.CN) "acn" else "aos"
        val uuid = UUID.randomUUID().toString()
        val deviceSection = trim8(deviceId)
        val uuidSection = trim8(uuid)
        // Joins the area prefix, the current epoch milliseconds, and eight characters each from
        // deviceId and a random UUID.
        return "$areaText${System.currentTimeMillis()}$deviceSection$uuidSection"
    }

    /**
     * Pads or cuts to exactly eight characters, so "abc" becomes "abc00000" and null becomes eight
     * zeros.
     */
    internal fun trim8(str: String?): String {
        if (str == null) {
            return "00000000"
        }
        return when {
            str.length == 8 -> str
            str.length > 8 -> str.substring(0, 8)
            else -> str + "0".repeat(8 - str.length)
        }
    }
}

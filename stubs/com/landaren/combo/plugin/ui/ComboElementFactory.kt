/*
 * Stand-in for the game-side framework's plug-in UI registry: ComboElementFactory, which makes
 * the elements that a UI registers.
 */
package com.landaren.combo.plugin.ui

import com.landaren.combo.interf.INormalCallback
import org.json.JSONObject

object ComboElementFactory {

    /**
     * An element with the id, the handler of its invocations, its text, whether it shows, its hint
     * and the least time between two invocations (ms).
     */
    @JvmOverloads
    fun baseElement(
        id: String,
        function: (JSONObject, INormalCallback) -> Unit,
        content: String?,
        enable: Boolean,
        hint: String?,
        interval: Long = 500L
    ): ComboElement = ComboElement(id, function, content, enable, hint, interval)
}

/*
 * Stand-in for the game-side framework's plug-in UI registry: DefaultElementsManager, the
 * elements of the UI eventId, in memory.
 */
package com.landaren.combo.plugin.ui

import java.util.concurrent.ConcurrentHashMap

class DefaultElementsManager(private val eventId: String) : IElementsManager {

    private val elements = ConcurrentHashMap<String, ComboElement>()

    override fun registerElement(element: ComboElement) {
        elements[element.id] = element
    }

    override fun getElement(id: String): ComboElement =
        elements[id] ?: throw IllegalArgumentException("$eventId has no element $id")
}

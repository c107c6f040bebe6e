/*
 * Stand-in for the game-side framework's plug-in UI registry: IElementsManager, the elements of
 * one UI (its buttons, texts, inputs), each under its id.
 */
package com.landaren.combo.plugin.ui

interface IElementsManager {

    /** Adds the element, or replaces the one with the same id. */
    fun registerElement(element: ComboElement)

    fun getElement(id: String): ComboElement
}

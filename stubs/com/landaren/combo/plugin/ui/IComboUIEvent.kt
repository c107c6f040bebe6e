/*
 * Stand-in for the game-side framework's plug-in UI registry: IComboUIEvent, a UI known by its
 * id (such as "Login.FlashLogin"), as the UIStack holds it.
 */
package com.landaren.combo.plugin.ui

interface IComboUIEvent {
    val id: String
}

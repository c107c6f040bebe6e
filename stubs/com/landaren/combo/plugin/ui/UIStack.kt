/*
 * Stand-in for the game-side framework's plug-in UI registry: UIStack, the traced UIs showing now,
 * the newest last. When it empties and no page of the SDK shows, or the SDK's last page closes
 * while it is empty, its close listeners hear it.
 */
package com.landaren.combo.plugin.ui

import com.torvinor.openapi.ComboApplication
import java.util.concurrent.CopyOnWriteArrayList

object UIStack {

    private val events = CopyOnWriteArrayList<IComboUIEvent>()
    private val closeListeners = CopyOnWriteArrayList<() -> Unit>()

    /** Puts event on top (moving it there when it is already in). */
    fun push(event: IComboUIEvent) {
        events.removeAll { it.id == event.id }
        events.add(event)
    }

    /** Takes the UI id off; when that leaves the stack empty, the SDK's UI may have closed. */
    fun remove(id: String) {
        if (events.removeAll { it.id == id }) closeIfEmpty()
    }

    /** The SDK's UI has closed when no UI is traced and no page of the SDK shows: the close listeners hear it. */
    internal fun closeIfEmpty() {
        if (events.isEmpty() && !ComboApplication.showsSDKPage()) {
            closeListeners.forEach { it() }
        }
    }

    fun contains(id: String?): Boolean = events.any { it.id == id }

    /** The id of the newest UI, or "" when none shows. */
    fun lastEventId(): String = events.lastOrNull()?.id ?: ""

    fun registerCloseListener(listener: () -> Unit) {
        closeListeners.add(listener)
    }
}

/*
 * Stand-in for the game-side framework's plug-in UI registry: ReplaceableUIManager. The SDK
 * registers each UI (event) under its id with its default implementation; showing it starts its
 * lifecycle (onCreate), traces it on the UIStack and shows it; closing it closes it, ends its
 * lifecycle (onDestroy) and takes it off the stack.
 */
package com.landaren.combo.plugin.ui

import com.landaRen.support.utils.LogUtils
import com.landaren.combo.support.ToastUtils
import java.util.concurrent.ConcurrentHashMap

object ReplaceableUIManager {

    private val events = ConcurrentHashMap<String, AbstractComboUIEvent<out IUILifecycle>>()

    /** Registers event under its id, in place of the one before; gives its elements. */
    fun registerDefaultInterfaceImpl(event: AbstractComboUIEvent<out IUILifecycle>): IElementsManager {
        events[event.id] = event
        return event.elementsManager()
    }

    fun getInterfaceEvent(id: String): AbstractComboUIEvent<out IUILifecycle> =
        events[id] ?: throw IllegalStateException("no UI registered as $id")

    fun showUserInterface(id: String?) {
        val event = events[id] ?: return LogUtils.e("no UI registered as $id")
        val lifecycle = event.lifecycle()
        if (!event.shown) {
            event.shown = true
            lifecycle.onCreate()
        }
        if (lifecycle.needTraceUIStack()) {
            UIStack.push(event)
        }
        event.show()
    }

    fun closeUserInterface(id: String?) {
        val event = events[id] ?: return
        event.close()
        if (event.shown) {
            event.shown = false
            event.lifecycle().onDestroy()
        }
        UIStack.remove(event.id)
    }

    /** A toast; type (such as "positive") tells a game's own toast how to look. */
    @JvmOverloads
    fun showToast(msg: String?, type: String = "normal") {
        ToastUtils.show(msg)
    }
}

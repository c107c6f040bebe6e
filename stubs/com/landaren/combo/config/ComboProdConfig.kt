/* Stand-in for the game-side framework's product config: entries by key, and the callbacks waiting for them. */
package com.landaren.combo.config

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class ComboProdConfig {

    interface IConfigReadyCallback {
        fun onConfigReady(key: String)
    }

    val config: MutableMap<String, Any> = ConcurrentHashMap()
    private val readyCallbacks = CopyOnWriteArrayList<IConfigReadyCallback>()

    fun registerConfigReadyCallback(callback: IConfigReadyCallback) {
        readyCallbacks.add(callback)
    }
}

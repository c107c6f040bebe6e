/* Stand-in for the game-side framework's product config: entries by key, in place from the start, so no callback waits for them. */
package com.landaren.combo.config

import java.util.concurrent.ConcurrentHashMap

class ComboProdConfig {

    interface IConfigReadyCallback {
        fun onConfigReady(key: String)
    }

    val config: MutableMap<String, Any> = ConcurrentHashMap()

    fun registerConfigReadyCallback(callback: IConfigReadyCallback) {}
}

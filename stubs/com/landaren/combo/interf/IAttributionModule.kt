/* Stand-in for the game-side framework's optional attribution module (absent here, so null). */
package com.landaren.combo.interf

interface IAttributionModule {
    fun reportOrder(order: Map<String, String>)
}

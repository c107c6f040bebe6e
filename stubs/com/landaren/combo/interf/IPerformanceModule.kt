/* Stand-in for the game-side framework's optional performance module (absent here, so null). */
package com.landaren.combo.interf

interface IPerformanceModule {
    fun onActionStart(action: String, type: String)
    fun onActionEnd(action: String, result: String = "DEFAULT")
}

/* Stand-in for the game-side framework's facts about the client: its type (2 for a game on the device, 8 for a cloud game). */
package com.landaren.combo.info

object SDKInfo {

    @JvmField
    var clientType = 2

    @JvmStatic
    fun getClientType(): Int = clientType
}

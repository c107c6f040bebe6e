/* Stand-in for the game-side framework's data on the game: the role it plays, and the init answer. */
package com.torvinor.module.platform.data

class SDKData {

    class GameData {
        var roleId = ""
        var roleLevel = ""
        var serverId = ""
    }

    class InitData {
        var enableUserCenter = false
    }

    val gameData = GameData()
    val initData = InitData()

    companion object {
        val instance = SDKData()
    }
}

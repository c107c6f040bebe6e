/*
 * Stand-in for the game-side framework's facts about the game and the client: its type (2 for a
 * game on the device, 8 for a cloud game), the game, its keys and its channel, as the game states them.
 */
package com.landaren.combo.info

import android.annotation.SuppressLint
import android.provider.Settings
import com.torvinor.openapi.ComboApplication

object SDKInfo {

    class CallerInfo {
        @JvmField var language = "zh-cn"
        @JvmField var gameVersion = ""

        fun getGameVersion(): String = gameVersion
    }

    class EnvInfo {
        var appId = 0
    }

    @JvmField
    var clientType = 2

    @JvmField
    var isNap = false

    @JvmField
    var gameBiz = ""

    @JvmField
    var game = ""

    /** The game's key for signing its requests, as the game states it. */
    @JvmField
    var appKey = ""

    /** The game's key for the forum app's auth login, as the game states it; empty: the game has none. */
    @JvmField
    var bbsAuthKey = ""

    /** The game's TapTap client id, as the game states it. */
    @JvmField
    var taptapClientId = ""

    @JvmField
    var channelId = 1

    @JvmField
    var subChannelId = 1

    private val callerInfo = CallerInfo()
    private val envInfo = EnvInfo()

    @JvmStatic
    fun getClientType(): Int = clientType

    @JvmStatic
    fun isNap(): Boolean = isNap

    @JvmStatic
    fun gameBiz(): String = gameBiz

    @JvmStatic
    fun game(): String = game

    @JvmStatic
    fun getChannelId(): Int = channelId

    @JvmStatic
    fun subChannelId(): Int = subChannelId

    @JvmStatic
    fun getCallerInfo(): CallerInfo = callerInfo

    @JvmStatic
    fun getEnvInfo(): EnvInfo = envInfo

    /** The device's id, Android's id for this app and user. */
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun deviceId(): String =
        Settings.Secure.getString(ComboApplication.getContext().contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
}

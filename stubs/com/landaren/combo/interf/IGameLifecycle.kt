/* Stand-in for the game-side framework's module lifecycle: the framework hands the game's steps to each module. */
package com.landaren.combo.interf

import android.app.Application

interface IGameLifecycle {
    fun init(context: Application)
    fun onGameInitStart()
    fun onGameInitSuccess()
    fun onGameEnter(userId: String, region: String)
    fun onGameExit()
    fun setLanguage(lang: String)
    fun setEnvironment(env: Int)
}

/*
 * Stand-in for the game-side framework's notice module interface: what the account module tells it
 * of the role. The framework stand-in has no notice module, so nothing implements it.
 */
package com.landaren.combo.interf

interface INoticeModule {
    fun levelUp(params: String?)

    fun setServerID(serverId: String)
}

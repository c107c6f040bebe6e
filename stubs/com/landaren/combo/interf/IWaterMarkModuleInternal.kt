/* Stand-in for the game-side framework's watermark module interface, the framework's side. */
package com.landaren.combo.interf

import android.app.Activity

interface IWaterMarkModuleInternal : IWaterMarkModule, IGameLifecycle {
    fun callerSetEnable(enable: String?)
    fun callerSetConfig(config: String?)
    fun setGameActivity(activity: Activity)
}

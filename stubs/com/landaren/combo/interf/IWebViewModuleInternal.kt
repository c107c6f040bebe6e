/* Stand-in for the game-side framework's webview module interface. */
package com.landaren.combo.interf

import android.app.Activity

interface IWebViewModuleInternal {
    fun setWebViewVolume(volume: Int)
    fun load(activity: Activity, url: String, name: String, userAgent: String, uniWebViewListener: ((String) -> Unit)?)
    fun show(name: String)
    fun close(name: String)
    fun setJoYPadEnable(joyPadEnable: String)
    fun setJoYPadType(joyPadType: String)
    fun setJoYPadExchange(joyPadExchange: String)
}

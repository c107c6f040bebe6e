/* Stand-in for the game-side framework's settings holder: the game's main Activity. */
package com.torvinor.framework.base

import android.app.Activity

class SDKConfig {

    lateinit var activity: Activity

    companion object {
        val instance = SDKConfig()
    }
}

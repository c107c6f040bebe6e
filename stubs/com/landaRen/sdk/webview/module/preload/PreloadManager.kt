/* Stand-in for the maker's web page preloading: no page is preloaded here; it notes that the player entered the game. */
package com.landaRen.sdk.webview.module.preload

import com.torvinor.framework.utils.ComboLog

object PreloadManager {
    fun notifyEnterGame() {
        ComboLog.d("web view preload: game entered")
    }
}

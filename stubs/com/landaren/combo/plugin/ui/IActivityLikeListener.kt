/*
 * Stand-in for the game-side framework's plug-in UI registry: IActivityLikeListener, what a UI
 * does with the page's activity events; the page hands it the back key.
 */
package com.landaren.combo.plugin.ui

interface IActivityLikeListener {
    fun onBackPressed()
}

/*
 * Stand-in for the game-side framework's plug-in UI registry: DefaultActivityLikeListener, an
 * IActivityLikeListener that ignores every event until a subclass handles it.
 */
package com.landaren.combo.plugin.ui

open class DefaultActivityLikeListener : IActivityLikeListener {
    override fun onBackPressed() {}
}

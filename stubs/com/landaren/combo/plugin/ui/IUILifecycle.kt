/*
 * Stand-in for the game-side framework's plug-in UI registry: IUILifecycle, the lifecycle of a
 * replaceable UI, driven by ReplaceableUIManager when the UI is shown (onCreate) and closed
 * (onDestroy). A UI that needTraceUIStack is kept on the UIStack while it shows.
 */
package com.landaren.combo.plugin.ui

interface IUILifecycle {

    fun onCreate()

    fun onDestroy()

    fun needTraceUIStack(): Boolean

    /** The lifecycle of a UI without a presenter: nothing to do, and not traced. */
    object NONE : IUILifecycle {
        override fun onCreate() {}

        override fun onDestroy() {}

        override fun needTraceUIStack(): Boolean = false
    }
}

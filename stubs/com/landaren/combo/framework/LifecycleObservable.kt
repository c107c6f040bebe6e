/*
 * Stand-in for the game-side framework's application lifecycle: observers hear when the app goes
 * to the foreground (its first started Activity) and the background (its last stopped one),
 * driven by the Application's activity callbacks (ComboApplication).
 */
package com.landaren.combo.framework

import java.util.concurrent.CopyOnWriteArrayList

object LifecycleObservable {

    interface ApplicationLifecycleCallback {
        fun onForeground()
        fun onBackground()
    }

    private val observers = CopyOnWriteArrayList<ApplicationLifecycleCallback>()

    fun registerApplicationObserver(callback: ApplicationLifecycleCallback) {
        observers.add(callback)
    }

    internal fun notifyForeground(foreground: Boolean) {
        observers.forEach { if (foreground) it.onForeground() else it.onBackground() }
    }
}

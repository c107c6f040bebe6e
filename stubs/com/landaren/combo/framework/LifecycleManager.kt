/*
 * Stand-in for the game-side framework's activity lifecycle: observers registered here get the
 * game Activity's states, driven by the Application's activity callbacks (ComboApplication).
 */
package com.landaren.combo.framework

import java.util.Observable
import java.util.Observer

object LifecycleManager : Observable() {

    fun registerActivityObserver(observer: Observer) {
        addObserver(observer)
    }

    internal fun notifyActivity(status: ActivityStatus) {
        setChanged()
        notifyObservers(status)
    }
}

/*
 * Stand-in for the maker's support library: ActivityManager, which tells a listener when the app
 * has no activity left.
 */
package com.landaRen.support.utils

class ActivityManager private constructor() {

    interface OnActivityListener {
        fun onActivityEmpty()
    }

    private var listener: OnActivityListener? = null

    fun setActivityEmptyListener(listener: OnActivityListener?) {
        this.listener = listener
    }

    companion object {
        private val instance = ActivityManager()

        @JvmStatic
        fun getInstance(): ActivityManager = instance
    }
}

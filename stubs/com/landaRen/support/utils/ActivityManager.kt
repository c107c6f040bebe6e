/*
 * Stand-in for the maker's support library: ActivityManager, which tells a listener when the app
 * has no activity left. It follows the activities through the Application's activity callbacks
 * from the time a listener is set (one that was already open counts once it resumes).
 */
package com.landaRen.support.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.torvinor.openapi.ComboApplication
import java.util.Collections
import java.util.WeakHashMap

class ActivityManager private constructor() : Application.ActivityLifecycleCallbacks {

    interface OnActivityListener {
        fun onActivityEmpty()
    }

    private var listener: OnActivityListener? = null
    private var application: Application? = null
    private val activities: MutableSet<Activity> = Collections.newSetFromMap(WeakHashMap())

    fun setActivityEmptyListener(listener: OnActivityListener?) {
        this.listener = listener
        // Before the host has started there is no Application to follow yet.
        val app = runCatching { ComboApplication.getContext().applicationContext as Application }.getOrNull() ?: return
        if (application !== app) {
            application?.unregisterActivityLifecycleCallbacks(this)
            application = app.apply { registerActivityLifecycleCallbacks(this@ActivityManager) }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activities.remove(activity) && activities.isEmpty()) listener?.onActivityEmpty()
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        private val instance = ActivityManager()

        @JvmStatic
        fun getInstance(): ActivityManager = instance
    }
}

/*
 * Stand-in for the game-side framework's application holder: knows the game's Application, its
 * current Activity and the SDK's pages (the activities other than the game's, from created to
 * destroyed), tracked through the Application's activity callbacks, which also drive the
 * framework's lifecycle observers (LifecycleManager, LifecycleObservable).
 */
package com.torvinor.openapi

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.landaren.combo.framework.ActivityStatus
import com.landaren.combo.framework.LifecycleManager
import com.landaren.combo.framework.LifecycleObservable
import com.landaren.combo.plugin.ui.UIStack
import com.torvinor.framework.base.SDKConfig
import java.lang.ref.WeakReference

object ComboApplication : Application.ActivityLifecycleCallbacks {

    private var application: Application? = null
    private var current: WeakReference<Activity>? = null
    private var started = 0
    private var game: WeakReference<Activity>? = null
    private val pages = HashSet<Activity>()

    /** The framework's start: remembers the game's Application and follows its activities. */
    @JvmStatic
    fun init(activity: Activity) {
        if (application !== activity.application) {
            application?.unregisterActivityLifecycleCallbacks(this)
            application = activity.application.apply { registerActivityLifecycleCallbacks(this@ComboApplication) }
            started = 0
            pages.clear()
        }
        current = WeakReference(activity)
        game = WeakReference(activity)
        pages.remove(activity)
    }

    /** True while a page of the SDK (an Activity other than the game's) is created and not yet destroyed. */
    internal fun showsSDKPage(): Boolean = pages.isNotEmpty()

    @JvmStatic
    fun getContext(): Context = application ?: error("the framework is not started")

    @JvmStatic
    fun getCurrentActivity(): Activity = current?.get() ?: error("no current activity")

    /** Finishes the current Activity when it is one of the SDK's own pages, not the game's. */
    @JvmStatic
    fun finishCurrentSDKActivity() {
        current?.get()?.takeIf { it !== SDKConfig.instance.activity }?.finish()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        current = WeakReference(activity)
        if (activity !== game?.get()) pages.add(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        if (started++ == 0) LifecycleObservable.notifyForeground(true)
    }

    override fun onActivityResumed(activity: Activity) {
        current = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        if (started > 0 && --started == 0) LifecycleObservable.notifyForeground(false)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        if (pages.remove(activity) && pages.isEmpty()) UIStack.closeIfEmpty()
        if (activity === SDKConfig.instance.activity) LifecycleManager.notifyActivity(ActivityStatus.ON_DESTROY)
    }
}

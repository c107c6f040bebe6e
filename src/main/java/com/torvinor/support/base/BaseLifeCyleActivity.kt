/*
 * Base activity that, on Android 13 and later, registers a back-invoked callback at creation and
 * unregisters it at destruction. Back gestures are routed to the overridable onBackInvoked hook.
 * Finishing also suppresses the exit transition.
 */
package com.torvinor.support.base

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.window.OnBackInvokedCallback
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ScreenUtils

internal open class BaseLifeCyleActivity : Activity() {

    var backCallback : OnBackInvokedCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The screen cache is reset before super.onCreate, so later size lookups start fresh for
        // this activity.
        ScreenUtils.resetCache()
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            var callback = OnBackInvokedCallback {
                onBackInvoked()
                LogUtils.i("onBackInvoked in Activity")
            }
            // Priority 0 is the dispatcher's default priority.
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                0,
                callback
            )
            backCallback = callback
        }
    }

    override fun onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            backCallback?.let {
                onBackInvokedDispatcher.unregisterOnBackInvokedCallback(it)
            }
        }
        super.onDestroy()
    }

    open fun onBackInvoked() {}

    override fun finish() {
        super.finish()
        // Zero resource ids disable the exit animation, and the call has to follow finish to take
        // effect.
        overridePendingTransition(0, 0)
    }

}

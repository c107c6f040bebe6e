package com.landaRen.sdk.platform

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.MotionEvent
import com.landaRen.sdk.platform.module.BaseActivity

/**
 * The one Activity of the SDK's screens: it builds the page class named by the Intent extra
 * "model" with (SdkActivity, Intent) and hands it the Activity's events.
 */
class SdkActivity : Activity() {

    var baseModel: BaseActivity? = null
    internal var pageFinishing = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        baseModel = try {
            Class.forName(intent.getStringExtra("model").orEmpty())
                .getConstructor(SdkActivity::class.java, Intent::class.java)
                .newInstance(this, intent) as BaseActivity
        } catch (e: ReflectiveOperationException) {
            e.printStackTrace()
            null
        }
        baseModel?.onCreate() ?: finish()
    }

    override fun onStart() {
        super.onStart()
        baseModel?.onStart()
    }

    override fun onResume() {
        super.onResume()
        baseModel?.onResume()
    }

    override fun onDestroy() {
        baseModel?.onDestroy()
        super.onDestroy()
    }

    override fun onBackPressed() {
        if (baseModel?.interceptBackPressed() != true) onCodeBackPressed()
    }

    /** Goes back from code, as the back key does past interceptBackPressed. */
    fun onCodeBackPressed(clearTop: Boolean = false) {
        baseModel?.onBackPressed(clearTop) ?: finish()
    }

    /** Finishing goes through the page's finish, which comes back here to close the Activity. */
    override fun finish() {
        val page = baseModel
        if (page == null || pageFinishing) return super.finish()
        pageFinishing = true
        try {
            page.finish()
        } finally {
            pageFinishing = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        baseModel?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        baseModel?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        baseModel?.onRestoreInstanceState(savedInstanceState)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        baseModel?.onConfigurationChanged(newConfig)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean =
        baseModel?.dispatchTouchEvent(ev) ?: super.dispatchTouchEvent(ev)

    /** The Activity's own touch dispatch, for a page that passes an event on. */
    fun superDispatchTouchEvent(ev: MotionEvent): Boolean = super.dispatchTouchEvent(ev)
}

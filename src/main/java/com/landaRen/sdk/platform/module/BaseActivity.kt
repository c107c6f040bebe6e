package com.landaRen.sdk.platform.module

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import com.landaRen.sdk.platform.SdkActivity

/**
 * A page that SdkActivity hosts. The Intent's "back_model" names the page that back returns to;
 * that page is opened with getBackData().
 */
open class BaseActivity @JvmOverloads constructor(
    @JvmField val sdkActivity: SdkActivity,
    @JvmField val intent: Intent = sdkActivity.intent
) {
    @JvmField val backIntent: Intent = intent
    @JvmField val mSdkActivity: SdkActivity = sdkActivity
    @JvmField var backModel: String? = intent.getStringExtra("back_model")

    fun getSdkActivity(): SdkActivity = sdkActivity

    open fun getBackModel(): String? = backModel

    /** An extra of the page's Intent; a missing number or flag reads as 0 or false. */
    @Suppress("UNCHECKED_CAST")
    fun <T> getIntentExtras(type: Class<T>, key: String): T = (intent.extras?.get(key) ?: when (type) {
        Int::class.java -> 0
        Boolean::class.java -> false
        else -> null
    }) as T

    /** What the back page is opened with. */
    open fun getBackData(): Intent? = backIntent

    /** True when the page handles back itself. */
    open fun interceptBackPressed(): Boolean = false

    /** Opens the back page, if any, and closes this one. */
    open fun onBackPressed(clearTop: Boolean) {
        val model = getBackModel()
        if (!TextUtils.isEmpty(model)) {
            val intent = Intent(sdkActivity, SdkActivity::class.java)
            getBackData()?.extras?.let { intent.putExtras(it) }
            intent.removeExtra("back_model")
            intent.putExtra("model", model)
            if (clearTop) intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            sdkActivity.startActivity(intent)
        }
        finish()
    }

    open fun finish() {
        sdkActivity.pageFinishing = true
        try {
            sdkActivity.finish()
        } finally {
            sdkActivity.pageFinishing = false
        }
    }

    open fun onCreate() {}

    open fun onStart() {}

    open fun onResume() {}

    open fun onDestroy() {}

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    open fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {}

    open fun onRestoreInstanceState(savedInstanceState: Bundle?) {}

    open fun onConfigurationChanged(newConfig: Configuration?) {}

    open fun dispatchTouchEvent(ev: MotionEvent): Boolean = sdkActivity.superDispatchTouchEvent(ev)
}

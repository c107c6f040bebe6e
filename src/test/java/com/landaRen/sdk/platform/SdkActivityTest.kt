/*
 * Runs SdkActivity under Robolectric with a "model" extra that names a page class, here
 * NoticePage, and checks what the page and the back presses do to it. open() builds the launch
 * intent and takes the activity through setup. The tests then read the content view, call the back
 * methods and check the activity's finishing state and the next intent it started.
 */
package com.landaRen.sdk.platform

import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView
import com.landaRen.sdk.platform.module.BaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SdkActivityTest {

    /** A page as the SDK's pages are written: built with (SdkActivity, Intent), it sets its layout. */
    class NoticePage(sdkActivity: SdkActivity, intent: Intent) : BaseActivity(sdkActivity, intent) {
        /**
         * Counts calls to this page's finish(), so the test can see which Activity calls reach the
         * page.
         */
        var finishes = 0

        init {
            // The shown text comes from the intent that SdkActivity was launched with, which shows
            // that this intent reaches the page.
            sdkActivity.setContentView(TextView(sdkActivity).apply { text = intent.getStringExtra("text") })
        }

        override fun finish() {
            finishes++
            super.finish()
        }
    }

    /**
     * Each extra pair is copied into the launch intent next to "model", and setup() takes the
     * activity through create, start and resume.
     */
    private fun open(model: String, vararg extras: Pair<String, String>) =
        Robolectric.buildActivity(SdkActivity::class.java, Intent().putExtra("model", model).apply {
            extras.forEach { putExtra(it.first, it.second) }
        }).setup().get()

    @Test
    fun opensTheModelPageWithItsLayoutAndBackClosesIt() {
        val activity = open(NoticePage::class.java.name, "text" to "hello")
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView
        assertEquals("hello", content.text)
        assertFalse(activity.isFinishing)

        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivity)
        // Finishing the Activity from outside goes through the page too.
        activity.finish()
        // Two calls: one from onBackPressed and one from activity.finish().
        assertEquals(2, (activity.baseModel as NoticePage).finishes)
    }

    @Test
    fun backReturnsToTheBackModelAndAnUnknownModelCloses() {
        val activity = open(NoticePage::class.java.name, "back_model" to "com.example.Previous", "text" to "kept")
        // With back_model set, back goes to that page. The next intent names it as its model,
        // keeps the other extras and carries FLAG_ACTIVITY_CLEAR_TOP, and this activity finishes.
        activity.onCodeBackPressed(true)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals("com.example.Previous", next.getStringExtra("model"))
        assertEquals("kept", next.getStringExtra("text"))
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertTrue(activity.isFinishing)

        // A model that names no class finishes the activity right after setup.
        assertTrue(open("com.example.NoSuchPage").isFinishing)
    }
}

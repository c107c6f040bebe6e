/*
 * Exercises RuneMark against the local server: special-ratio requests, covering an activity and
 * dialog windows with an overlay image, and error codes. setUp starts the server and calls
 * RuneMark.init with an app id before each test, and errorsEndInTheirCodes re-inits with a second
 * id. await blocks on a CompletableFuture filled by a RefreshCallback, overlay reads the last
 * child of a window's decor view as the ImageView drawn there, and idleUntil drains the main
 * looper until that drawing appears.
 */
package com.landaren.sdk.runemark

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import com.landaren.sdk.runemark.constant.RuneMarkTokenType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.MarkRoutes
import standin.StandInServer
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RuneMarkTest {

    /**
     * JSON with uid and token, passed as GAME_TOKEN; errorsEndInTheirCodes passes plain text
     * instead to force the token error.
     */
    private val token = """{"uid":"42","token":"t1"}"""

    @Before
    fun setUp() {
        StandInServer.start()
        RuneMark.init("test-app")
    }

    /** Waits for the callback: a Bitmap on success, the error code on failure. */
    private fun await(call: (RefreshCallback) -> Unit): Any {
        val result = CompletableFuture<Any>()
        call(object : RefreshCallback {
            override fun refreshSuccess(bitmap: Bitmap) { result.complete(bitmap) }
            override fun refreshFailed(message: String, code: Int) { result.complete(code) }
        })
        // The looper is not idled while blocking, so the callback must arrive from another thread;
        // after 20 seconds get throws TimeoutException.
        return result.get(20, TimeUnit.SECONDS)
    }

    /**
     * tokenInfo defaults to the valid token, so only the error test needs to name it.
     */
    private fun special(width: Int, height: Int, content: String, tokenInfo: String = token) = await {
        RuneMark.requestWatermarkWithSpecialRatio(width, height, content, tokenInfo, RuneMarkTokenType.GAME_TOKEN, refreshCallback = it)
    }

    private fun overlay(activityOrDialogWindow: android.view.Window) =
        (activityOrDialogWindow.decorView as ViewGroup).let { it.getChildAt(it.childCount - 1) as? ImageView }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The library posts its drawing to the main looper from a background thread: run it until done. */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // Checks before idling; after ten seconds it gives up silently, leaving the next assertion
        // to fail.
        while (!done() && System.currentTimeMillis() < end) { Thread.sleep(20); idle() }
    }

    @Test
    fun specialRatioRequestCallsBackABitmapOfThatSize() {
        val bitmap = special(300, 120, "special") as Bitmap
        assertEquals(300, bitmap.width)
        // The bitmap has exactly the requested 300 by 120 size.
        assertEquals(120, bitmap.height)
    }

    @Test
    fun refreshCoversTheActivityAndAddedWindowsUntilReleasedOrCleared() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        RuneMark.addWindowNeedToCoverRuneMark(activity.window)
        // Runs whatever the registration queued on the main looper before the refresh starts.
        idle()
        assertNotNull(await { RuneMark.refreshRuneMark(activity, "cover", token, RuneMarkTokenType.GAME_TOKEN, it) } as Bitmap)
        // The callback delivers the bitmap before the overlay is drawn, hence the wait.
        idleUntil { overlay(activity.window)?.drawable != null }
        assertNotNull(overlay(activity.window)?.drawable)

        val dialog = Dialog(activity).apply { show() }
        // A window added after the refresh gets covered too, without a second refresh.
        RuneMark.addWindowNeedToCoverRuneMark(dialog.window!!)
        idleUntil { overlay(dialog.window!!)?.drawable != null }
        assertNotNull(overlay(dialog.window!!)?.drawable)

        // Dropping the dialog first means clearCacheImage clears only the activity's overlay while
        // the dialog keeps its drawable.
        RuneMark.notifyWindowDestroy(dialog.window!!)
        RuneMark.clearCacheImage()
        idle()
        assertNull(overlay(activity.window)?.drawable)
        assertNotNull(overlay(dialog.window!!)?.drawable)
        // Unregisters the activity window as well, so no window stays registered after the test.
        RuneMark.notifyWindowDestroy(activity.window)
    }

    @Test
    fun errorsEndInTheirCodes() {
        // Text that is not JSON as token info ends in -10001.
        assertEquals(-10001, special(10, 10, "bad token", tokenInfo = "not json"))
        // A zero width ends in -10015.
        assertEquals(-10015, special(0, 10, "no width"))
        // Listing the app id in MarkRoutes.markClosed and re-initialising with it makes requests
        // for that app end in -10006.
        MarkRoutes.markClosed += "closed-app"
        RuneMark.init("closed-app")
        assertEquals(-10006, special(10, 10, "closed"))
    }
}

/*
 * Exercises the watermark module loaded by ModulesManager on a Robolectric GameActivity: the
 * overlay drawn when the game enters, covering and uncovering extra windows, special-ratio
 * bitmaps, calls dispatched through MHYCombo.invoke, and the Unity bridge's image bytes. enable
 * switches the module by sending set_enable through the dispatcher, and MHYCombo.enterGame is what
 * applies that state to the game window. Overlays are read as the decor view's last ImageView
 * child and polled with idleUntil, since the drawing reaches the window through the main looper.
 */
package com.torvinor.module.watermark

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Looper
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import com.landaren.combo.MHYCombo
import com.landaren.combo.framework.ModulesManager
import com.landaren.combo.interf.IWaterMarkModule
import example.GameActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class WatermarkModuleTest {

    /**
     * JUnit builds a new instance per test, so each test gets its own GameActivity controller, set
     * up in setUp.
     */
    private val game = Robolectric.buildActivity(GameActivity::class.java)
    private lateinit var module: IWaterMarkModule

    @Before
    fun setUp() {
        StandInServer.start()
        game.setup()
        module = ModulesManager.loadModule("watermark") as IWaterMarkModule
    }

    /**
     * Index -1, which the dispatcher test shows gets no result posted back to the game.
     */
    private fun enable(on: Boolean) = MHYCombo.invoke("watermark", "set_enable", "$on", -1)

    private fun overlay(window: Window) = (window.decorView as ViewGroup).let { it.getChildAt(it.childCount - 1) as? ImageView }

    /** The library draws from a background thread through the main looper: run it until done. */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // do-while idles at least once, so queued work is flushed even when done() is already
        // true.
        do { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) } while (!done() && System.currentTimeMillis() < end)
    }

    /** A Bitmap on success, the code on failure. */
    private fun special(width: Int, height: Int): Any = CompletableFuture<Any>().also { result ->
        module.requestWatermarkWithSpecialRation(width, height, 30, object : IWaterMarkModule.WatermarkBitmapCallBack {
            override fun onSuccess(bitmap: Bitmap) { result.complete(bitmap) }
            override fun onFailed(code: Int, message: String) { result.complete(code) }
        })
    }.get(20, TimeUnit.SECONDS)

    @Test
    fun enterGameCoversTheGameAndCoverWaterMarkAWindowUntilRemovedOrTheGameIsDestroyed() {
        val window = game.get().window
        enable(true)
        // With the module enabled, enterGame draws the overlay on the game window.
        MHYCombo.enterGame("10001", "region-1")
        idleUntil { overlay(window)?.drawable != null }
        assertNotNull(overlay(window)?.drawable)
        val dialog = Dialog(game.get()).apply { show() }
        // coverWaterMark adds the dialog window to the covered windows.
        module.coverWaterMark(dialog.window!!)
        idleUntil { overlay(dialog.window!!)?.drawable != null }
        assertNotNull(overlay(dialog.window!!)?.drawable)

        // Removing the dialog first means disabling and re-entering clears only the game window's
        // overlay, and the dialog keeps its last drawable.
        module.removeWaterMark(dialog.window!!)
        enable(false)
        MHYCombo.enterGame("10001", "region-1")
        idleUntil { overlay(window)?.drawable == null }
        assertNull(overlay(window)?.drawable)
        assertNotNull(overlay(dialog.window!!)?.drawable)

        enable(true)
        MHYCombo.enterGame("10001", "region-1")
        idleUntil { overlay(window)?.drawable != null }
        // After the activity is destroyed, disabling and re-entering no longer clears its overlay.
        game.pause().stop().destroy()
        enable(false)
        MHYCombo.enterGame("10001", "region-1")
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(overlay(window)?.drawable)
    }

    @Test
    fun specialRatioRequestCallsBackABitmapWhileTheGameEnablesItThroughTheDispatcher() {
        enable(true)
        val bitmap = special(320, 180) as Bitmap
        // The bitmap comes back at exactly 320 by 180.
        assertEquals(320 to 180, bitmap.width to bitmap.height)
        // set_config with enable false turns the module off just as set_enable does, so requests
        // end in -2.
        MHYCombo.invoke("watermark", "set_config", """{"enable":"false"}""", -1)
        assertEquals(-2, special(320, 180))
        // Config values are passed as strings, the size as 16 and 9.
        MHYCombo.invoke("watermark", "set_config", """{"enable":"true","width":"16","height":"9"}""", -1)
        assertTrue(special(16, 9) is Bitmap)
        enable(false)
        assertEquals(-2, special(320, 180))
    }

    @Test
    fun unknownCallsAnswerMinus10ToTheGameUnderTheirIndexAndNothingWithout() {
        // With index -1 nothing is posted back to the game.
        MHYCombo.invoke("watermark", "no_such_call", "{}", -1)
        MHYCombo.invoke("watermark", "no_such_call", "{}", 3)
        // Index 3 posts exactly one result to GameActivity's queue, tagged 3 with ret -10.
        val (index, result) = game.get().results.poll(5, TimeUnit.SECONDS)!!
        assertEquals(3, index)
        assertEquals(-10, JSONObject(result).getInt("ret"))
        assertTrue(game.get().results.isEmpty())
        // invokeReturn answers at once, and set_enable is unknown on this path, so ret is the
        // string -10.
        assertEquals("-10", JSONObject(MHYCombo.invokeReturn("watermark", "set_enable", "true")).getString("ret"))
    }

    @Test
    fun unityBridgeHandsTheBitmapOnAsPngBytesAndFailuresAsMinus2OrMinus1() {
        // Success yields the wrapper's bytes; failure is flattened to the code and message so the
        // regexes below can check both.
        fun bridge(width: Int, height: Int): Any = CompletableFuture<Any>().also { result ->
            WatermarkBridgeForUnity.requestWatermarkWithSpecialRation(width, height, callback = object : WatermarkBridgeCallBack {
                override fun onSuccess(wrapper: WatermarkByteArrayBridgeWrapper) { result.complete(wrapper.getBytes()) }
                override fun onFailed(code: Int, message: String) { result.complete("$code $message") }
            })
        }.get(20, TimeUnit.SECONDS)
        enable(true)
        val png = bridge(160, 90) as ByteArray
        // Decoding the bytes back gives an image of the requested 160 by 90.
        val image = BitmapFactory.decodeByteArray(png, 0, png.size)
        assertEquals(160 to 90, image.width to image.height)
        // A zero width turns the library's -10015 into -1, with the raw code kept at the end of
        // the message.
        assertTrue((bridge(0, 90) as String).matches(Regex("-1 .*raw code:-10015")))
        enable(false)
        // With the module disabled, both the code and the raw code are -2.
        assertTrue((bridge(160, 90) as String).matches(Regex("-2 .*raw code:-2")))
    }
}

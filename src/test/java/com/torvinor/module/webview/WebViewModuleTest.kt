/*
 * Checks the webview module loaded through ModulesManager on a Robolectric GameActivity. load
 * followed by show adds one WebView to the game's content view, with the given URL and user agent,
 * and close removes it. setWebViewVolume sets the music stream to a percentage of its maximum.
 */
package com.torvinor.module.webview

import android.media.AudioManager
import android.view.ViewGroup
import android.webkit.WebView
import com.landaren.combo.framework.ModulesManager
import com.landaren.combo.interf.IWebViewModuleInternal
import example.GameActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class WebViewModuleTest {

    private val game = Robolectric.buildActivity(GameActivity::class.java)
    private lateinit var module: IWebViewModuleInternal

    @Before
    fun setUp() {
        StandInServer.start()
        game.setup()
        module = ModulesManager.loadModule("webview") as IWebViewModuleInternal
    }

    @Test
    fun loadShowsAPageTheServerServesOnTheGameUntilClosed() {
        val url = "${StandInServer.url}/webview/notice"
        // Confirms the server serves the page before the module is involved.
        assertTrue(URL(url).readText().contains("notice"))
        val content = game.get().findViewById<ViewGroup>(android.R.id.content)!!
        // Only direct children of the content view are counted, so a WebView nested deeper would
        // not be found.
        fun webViews() = (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<WebView>()

        // The page is keyed by the name notice, which show and close then take.
        module.load(game.get(), url, "notice", "game/1.0", null)
        module.show("notice")
        val webView = webViews().single()
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        assertEquals("game/1.0", webView.settings.userAgentString)
        module.close("notice")
        assertTrue(webViews().isEmpty())
    }

    @Test
    fun setWebViewVolumeSetsThatShareOfTheMusicStream() {
        val audio = game.get().getSystemService(AudioManager::class.java)!!
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        module.setWebViewVolume(100)
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        module.setWebViewVolume(50)
        // 50 percent expects max / 2 with integer division, so a maximum of 15 expects 7.
        assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
    }
}

package com.torvinor.module.fontserver

import com.landaren.combo.MHYCombo
import com.torvinor.support.localhttp.LocalHttpManager
import example.GameActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.StandInServer
import java.io.FileNotFoundException
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class FontServerModuleTest {

    @Test
    fun servesTheGameFontInTheForegroundAndStopsInTheBackgroundAndOnGameExit() {
        StandInServer.start()
        val game = Robolectric.buildActivity(GameActivity::class.java).setup()
        val server = LocalHttpManager.getInstance()
        val font = game.get().assets.open("fonts/zh-cn.ttf").use { it.readBytes() }
        fun get(port: Int, name: String) = URL("http://127.0.0.1:$port/$name").readBytes()

        assertArrayEquals(font, get(server.getPort(), "zh-cn.ttf"))
        // An unknown file name answers with an HTTP error, which URL.readBytes raises as
        // FileNotFoundException.
        assertThrows(FileNotFoundException::class.java) { get(server.getPort(), "none.ttf") }
        val port = server.getPort()
        game.pause().stop()
        assertEquals(-1, server.getPort())
        // runCatching turns a refused connection into null, so this passes whether the old port is
        // closed or serves something else.
        assertFalse(runCatching { get(port, "zh-cn.ttf") }.getOrNull().contentEquals(font))
        game.start().resume()
        assertArrayEquals(font, get(server.getPort(), "zh-cn.ttf"))
        MHYCombo.exitGame()
        assertEquals(-1, server.getPort())
    }
}

package com.torvinor.support.localhttp

import android.content.Context
import com.landaren.combo.font.ComboFontManager
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread

/**
 * A local HTTP server on 127.0.0.1, at a free port, that serves the game's font files
 * (GET /<file name>) to its web pages, from the framework's font folder in the assets.
 */
class LocalHttpManager private constructor() {

    private var context: Context? = null
    @Volatile
    private var server: ServerSocket? = null

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    /** Starts the server unless it runs already. */
    @Synchronized
    fun start() {
        if (server != null) return
        val socket = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
        server = socket
        thread(isDaemon = true, name = "font-server") {
            while (true) {
                val client = try { socket.accept() } catch (e: IOException) { break }
                // A connection that a closing socket still accepts is not served.
                if (server !== socket) { client.close(); break }
                thread(isDaemon = true) { serve(client) }
            }
        }
    }

    @Synchronized
    fun stop() {
        server?.close()
        server = null
    }

    /** The port it listens on, or -1 when stopped. */
    fun getPort(): Int = server?.localPort ?: -1

    private fun serve(client: Socket) = client.use {
        val requestLine = it.getInputStream().bufferedReader().readLine().orEmpty()
        val name = requestLine.split(' ').getOrNull(1).orEmpty().substringBefore('?').trimStart('/')
        val app = context
        val font = try {
            if (app == null || name.isEmpty()) null
            else app.assets.open(ComboFontManager.getFontParentPath(app) + name).use { input -> input.readBytes() }
        } catch (e: IOException) {
            null
        }
        val head = if (font == null) "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n"
        else "HTTP/1.1 200 OK\r\nContent-Type: font/ttf\r\nContent-Length: ${font.size}\r\nAccess-Control-Allow-Origin: *\r\n"
        it.getOutputStream().apply {
            write("${head}Connection: close\r\n\r\n".toByteArray())
            font?.let(::write)
            flush()
        }
    }

    companion object {
        private val instance = LocalHttpManager()

        @JvmStatic
        fun getInstance(): LocalHttpManager = instance
    }
}

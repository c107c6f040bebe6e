/*
 * Stand-in for the watermark library's server: genMark makes a PNG of the requested size from the
 * request's content and answers its URL on this server; the image is then downloaded from there.
 * An app whose mark was switched off by markClosed answers retcode -4002.
 */
package standin

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO

object MarkRoutes {

    private val images = ConcurrentHashMap<String, ByteArray>()
    private val nextId = AtomicInteger()

    /** App ids whose mark the server has switched off (a test's own call). */
    val markClosed: MutableSet<String> = ConcurrentHashMap.newKeySet()

    fun register() {
        StandInServer.route("/sdk_global/marker/api/genMark") { exchange ->
            val request = StandInServer.bodyJson(exchange)
            val appId = request.get("app_id")?.asString.orEmpty()
            val width = request.get("width")?.asInt ?: 0
            val height = request.get("height")?.asInt ?: 0
            val token = exchange.requestHeaders.getFirst("x-rpc-unify_token").orEmpty()
            when {
                appId in markClosed -> StandInServer.reply(exchange, -4002, "rune mark closed")
                token.isEmpty() -> StandInServer.reply(exchange, -100, "token missing")
                width <= 0 || height <= 0 -> StandInServer.reply(exchange, -1, "illegal size")
                else -> {
                    val id = "${nextId.incrementAndGet()}"
                    images[id] = draw(width, height, request.get("content")?.asString.orEmpty())
                    StandInServer.reply(exchange, 0, "OK", com.google.gson.JsonObject().apply {
                        addProperty("url", "${StandInServer.url}/sdk_global/marker/image/$id.png")
                    })
                }
            }
        }
        StandInServer.route("/sdk_global/marker/image/*") { exchange ->
            val id = exchange.requestURI.path.substringAfterLast('/').removeSuffix(".png")
            val png = images[id]
            if (png == null) StandInServer.send(exchange, 404, ByteArray(0), "image/png")
            else StandInServer.send(exchange, 200, png, "image/png")
        }
    }

    /** A transparent image with faint diagonal stripes in a colour taken from the content. */
    private fun draw(width: Int, height: Int, content: String): ByteArray {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
        val argb = (0x30 shl 24) or (content.hashCode() and 0xFFFFFF)
        for (y in 0 until height) for (x in 0 until width) {
            if ((x + y) % 24 < 4) image.setRGB(x, y, argb)
        }
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }
}

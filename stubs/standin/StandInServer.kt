/*
 * Stand-in for the servers that the SDK, the framework and the watermark library call: one small
 * HTTP server on 127.0.0.1 at a free port, keeping its state in memory. start() points the
 * "security.host" setting at it; each group of routes registers itself from start().
 */
package standin

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

object StandInServer {

    private var server: HttpServer? = null
    private val routes = ConcurrentHashMap<String, (HttpExchange) -> Unit>()

    val url: String
        get() = "http://127.0.0.1:${server!!.address.port}"

    /** Starts the server once and returns its base URL. */
    @Synchronized
    fun start(): String {
        if (server == null) {
            server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
                createContext("/") { exchange -> dispatch(exchange) }
                executor = Executors.newCachedThreadPool { r -> Thread(r, "stand-in-server").apply { isDaemon = true } }
                start()
            }
            MarkRoutes.register()
            FrameworkRoutes.register()
            PassportRoutes.register()
            AccountRoutes.register()
            LoginRoutes.register()
            AuthRoutes.register()
            BindRoutes.register()
            RealNameRoutes.register()
            PayRoutes.register()
            GameRoutes.register()
            InitRoutes.register()
            WebBindRoutes.register()
        }
        System.setProperty("security.host", url)
        return url
    }

    fun route(path: String, handler: (HttpExchange) -> Unit) {
        routes[path] = handler
    }

    private fun dispatch(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val handler = routes[path] ?: routes.entries.firstOrNull { it.key.endsWith("*") && path.startsWith(it.key.dropLast(1)) }?.value
        try {
            if (handler == null) send(exchange, 404, "no route $path".toByteArray(), "text/plain") else handler(exchange)
        } catch (e: Exception) {
            send(exchange, 500, (e.message ?: e.toString()).toByteArray(), "text/plain")
        } finally {
            exchange.close()
        }
    }

    fun body(exchange: HttpExchange): String = exchange.requestBody.readBytes().toString(Charsets.UTF_8)

    fun bodyJson(exchange: HttpExchange): JsonObject =
        body(exchange).let { if (it.isBlank()) JsonObject() else JsonParser.parseString(it).asJsonObject }

    fun send(exchange: HttpExchange, code: Int, bytes: ByteArray, type: String) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }

    /** Answers the API's envelope: {"retcode":..,"message":..,"data":..}. */
    fun reply(exchange: HttpExchange, retcode: Int, message: String, data: JsonObject? = null) {
        val json = JsonObject().apply {
            addProperty("retcode", retcode)
            addProperty("message", message)
            add("data", data)
        }
        send(exchange, 200, json.toString().toByteArray(), "application/json; charset=utf-8")
    }
}

/** A request's field as a string; empty when it is absent or null. */
internal fun JsonObject.str(key: String): String = get(key)?.takeUnless { it.isJsonNull }?.asString.orEmpty()

/*
 * Stand-in for the account SDK's init config and user-centre page: routes on the stand-in server,
 * answering from the request and the server's state in memory.
 */
package standin

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import standin.StandInServer.reply
import standin.StandInServer.route
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap

object InitRoutes {

    /** Each game's init config (login_mode, disable_mmt, ...), by game key; a test's own call sets one. */
    val configs = ConcurrentHashMap<String, JsonObject>()

    fun register() {
        // The init config of the game that asks: the one set for its key, else the plain defaults.
        route("/loadConfig") { ex ->
            val gameKey = query(ex)["game_key"] ?: StandInServer.bodyJson(ex).get("game_key")?.asString.orEmpty()
            if (gameKey.isEmpty()) return@route reply(ex, -1, "The game key is missing.")
            reply(ex, 0, "OK", configs[gameKey] ?: JsonObject().apply { addProperty("login_mode", "normal") })
        }
        // The web user centre: the account that the token belongs to; a guest comes without one.
        route("/web/user-center") { ex ->
            val query = query(ex)
            val account = Accounts.byToken(query["token"])
            val body = when {
                query["token"].isNullOrEmpty() -> "Guest"
                account == null || account.uid.toString() != query["uid"] -> "The login has expired. Please log in again."
                else -> "Account ${account.uid}: ${account.name.ifEmpty { mask(account.phone) }}<br>" +
                    "Phone: ${mask(account.phone)}<br>Email: ${mask(account.email)}"
            }
            StandInServer.send(ex, 200, "<html><body><h1>User centre</h1><p>$body</p></body></html>".toByteArray(), "text/html; charset=utf-8")
        }
    }

    private fun mask(value: String): String = if (value.length < 4) value else value.take(2) + "****" + value.takeLast(2)

    private fun query(ex: HttpExchange): Map<String, String> =
        ex.requestURI.rawQuery.orEmpty().split('&').filter { it.contains('=') }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
}

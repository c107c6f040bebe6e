/*
 * Stand-in for the game-side framework's server calls of the game (login verification, and price
 * tiers, product lists, goods, order ids, anti-addiction as their issue brings them): routes on the
 * stand-in server, answering from the request and the server's state in memory.
 */
package standin

import com.google.gson.JsonObject

object GameRoutes {

    fun register() {
        // A channel login (uid and token) becomes the game's login: the combo id stays the account's.
        StandInServer.route("/combo/login/verify") { exchange ->
            val request = StandInServer.bodyJson(exchange)
            val account = Accounts.byToken(request.get("token")?.asString)
            if (account == null || account.uid.toString() != request.get("uid")?.asString) {
                StandInServer.reply(exchange, -101, "login verify failed: token invalid")
            } else {
                val comboId = account.extra.getOrPut("combo_id") { "${account.uid + 900000000L}" }
                StandInServer.reply(exchange, 0, "OK", JsonObject().apply {
                    addProperty("combo_id", comboId)
                    addProperty("open_id", account.uid.toString())
                    addProperty("combo_token", Accounts.issueToken(account))
                    addProperty("account_type", 1)
                    addProperty("data", JsonObject().apply { addProperty("guest", request.get("guest")?.asBoolean ?: false) }.toString())
                })
            }
        }
    }
}

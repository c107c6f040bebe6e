/*
 * Stand-in for the game-side framework's server calls of the game (login verification, price
 * tiers, product lists, goods, order ids and anti-addiction): routes on the stand-in server,
 * answering from the request and the server's state in memory.
 */
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object GameRoutes {

    /** A product the game sells: its id, type, price tier and price in cents per currency. */
    class Product(val id: String, val type: String, val tier: String, val prices: Map<String, Int>)

    /** The game's catalog on the stand-in server; tests may add their own. */
    val products = ConcurrentHashMap<String, Product>().apply {
        put("gem_60", Product("gem_60", "gem", "Tier_1", mapOf("CNY" to 600, "USD" to 99)))
        put("gem_300", Product("gem_300", "gem", "Tier_5", mapOf("CNY" to 3000, "USD" to 499)))
        put("pass_month", Product("pass_month", "subscription", "Tier_5", mapOf("CNY" to 3000, "USD" to 499)))
    }

    /** Orders by id, each with its account, product and amount; "paid" stays false. */
    val orders = ConcurrentHashMap<String, JsonObject>()


    private fun productJson(product: Product, currency: String) = JsonObject().apply {
        addProperty("product_id", product.id)
        addProperty("type", product.type)
        addProperty("price_tier", product.tier)
        addProperty("currency", currency)
        addProperty("price", product.prices[currency])
    }

    private fun list(name: String, items: List<JsonObject>) =
        JsonObject().apply { add(name, JsonArray().apply { items.forEach { add(it) } }) }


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

        // An order for the logged-in account (its combo token); it starts unpaid.
        StandInServer.route("/combo/order/create") { exchange ->
            val request = StandInServer.bodyJson(exchange)
            val account = Accounts.byToken(request.str("combo_token"))
            val amount = request.get("amount")?.asInt ?: 0
            when {
                account == null -> StandInServer.reply(exchange, -101, "create order failed: not logged in")
                amount <= 0 -> StandInServer.reply(exchange, -1, "create order failed: amount must be positive")
                else -> {
                    val orderId = UUID.randomUUID().toString().replace("-", "")
                    request.addProperty("uid", account.uid)
                    request.addProperty("paid", false)
                    orders[orderId] = request
                    val sign = MessageDigest.getInstance("SHA-256").digest("$orderId|${account.uid}|$amount".toByteArray())
                        .joinToString("") { "%02x".format(it) }
                    StandInServer.reply(exchange, 0, "OK", JsonObject().apply {
                        addProperty("order_id", orderId)
                        addProperty("sign", sign)
                    })
                }
            }
        }

        // The price tiers of the catalog, each with its price in every currency.
        StandInServer.route("/combo/price/tier") { exchange ->
            val tiers = products.values.groupBy { it.tier }.toSortedMap().map { (tier, items) ->
                JsonObject().apply {
                    addProperty("price_tier", tier)
                    add("prices", JsonObject().apply { items.first().prices.forEach { (c, p) -> addProperty(c, p) } })
                }
            }
            StandInServer.reply(exchange, 0, "OK", list("tiers", tiers))
        }

        // The products priced in the currency asked for.
        StandInServer.route("/combo/product/list") { exchange ->
            val currency = StandInServer.bodyJson(exchange).str("currency")
            if (currency.isEmpty()) {
                StandInServer.reply(exchange, -1, "currency is required")
            } else {
                val items = products.values.filter { currency in it.prices }.sortedBy { it.id }.map { productJson(it, currency) }
                StandInServer.reply(exchange, 0, "OK", list("products", items))
            }
        }

        // The goods platform: needs the game's auth key; filters by id and type lists (comma separated).
        StandInServer.route("/combo/goods/list") { exchange ->
            val request = StandInServer.bodyJson(exchange)
            val currency = request.str("currency")
            val ids = request.str("goods_id_list").split(',').filter { it.isNotBlank() }
            val types = request.str("goods_type_list").split(',').filter { it.isNotBlank() }
            if (request.str("auth_key").isEmpty()) {
                StandInServer.reply(exchange, -1, "auth key is required")
            } else {
                val items = products.values
                    .filter { currency in it.prices && (ids.isEmpty() || it.id in ids) && (types.isEmpty() || it.type in types) }
                    .sortedBy { it.id }.map { productJson(it, currency) }
                StandInServer.reply(exchange, 0, "OK", list("goods", items))
            }
        }

        // Anti-addiction: an account marked minor (extra "minor" = "true") must stop playing.
        StandInServer.route("/combo/anti_addiction/check") { exchange ->
            val account = Accounts.byToken(StandInServer.bodyJson(exchange).str("combo_token"))
            if (account == null) {
                StandInServer.reply(exchange, -101, "not logged in")
            } else {
                val minor = account.extra["minor"] == "true"
                StandInServer.reply(exchange, 0, "OK", JsonObject().apply {
                    addProperty("stop", minor)
                    addProperty("message", if (minor) "Play time for minors is over today." else "")
                    addProperty("interval_ms", 5 * 60 * 1000L)
                })
            }
        }
    }
}

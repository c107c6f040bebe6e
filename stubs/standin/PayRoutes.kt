/*
 * Stand-in for the pay server: create order, pay ways, pay-order check; an order stays unpaid unless a test's own call marks it paid: routes on the stand-in server, answering from the request and the server's
 * state in memory.
 */
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import standin.StandInServer.bodyJson
import standin.StandInServer.reply
import standin.StandInServer.route
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

object PayRoutes {

    class Order(val orderNo: String, val uid: Long, val payPlat: String, val amount: Int, val goodsTitle: String) {
        @Volatile
        var paid = false
    }

    private val nextOrder = AtomicLong(1000)
    private val orders = ConcurrentHashMap<String, Order>()

    /** The pay ways the server offers ("alipay", "alipay:pcredit" for Alipay with Huabei, "weixin"). */
    @Volatile
    var payWays: List<String> = listOf("alipay", "weixin")

    fun order(orderNo: String): Order? = orders[orderNo]

    /** A test's own call: the order is paid from now on. */
    fun markPaid(orderNo: String) {
        orders.getValue(orderNo).paid = true
    }

    fun register() {
        route("/avaliablePayWays") { ex ->
            if (player(ex, bodyJson(ex)) == null) return@route
            val plats = JsonArray()
            payWays.forEach { way ->
                plats.add(JsonObject().apply {
                    addProperty("name", way.substringBefore(':'))
                    add("pay_type", JsonArray().apply {
                        if (way.contains(':')) add(JsonObject().apply { addProperty("name", way.substringAfter(':')) })
                    })
                })
            }
            reply(ex, 0, "OK", JsonObject().apply { add("pay_plats", plats) })
        }
        route("/account/order/create") { ex ->
            val body = bodyJson(ex)
            val account = player(ex, body) ?: return@route
            val order = body.getAsJsonObject("order") ?: JsonObject()
            val plat = order.str("pay_plat")
            val created = Order("SO${nextOrder.incrementAndGet()}", account.uid, plat, order.get("amount")?.asInt ?: 0, order.str("goods_title"))
            orders[created.orderNo] = created
            reply(ex, 0, "OK", JsonObject().apply {
                addProperty("order_no", created.orderNo)
                addProperty("amount", created.amount.toString())
                addProperty(
                    "encode_order",
                    if (plat == "weixin") "${StandInServer.url}/pay/weixin/${created.orderNo}"
                    else "out_trade_no=${created.orderNo}&total_amount=${created.amount}&subject=${created.goodsTitle}"
                )
            })
        }
        route("/account/order/check") { ex ->
            val body = bodyJson(ex)
            val account = player(ex, body) ?: return@route
            val order = orders[body.str("order_no")]
            if (order == null || order.uid != account.uid) return@route reply(ex, -3107, "The order does not exist.")
            reply(ex, 0, "OK", JsonObject().apply {
                // 900 paid; 1 waiting for the payment.
                addProperty("status", if (order.paid) 900 else 1)
                addProperty("amount", order.amount.toString())
                addProperty("goods_title", order.goodsTitle)
                addProperty("goods_num", 1)
            })
        }
        // The WeChat pay page: it sends the player on to the WeChat app.
        route("/pay/weixin/*") { ex ->
            val link = "weixin://wap/pay?order_no=${ex.requestURI.path.substringAfterLast('/')}"
            val html = "<html><body><a href=\"$link\">WeChat</a><script>location.href='$link'</script></body></html>"
            StandInServer.send(ex, 200, html.toByteArray(), "text/html; charset=utf-8")
        }
    }

    /** The account whose token the request's "who" carries, or null after answering -210. */
    private fun player(ex: HttpExchange, body: JsonObject): Accounts.Account? {
        val who = body.getAsJsonObject("who") ?: JsonObject()
        val account = Accounts.byToken(who.str("token"))
        if (account == null || account.uid.toString() != who.str("account")) {
            reply(ex, -210, "The login has expired. Please log in again.")
            return null
        }
        return account
    }
}

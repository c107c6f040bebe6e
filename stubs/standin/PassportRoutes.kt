/*
 * Stand-in for the passport sign-in server that the passport SDK stand-in calls: logins by password,
 * phone captcha, kept token or one-time ticket; captchas; logout; token exchange; real names and
 * action tickets; QR logins. It answers from the request and the shared account store (Accounts).
 * A QR code is made by another device through /passport/qr/create, which later reads the login from
 * /passport/qr/query. It stands in for the phone carrier's one-key gateway too: carrierNumber is the
 * number the carrier knows for this device (none unless a test's own call sets it); the gateway
 * answers it masked with a one-time carrier token, which logs that number's account in.
 */
package standin

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object PassportRoutes {

    private const val TOKEN_INVALID = -100
    private const val STOKEN = 1

    private class QrCode {
        @Volatile var status = "Created"
        @Volatile var account: Accounts.Account? = null
        @Volatile var token = ""
    }

    private val tokenTypes = ConcurrentHashMap<String, Int>()
    private val qrCodes = ConcurrentHashMap<String, QrCode>()
    private val carrierTokens = ConcurrentHashMap<String, String>()

    /** The phone number of this device's SIM as its carrier gives it; null: the device has none. */
    @Volatile var carrierNumber: String? = null


    /** The account as the passport SDK reads it; the mobile is masked. */
    private fun accountJson(account: Accounts.Account, token: String) = JsonObject().apply {
        addProperty("aid", account.uid.toString())
        addProperty("mid", account.extra.getOrPut("mid") { UUID.randomUUID().toString() })
        addProperty("accountName", account.name)
        addProperty("email", account.email)
        addProperty("mobile", account.maskedPhone)
        addProperty("isEmailVerify", account.extra["is_email_verify"] == "1")
        addProperty("realName", account.extra["real_name"])
        addProperty("identity", account.extra["identity"])
        addProperty("nickName", account.extra["nick_name"])
        addProperty("needRealPerson", account.extra["need_real_person"] == "true")
        addProperty("tokenStr", token)
    }

    private fun login(exchange: HttpExchange, account: Accounts.Account) =
        StandInServer.reply(exchange, 0, "OK", accountJson(account, Accounts.issueToken(account)))

    /** Runs block with the account of the request's token, or answers TOKEN_INVALID. */
    private fun withAccount(exchange: HttpExchange, request: JsonObject, block: (Accounts.Account) -> Unit) {
        val account = Accounts.byToken(request.str("token"))
        if (account == null) StandInServer.reply(exchange, TOKEN_INVALID, "token invalid") else block(account)
    }

    private fun route(path: String, handler: (HttpExchange, JsonObject) -> Unit) =
        StandInServer.route(path) { handler(it, StandInServer.bodyJson(it)) }

    fun register() {
        route("/passport/login/password") { exchange, request ->
            val account = Accounts.find(request.str("account"))
            if (account == null || account.password.isEmpty() || account.password != request.str("password")) {
                StandInServer.reply(exchange, -101, "wrong account or password")
            } else login(exchange, account)
        }
        route("/passport/captcha/send") { exchange, request ->
            val phone = request.str("phone")
            if (!phone.matches(Regex("\\d{5,15}"))) StandInServer.reply(exchange, -102, "invalid phone number")
            else {
                // A code not yet used stays good: it is not sent again, and is_new says so.
                val isNew = Accounts.lastCaptcha(phone) == null
                if (isNew) Accounts.sendCaptcha(phone)
                StandInServer.reply(exchange, 0, "OK", JsonObject().apply {
                    addProperty("is_new", isNew)
                    addProperty("seconds", 60)
                })
            }
        }
        route("/passport/login/captcha") { exchange, request ->
            val phone = request.str("phone")
            if (phone.isEmpty() || !Accounts.useCaptcha(phone, request.str("captcha"))) StandInServer.reply(exchange, -103, "wrong captcha")
            else login(exchange, Accounts.find(phone) ?: Accounts.register(phone = phone))
        }
        route("/passport/login/token") { exchange, request ->
            withAccount(exchange, request) { account ->
                if (request.str("aid") != account.uid.toString()) StandInServer.reply(exchange, TOKEN_INVALID, "token invalid")
                else StandInServer.reply(exchange, 0, "OK", accountJson(account, request.str("token")))
            }
        }
        route("/passport/login/ticket") { exchange, request ->
            val account = Accounts.useTicket(request.str("ticket"))
            if (account == null) StandInServer.reply(exchange, -104, "invalid ticket") else login(exchange, account)
        }
        route("/passport/onekey/phone") { exchange, _ ->
            val phone = carrierNumber ?: return@route StandInServer.reply(exchange, -20064, "no carrier number on this device")
            val token = UUID.randomUUID().toString()
            carrierTokens[token] = phone
            StandInServer.reply(exchange, 0, "OK", JsonObject().apply {
                addProperty("number", phone.take(3) + "****" + phone.takeLast(4))
                addProperty("telecom", "CMCC")
                addProperty("protocol_name", "China Mobile")
                addProperty("protocol_url", "${StandInServer.url}/webview/carrier-terms")
                addProperty("token", token)
            })
        }
        route("/passport/login/onekey") { exchange, request ->
            val phone = carrierTokens.remove(request.str("token"))
            if (phone == null) StandInServer.reply(exchange, -108, "carrier token expired")
            else login(exchange, Accounts.find(phone) ?: Accounts.register(phone = phone))
        }
        route("/passport/logout") { exchange, request ->
            withAccount(exchange, request) {
                Accounts.revokeToken(request.str("token"))
                StandInServer.reply(exchange, 0, "OK")
            }
        }
        route("/passport/token/exchange") { exchange, request ->
            withAccount(exchange, request) { account ->
                val srcType = tokenTypes[request.str("token")] ?: STOKEN
                val mid = request.str("mid")
                if (srcType != request.get("src_type")?.asInt || (mid.isNotEmpty() && mid != account.extra["mid"])) {
                    StandInServer.reply(exchange, TOKEN_INVALID, "token invalid")
                } else {
                    val token = Accounts.issueToken(account)
                    tokenTypes[token] = request.get("dst_type").asInt
                    StandInServer.reply(exchange, 0, "OK", accountJson(account, token))
                }
            }
        }
        route("/passport/realname/bind") { exchange, request ->
            withAccount(exchange, request) { account ->
                val name = request.str("name")
                val identity = request.str("identity")
                when {
                    name.length < 2 || identity.length !in setOf(15, 18) -> StandInServer.reply(exchange, -105, "invalid name or identity")
                    account.extra["real_name"] != null && Accounts.useTicket(request.str("action_ticket")) != account ->
                        StandInServer.reply(exchange, -106, "real name already bound")
                    else -> {
                        account.extra["real_name"] = name
                        account.extra["identity"] = identity
                        StandInServer.reply(exchange, 0, "OK", accountJson(account, request.str("token")))
                    }
                }
            }
        }
        route("/passport/action_ticket") { exchange, request ->
            withAccount(exchange, request) { account ->
                StandInServer.reply(exchange, 0, "OK", JsonObject().apply { addProperty("ticket", Accounts.issueTicket(account)) })
            }
        }
        route("/passport/qr/create") { exchange, _ ->
            val ticket = UUID.randomUUID().toString()
            qrCodes[ticket] = QrCode()
            StandInServer.reply(exchange, 0, "OK", JsonObject().apply {
                addProperty("ticket", ticket)
                addProperty("url", "${StandInServer.url}/passport/qr?ticket=$ticket")
            })
        }
        route("/passport/qr/scan") { exchange, request ->
            withAccount(exchange, request) { account ->
                val qr = qrCodes[request.str("ticket")]
                if (qr == null || qr.status !in setOf("Created", "Scanned")) StandInServer.reply(exchange, -107, "QR code expired")
                else {
                    qr.status = "Scanned"
                    qr.account = account
                    StandInServer.reply(exchange, 0, "OK", JsonObject().apply { addProperty("status", qr.status) })
                }
            }
        }
        route("/passport/qr/confirm") { exchange, request ->
            withAccount(exchange, request) { account ->
                val qr = qrCodes[request.str("ticket")]
                if (qr == null || qr.status != "Scanned" || qr.account != account) StandInServer.reply(exchange, -107, "QR code expired")
                else {
                    qr.token = Accounts.issueToken(account)
                    qr.status = "Confirmed"
                    StandInServer.reply(exchange, 0, "OK")
                }
            }
        }
        route("/passport/qr/cancel") { exchange, request ->
            qrCodes[request.str("ticket")]?.takeIf { it.status != "Confirmed" }?.status = "Canceled"
            StandInServer.reply(exchange, 0, "OK")
        }
        route("/passport/qr/query") { exchange, request ->
            val qr = qrCodes[request.str("ticket")]
            if (qr == null) StandInServer.reply(exchange, -107, "QR code expired")
            else StandInServer.reply(exchange, 0, "OK", JsonObject().apply {
                addProperty("status", qr.status)
                qr.account?.takeIf { qr.status == "Confirmed" }?.let { add("account", accountJson(it, qr.token)) }
            })
        }
    }
}

/*
 * Stand-in for the account API's real-name and real-person (face) routes, and modify real name: routes on the stand-in server, answering from the request and the server's
 * state in memory. An action ticket (from /account/api/ticket) stays good for the steps of its
 * action: the captcha sent to the account's phone or email, its check, then the change. The name and
 * id number arrive RSA-encrypted with no private key here, so they are kept as sent and answered
 * masked. What a login answers next (realname_operation) is kept in the account's extra map.
 */
package standin

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import standin.StandInServer.bodyJson
import standin.StandInServer.reply
import standin.StandInServer.route
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object RealNameRoutes {

    /** The step that a login answers next (BindRealname, ModifyRealname, BindRealperson, ...). */
    const val REALNAME_OPERATION = "realname_operation"

    private const val MASK = "******"

    /** Action tickets whose captcha was checked: they may modify the real name. */
    private val verifiedTickets: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** Face scan tokens handed out, by ticket. */
    private val scanTokens = ConcurrentHashMap<String, String>()

    fun register() {
        route("/account/api/realname") { ex ->
            val body = bodyJson(ex)
            val account = ticketAccount(body.str("ticket")) ?: return@route reply(ex, -276, "The ticket has expired.")
            if (body.str("realname").isEmpty() || body.str("identity").isEmpty()) return@route reply(ex, -106, "The name or the id number is empty.")
            reply(ex, 0, "OK", storeRealName(account, body.str("realname"), body.str("identity")))
        }
        route("/shield/api/mobileCaptcha") { ex -> sendCaptcha(ex) { it.phone } }
        route("/shield/api/emailCaptchaByActionTicket") { ex -> sendCaptcha(ex) { it.email } }
        route("/account/api/email-captcha-by-ticket") { ex -> sendCaptcha(ex) { it.email } }
        route("/account/api/verify-mobile-captcha") { ex -> verifyCaptcha(ex) { it.phone } }
        route("/account/api/verify-email-captcha") { ex -> verifyCaptcha(ex) { it.email } }
        route("/account/api/modify-realname") { ex ->
            val body = bodyJson(ex)
            val ticket = body.str("action_ticket")
            val account = ticketAccount(ticket) ?: return@route reply(ex, -276, "The ticket has expired.")
            val safetyCheck = account.phone.isNotEmpty() || account.email.isNotEmpty() && account.extra["is_email_verify"] == "1"
            if (safetyCheck && ticket !in verifiedTickets) return@route reply(ex, -3204, "Verify your phone or email first.")
            if (body.str("realname").isEmpty() || body.str("identity_card").isEmpty()) return@route reply(ex, -106, "The name or the id number is empty.")
            Accounts.endAction(ticket)
            verifiedTickets.remove(ticket)
            reply(ex, 0, "OK", storeRealName(account, body.str("realname"), body.str("identity_card")))
        }
        route("/account/realperson/bind") { ex -> scanToken(ex) }
        route("/account/realperson/verify") { ex -> scanToken(ex) }
        route("/account/realperson/confirm") { ex ->
            val ticket = bodyJson(ex).str("ticket")
            val account = ticketAccount(ticket)
            if (account == null || scanTokens.remove(ticket) == null) return@route reply(ex, -276, "The ticket has expired.")
            Accounts.endAction(ticket)
            account.extra[REALNAME_OPERATION] = "None"
            reply(ex, 0, "OK", JsonObject())
        }
    }

    /** The ticket's account: taken from Accounts the first time, then kept for the rest of its action. */
    private fun ticketAccount(ticket: String): Account? = Accounts.actionTicketAccount(ticket)

    private fun storeRealName(account: Account, realName: String, identity: String): JsonObject {
        account.extra["realname_crypto"] = realName
        account.extra["identity_crypto"] = identity
        account.extra["realname"] = MASK
        account.extra["identity_card"] = MASK
        account.extra[REALNAME_OPERATION] = "None"
        return JsonObject().apply {
            addProperty("realname_operation", "None")
            addProperty("realname", MASK)
            addProperty("identity_card", MASK)
        }
    }

    private fun sendCaptcha(ex: HttpExchange, target: (Account) -> String) {
        val account = ticketAccount(bodyJson(ex).str("action_ticket")) ?: return reply(ex, -276, "The ticket has expired.")
        if (target(account).isEmpty()) return reply(ex, -102, "There is nowhere to send the code.")
        Accounts.sendCaptcha(target(account))
        reply(ex, 0, "OK", JsonObject())
    }

    /** A captcha sent to the ticket account's phone or email; the ticket then may modify the real name. */
    private fun verifyCaptcha(ex: HttpExchange, target: (Account) -> String) {
        val body = bodyJson(ex)
        val ticket = body.str("action_ticket")
        val account = ticketAccount(ticket) ?: return reply(ex, -276, "The ticket has expired.")
        if (!Accounts.useCaptcha(target(account), body.str("captcha"))) return reply(ex, -3203, "The verification code is wrong.")
        verifiedTickets.add(ticket)
        reply(ex, 0, "OK", JsonObject().apply { addProperty("ticket", Accounts.issueTicket(account)) })
    }

    private fun scanToken(ex: HttpExchange) {
        val ticket = bodyJson(ex).str("ticket")
        if (ticketAccount(ticket) == null) return reply(ex, -276, "The ticket has expired.")
        val token = UUID.randomUUID().toString().also { scanTokens[ticket] = it }
        reply(ex, 0, "OK", JsonObject().apply { addProperty("token", token) })
    }
}

private typealias Account = Accounts.Account

/*
 * Stand-in for the account SDK's account API (AccountService): routes on the stand-in server, answering from the request and the server's
 * state in memory: action tickets, the email captcha of a register, and the human check (the
 * risk check that hands out a request header, and the challenge check). The server decides the
 * human check: it passes unless a test's own call has put the account, phone or email in
 * riskBlocked.
 */
package standin

import com.google.gson.JsonObject
import standin.StandInServer.bodyJson
import standin.StandInServer.reply
import standin.StandInServer.route
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object AccountRoutes {

    /** Accounts, phones or emails whose human check fails (a test's own call). */
    val riskBlocked: MutableSet<String> = ConcurrentHashMap.newKeySet()

    private val challenges = ConcurrentHashMap<String, String>()

    fun register() {
        route("/account/api/ticket") { ex ->
            val body = bodyJson(ex)
            val account = Accounts.byToken(body.str("game_token"))
            if (account == null || account.uid.toString() != body.str("account_id")) reply(ex, -210, "The login has expired. Please log in again.")
            else reply(ex, 0, "OK", JsonObject().apply { addProperty("ticket", Accounts.issueTicket(account)) })
        }
        route("/account/api/email-captcha") { ex ->
            val email = bodyJson(ex).str("email")
            if (!email.contains("@")) return@route reply(ex, -102, "The email address is wrong.")
            Accounts.sendCaptcha(email)
            reply(ex, 0, "OK", JsonObject())
        }
        route("/account/risky/check") { ex ->
            val body = bodyJson(ex)
            val who = listOf("account", "mobile", "email").map { body.str(it) }.filter { it.isNotEmpty() }
            if (who.any { it in riskBlocked }) return@route reply(ex, -3201, "The human check did not pass.")
            reply(ex, 0, "OK", JsonObject().apply { addProperty("header", UUID.randomUUID().toString()) })
        }
        route("/account/mmt/create") { ex ->
            val key = UUID.randomUUID().toString()
            val challenge = UUID.randomUUID().toString().replace("-", "")
            challenges[key] = challenge
            reply(ex, 0, "OK", JsonObject().apply {
                addProperty("mmt_key", key)
                addProperty("mmt_type", 1)
                add("mmt_data", JsonObject().apply {
                    addProperty("challenge", challenge)
                    addProperty("gt", "stand-in")
                    addProperty("success", 1)
                })
            })
        }
        route("/account/mmt/verify") { ex ->
            val body = bodyJson(ex)
            val challenge = challenges.remove(body.str("mmt_key"))
            if (challenge == null || challenge != body.str("challenge")) reply(ex, -3202, "The check has expired.")
            else reply(ex, 0, "OK", JsonObject().apply {
                addProperty("validate", challenge.reversed())
                addProperty("seccode", "${challenge.reversed()}|seccode")
            })
        }
    }
}

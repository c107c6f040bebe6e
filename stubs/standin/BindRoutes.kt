/*
 * Stand-in for the account API's register and bind routes (register, bind mobile, bind email, verify email, TapTap bind): routes on the stand-in server, answering from the request and the server's
 * state in memory. Email register: the email's check, then the register (with the captcha sent to
 * the email, when one is given). Bind mobile: an action ticket from /account/api/ticket names the
 * account; the captcha goes to the new phone and the bind takes it. A guest binds to the account
 * that a phone logged in; a TapTap player (kid) binds to a ticket's account. The email captcha and
 * its check for an action ticket are the real-name routes'.
 */
package standin

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import standin.StandInServer.bodyJson
import standin.StandInServer.reply
import standin.StandInServer.route
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap

object BindRoutes {

    /** Set in a guest's extra map: the account that the guest was bound to. */
    const val BOUND_TO = "bound_to"

    /** Bind-mobile tickets taken from Accounts by the captcha step, by ticket: the account and the phone. */
    private val mobileTickets = ConcurrentHashMap<String, Pair<Long, String>>()

    fun register() {
        route("/account/api/check-account") { ex ->
            val login = bodyJson(ex).str("account")
            if (login.isEmpty()) return@route reply(ex, -102, "The account is empty.")
            reply(ex, 0, "OK", JsonObject().apply {
                addProperty("exist", Accounts.find(login) != null)
                addProperty("mmt_required", false)
            })
        }
        route("/account/api/email-register") { ex ->
            val body = bodyJson(ex)
            val email = body.str("email")
            if (!email.contains("@") || body.str("password").isEmpty()) return@route reply(ex, -102, "The email or the password is empty.")
            if (Accounts.find(email) != null) return@route reply(ex, -3101, "This email is already registered.")
            if (body.has("captcha") && !Accounts.useCaptcha(email, body.str("captcha"))) return@route reply(ex, -103, "The verification code is wrong.")
            LoginRoutes.replyLogin(ex, Accounts.register(name = email, password = body.str("password"), email = email))
        }
        route("/account/api/bind-mobile-captcha") { ex ->
            val body = bodyJson(ex)
            val mobile = body.str("mobile")
            val account = Accounts.useTicket(body.str("action_ticket")) ?: return@route reply(ex, -276, "The ticket has expired.")
            if (mobile.isEmpty()) return@route reply(ex, -102, "The phone number is empty.")
            if (Accounts.find(mobile) != null) return@route reply(ex, -3102, "This phone is already bound to an account.")
            mobileTickets[body.str("action_ticket")] = account.uid to mobile
            Accounts.sendCaptcha(mobile)
            reply(ex, 0, "OK", JsonObject())
        }
        route("/account/api/bind-mobile") { ex ->
            val body = bodyJson(ex)
            val (uid, mobile) = mobileTickets[body.str("action_ticket")] ?: return@route reply(ex, -276, "The ticket has expired.")
            if (mobile != body.str("mobile") || uid.toString() != body.str("uid")) return@route reply(ex, -3104, "The phone or the account does not match the code.")
            if (!Accounts.useCaptcha(mobile, body.str("captcha"))) return@route reply(ex, -103, "The verification code is wrong.")
            mobileTickets.remove(body.str("action_ticket"))
            Accounts.byUid(uid)!!.phone = mobile
            reply(ex, 0, "OK", JsonObject())
        }
        route("/account/api/guest-bind") { ex ->
            val body = bodyJson(ex)
            val guest = Accounts.byUid(body.str("guest_id").toLongOrNull() ?: 0)
            val target = Accounts.byToken(body.str("token"))
            if (guest == null || !guest.name.startsWith("guest:")) return@route reply(ex, -104, "This is not a guest account.")
            if (target == null || target.uid.toString() != body.str("aid")) return@route reply(ex, -210, "The login has expired. Please log in again.")
            if (guest.extra.containsKey(BOUND_TO)) return@route reply(ex, -3105, "This guest is already bound.")
            guest.extra[BOUND_TO] = target.uid.toString()
            reply(ex, 0, "OK", JsonObject())
        }
        route("/account/api/taptap-bind") { ex ->
            val body = bodyJson(ex)
            val account = Accounts.useTicket(body.str("action_ticket")) ?: return@route reply(ex, -276, "The ticket has expired.")
            val token = JsonParser.parseString(String(Base64.getDecoder().decode(body.str("access_token")))).asJsonObject
            val kid = token.str("kid")
            if (body.str("thirdparty") != "tp" || kid.isEmpty()) return@route reply(ex, -3106, "The TapTap login is missing.")
            if (LoginRoutes.taptapAccounts.putIfAbsent(kid, account.uid) != null) return@route reply(ex, -3107, "This TapTap login is already bound.")
            reply(ex, 0, "OK", JsonObject())
        }
    }
}

/*
 * Stand-in for the account API's login routes (password, phone captcha, token auto login, guest, cookie token, login verify; the other ways are AuthRoutes'): routes on the stand-in server, answering from the request and the server's
 * state in memory.
 */
package standin

import com.google.gson.JsonObject
import com.landaRen.support.utils.RSAUtils
import com.sun.net.httpserver.HttpExchange
import java.util.concurrent.ConcurrentHashMap
import standin.StandInServer.bodyJson
import standin.StandInServer.reply
import standin.StandInServer.route

object LoginRoutes {

    /** The public key that the SDK encrypts login passwords with (RSA/ECB/NoPadding, so deterministic). */
    private const val LOGIN_KEY =
        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n"

    /** Set in an account's extra map, by a test's own call, when its next login must verify the device. */
    const val DEVICE_GRANT_REQUIRED = "device_grant_required"

    /** Set in an account's extra map, by a test's own call, when its logins must bind a safe phone while it has none. */
    const val SAFE_MOBILE_REQUIRED = "safe_mobile_required"

    /** The account each TapTap player (kid) is bound to; the TapTap routes read and add to it. */
    val taptapAccounts = ConcurrentHashMap<String, Long>()

    fun register() {
        route("/account/api/login") { ex ->
            val body = bodyJson(ex)
            val account = Accounts.find(body.str("account"))
            val password = body.str("password")
            val matches = account != null && account.password.isNotEmpty() && (password == account.password ||
                body.get("is_crypto")?.asBoolean == true && password == RSAUtils.encryptByPublicKey(account.password, LOGIN_KEY))
            if (account == null || !matches) reply(ex, -101, "The account or the password is wrong.")
            else replyLogin(ex, account)
        }
        route("/account/api/login-captcha") { ex ->
            val mobile = bodyJson(ex).str("mobile")
            if (mobile.isEmpty()) return@route reply(ex, -102, "The phone number is empty.")
            Accounts.sendCaptcha(mobile)
            reply(ex, 0, "OK", JsonObject().apply {
                addProperty("action", if (Accounts.find(mobile) == null) "Regist" else "Login")
                addProperty("sent_new", true)
                addProperty("countdown", 60)
            })
        }
        route("/account/api/phone-login") { ex ->
            val body = bodyJson(ex)
            val mobile = body.str("mobile")
            if (mobile.isEmpty() || !Accounts.useCaptcha(mobile, body.str("captcha"))) {
                return@route reply(ex, -103, "The verification code is wrong.")
            }
            replyLogin(ex, Accounts.find(mobile) ?: Accounts.register(phone = mobile))
        }
        route("/account/api/token-login") { ex ->
            val body = bodyJson(ex)
            val account = Accounts.byToken(body.str("token"))
            if (account == null || account.uid.toString() != body.str("uid")) reply(ex, -210, "The login has expired. Please log in again.")
            else replyLogin(ex, account, body.str("token"))
        }
        route("/account/api/guest-login") { ex ->
            val device = bodyJson(ex).str("device")
            if (device.isEmpty()) return@route reply(ex, -104, "The device is unknown.")
            val guest = Accounts.find("guest:$device") ?: Accounts.register(name = "guest:$device")
            reply(ex, 0, "OK", JsonObject().apply {
                addProperty("guest_id", guest.uid.toString())
                addProperty("token", Accounts.issueToken(guest))
            })
        }
        route("/account/api/cookie-token") { ex ->
            val body = bodyJson(ex)
            val account = Accounts.byToken(body.str("token"))
            if (account == null || account.uid.toString() != body.str("uid")) return@route reply(ex, -210, "The login has expired. Please log in again.")
            val cookie = account.extra.getOrPut("cookie_token") { Accounts.issueTicket(account) }
            reply(ex, 0, "OK", JsonObject().apply {
                addProperty("uid", account.uid.toString())
                addProperty("cookie_token", cookie)
            })
        }
        // Login verify: a device grant. Each pre-grant sends a new captcha to the account's phone for
        // the ticket that the login answered, and hands that ticket on; the grant takes the captcha
        // and answers a fresh token. The ticket stays good for each code and retry until the right
        // captcha is given.
        route("/device/api/preGrantByTicket") { ex ->
            val ticket = bodyJson(ex).str("action_ticket")
            val account = Accounts.actionTicketAccount(ticket)
                ?: return@route reply(ex, -105, "The verification has expired. Please log in again.")
            Accounts.sendCaptcha(account.phone)
            reply(ex, 0, "OK", JsonObject().apply { addProperty("ticket", ticket) })
        }
        route("/device/api/grant") { ex ->
            val body = bodyJson(ex)
            val account = Accounts.actionTicketAccount(body.str("ticket"))
                ?: return@route reply(ex, -105, "The verification has expired. Please log in again.")
            if (!Accounts.useCaptcha(account.phone, body.str("code"))) return@route reply(ex, -103, "The verification code is wrong.")
            Accounts.endAction(body.str("ticket"))
            account.extra.remove(DEVICE_GRANT_REQUIRED)
            reply(ex, 0, "OK", JsonObject().apply {
                addProperty("login_ticket", Accounts.issueTicket(account))
                addProperty("game_token", Accounts.issueToken(account))
            })
        }
    }

    /** Answers a login: the account with a token (a new one unless given), its phone masked, and what must happen next: a device grant names the phone it verifies, a deactivated account gets a reactivation ticket. */
    fun replyLogin(ex: HttpExchange, account: Accounts.Account, token: String = Accounts.issueToken(account)) {
        val grant = account.extra[DEVICE_GRANT_REQUIRED] == "true"
        val reactivate = account.extra[AuthRoutes.REACTIVATE_REQUIRED] == "true"
        reply(ex, 0, "OK", JsonObject().apply {
            add("account", JsonObject().apply {
                addProperty("uid", account.uid.toString())
                addProperty("name", account.name)
                addProperty("email", account.email)
                addProperty("mobile", account.maskedPhone)
                addProperty("is_email_verify", account.extra["is_email_verify"] ?: "0")
                addProperty("realname", account.extra["realname"].orEmpty())
                addProperty("identity_card", account.extra["identity_card"].orEmpty())
                addProperty("token", if (grant || reactivate) "" else token)
                addProperty("safe_mobile", account.maskedPhone)
                addProperty("nick_name", account.extra["nick_name"].orEmpty())
                if (grant) addProperty("device_grant_ticket", Accounts.issueTicket(account))
                if (grant) addProperty("verify_mobile", account.maskedPhone)
                if (reactivate) addProperty("reactivate_ticket", Accounts.issueTicket(account))
            })
            addProperty("realname_operation", account.extra[RealNameRoutes.REALNAME_OPERATION] ?: "None")
            addProperty("reactivate_required", reactivate)
            addProperty("safe_mobile_required", account.phone.isEmpty() && account.extra[SAFE_MOBILE_REQUIRED] == "true")
            addProperty("device_grant_required", grant)
        })
    }
}

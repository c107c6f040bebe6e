/*
 * Stand-in for the account API's other login ways (auth ticket, reactivation, TapTap login): routes
 * on the stand-in server, answering from the request and the server's state in memory. The forum
 * app that grants an auth ticket is not rebuilt: the example or a test issues the ticket through
 * Accounts in its place. The QR routes are PassportRoutes'.
 */
package standin

import standin.StandInServer.bodyJson
import standin.StandInServer.reply
import standin.StandInServer.route

object AuthRoutes {

    /** Set in an account's extra map, by a test's own call, when the account is deactivated (as LoginRoutes reads it). */
    const val REACTIVATE_REQUIRED = "reactivate_required"

    fun register() {
        // The game's login with the forum's ticket; a deactivated account gets a reactivation ticket and no token (replyLogin).
        route("/account/api/auth-ticket-login") { ex ->
            val account = Accounts.useTicket(bodyJson(ex).str("ticket"))
                ?: return@route reply(ex, -106, "The authorization has expired. Please try again.")
            LoginRoutes.replyLogin(ex, account)
        }
        route("/account/api/reactivate") { ex ->
            val account = Accounts.useTicket(bodyJson(ex).str("ticket"))
                ?: return@route reply(ex, -107, "The reactivation has expired. Please log in again.")
            account.extra.remove(REACTIVATE_REQUIRED)
            LoginRoutes.replyLogin(ex, account)
        }
        // TapTap login: the account that this TapTap player (kid) is bound to; an unbound player is asked to register.
        route("/account/api/taptap-login") { ex ->
            val account = LoginRoutes.taptapAccounts[bodyJson(ex).str("kid")]?.let { Accounts.byUid(it) }
                ?: return@route reply(ex, -3103, "This TapTap player has no account yet.")
            LoginRoutes.replyLogin(ex, account)
        }
    }
}

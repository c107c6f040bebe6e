/*
 * Stand-in for the account's web bind pages that BindManager opens (bind mobile, bind email, bind
 * real name, verify email): routes on the stand-in server, answering from the request and the
 * server's state in memory. Each page, for the account that its uid and token name, is a plain form
 * for its one value that posts back to the page; the post changes the account as the account API's
 * routes would: a phone with the captcha sent to it, an email, a name and id card, the captcha sent
 * to the account's email. No page script tells the SDK; the player closes the page.
 */
package standin

import standin.StandInServer.route
import java.net.URLDecoder

object WebBindRoutes {

    fun register() {
        page("/web/bind/mobile", "Bind mobile",
            "<input name=\"mobile\" placeholder=\"Phone\"> <button name=\"send\" value=\"1\">Send code</button><br><input name=\"captcha\" placeholder=\"Code\">") { account, form ->
            val mobile = form["mobile"].orEmpty()
            when {
                mobile.isEmpty() -> "Enter the phone number."
                Accounts.find(mobile) != null -> "This phone is already bound to an account."
                form.containsKey("send") -> "The code was sent.".also { Accounts.sendCaptcha(mobile) }
                !Accounts.useCaptcha(mobile, form["captcha"].orEmpty()) -> "The verification code is wrong."
                else -> "The phone is bound.".also { account.phone = mobile }
            }
        }
        page("/web/bind/email", "Bind email", "<input name=\"email\" placeholder=\"Email\">") { account, form ->
            val email = form["email"].orEmpty()
            when {
                !email.contains("@") -> "Enter the email."
                Accounts.find(email) != null -> "This email is already bound to an account."
                else -> "The email is bound.".also { account.email = email; account.extra["is_email_verify"] = "0" }
            }
        }
        page("/web/bind/realname", "Real name",
            "<input name=\"realname\" placeholder=\"Name\"><br><input name=\"identity_card\" placeholder=\"ID card\">") { account, form ->
            if (form["realname"].isNullOrEmpty() || form["identity_card"].isNullOrEmpty()) "The name or the id number is empty."
            else "The real name is bound.".also {
                account.extra["realname"] = form["realname"]!!
                account.extra["identity_card"] = form["identity_card"]!!
                account.extra[RealNameRoutes.REALNAME_OPERATION] = "None"
            }
        }
        page("/web/verify/email", "Verify email",
            "<button name=\"send\" value=\"1\">Send code</button><br><input name=\"captcha\" placeholder=\"Code\">") { account, form ->
            when {
                account.email.isEmpty() -> "Bind an email first."
                form.containsKey("send") -> "The code was sent to your email.".also { Accounts.sendCaptcha(account.email) }
                !Accounts.useCaptcha(account.email, form["captcha"].orEmpty()) -> "The verification code is wrong."
                else -> "The email is verified.".also { account.extra["is_email_verify"] = "1" }
            }
        }
    }

    /** A page: a GET shows its form; a POST to it changes the account, and the page says what happened. */
    private fun page(path: String, title: String, inputs: String, post: (Accounts.Account, Map<String, String>) -> String) {
        route(path) { ex ->
            val query = decode(ex.requestURI.rawQuery)
            val account = Accounts.byToken(query["token"])?.takeIf { it.uid.toString() == query["uid"] }
            val body = when {
                account == null -> "<p>The login has expired. Please log in again.</p>"
                else -> "<p>${if (ex.requestMethod == "POST") post(account, decode(StandInServer.body(ex))) else ""}</p>" +
                    "<form method=\"post\">$inputs<br><button>OK</button></form>"
            }
            val html = "<html><head><title>$title</title></head><body><h1>$title</h1>$body</body></html>"
            StandInServer.send(ex, 200, html.toByteArray(), "text/html; charset=utf-8")
        }
    }

    private fun decode(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.contains('=') }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
}

/*
 * Stand-in for the account API's login routes (password, phone captcha, token auto login, guest, cookie token, login verify, and the other ways: auth ticket and grant, QR, reactivation, TapTap): routes on the stand-in server, answering from the request and the server's
 * state in memory.
 */
package standin

object LoginRoutes {

    fun register() {
    }
}

/*
 * Stand-in for the account API's other login ways (auth ticket and grant, QR status, reactivation,
 * TapTap login): routes on the stand-in server, answering from the request and the server's state
 * in memory.
 */
package standin

object AuthRoutes {

    fun register() {
    }
}

/*
 * Stand-in for the account SDK's account API (AccountService): routes on the stand-in server, answering from the request and the server's
 * state in memory.
 */
package standin

object AccountRoutes {

    fun register() {
    }
}

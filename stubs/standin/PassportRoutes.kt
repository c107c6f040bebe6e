/*
 * Stand-in for the passport sign-in SDK's own calls, where they need one: routes on the stand-in server, answering from the request and the server's
 * state in memory.
 */
package standin

object PassportRoutes {

    fun register() {
    }
}

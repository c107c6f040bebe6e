/*
 * Stand-in for the account API's real-name and real-person (face) routes, and modify real name: routes on the stand-in server, answering from the request and the server's
 * state in memory.
 */
package standin

object RealNameRoutes {

    fun register() {
    }
}

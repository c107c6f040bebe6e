/*
 * Stand-in for the account SDK's init config and user-centre page: routes on the stand-in server,
 * answering from the request and the server's state in memory.
 */
package standin

object InitRoutes {

    fun register() {
    }
}

/*
 * Stand-in for the game-side framework's server (init config, orders, price tiers, product lists, goods): routes on the stand-in server, answering from the request and the server's
 * state in memory.
 */
package standin

object FrameworkRoutes {

    fun register() {
    }
}

/*
 * Stand-in for the framework's game calls: price tiers, product lists, goods, order ids, anti-addiction: routes on the stand-in server, answering from the request and the server's
 * state in memory.
 */
package standin

object GameRoutes {

    fun register() {
    }
}

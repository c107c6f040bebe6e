/*
 * Stand-in for the pay server: create order, pay ways, pay-order check; an order stays unpaid unless a test's own call marks it paid: routes on the stand-in server, answering from the request and the server's
 * state in memory.
 */
package standin

object PayRoutes {

    fun register() {
    }
}

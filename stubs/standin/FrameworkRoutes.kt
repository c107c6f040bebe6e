/*
 * Stand-in for the game-side framework's server (init config, orders, price tiers, product lists, goods): routes on the stand-in server, answering from the request and the server's
 * state in memory. The web pages that the game opens in its web views come from here as well:
 * /webview/<page> answers a small page that names itself.
 */
package standin

object FrameworkRoutes {

    fun register() {
        StandInServer.route("/webview/*") { exchange ->
            val page = exchange.requestURI.path.substringAfterLast('/')
            val html = "<html><head><title>$page</title></head><body><h1>$page</h1></body></html>"
            StandInServer.send(exchange, 200, html.toByteArray(), "text/html; charset=utf-8")
        }
    }
}

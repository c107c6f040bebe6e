/*
 * Stand-in for the web pages that the game opens in its web views: /webview/<page> answers a small
 * page that names itself. The framework's server calls are GameRoutes' and InitRoutes'.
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

/*
 * Stand-in for the account API's register and bind routes (register, bind mobile, bind email, verify email, TapTap bind): routes on the stand-in server, answering from the request and the server's
 * state in memory.
 */
package standin

object BindRoutes {

    fun register() {
    }
}

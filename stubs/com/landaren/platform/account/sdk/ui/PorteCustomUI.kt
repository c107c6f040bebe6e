/*
 * Stand-in for the passport sign-in SDK's custom UI: the game registers the view that asks for a
 * real name, and the SDK shows it through that handler when a real name is needed.
 */
package com.landaren.platform.account.sdk.ui

import com.landaren.platform.account.sdk.callback.ICommonCallback

interface IPorteRealNameEventListener {
    fun onConfirm(name: String, identity: String, callback: ICommonCallback)
}

interface IPorteReactivateEventListener {
    fun onCancel()
    fun onReactivate()
}

/** Shows the game's real-name view; the view hands what the user enters to the listener. */
interface IPorteRealNameViewHandler {
    fun show(listener: IPorteRealNameEventListener)
}

object PorteCustomUIHelper {

    var realNameViewHandler: IPorteRealNameViewHandler? = null
        private set

    fun registerRealNameViewHandler(handler: IPorteRealNameViewHandler) {
        realNameViewHandler = handler
    }
}

/*
 * Stand-in for the passport sign-in SDK's real-person (face) check: its types and callback.
 */
package com.landaren.platform.account.sdk.login.realperson

enum class RealPersonType {
    GAME_MINOR
}

interface IPorteRealPersonCallback {
    fun onSuccess(actionType: String?, actionTicket: String?)
    fun onSkip()
    fun onFailed(code: Int, msg: String)
}

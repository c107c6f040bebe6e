package com.landaren.combo.account

import com.torvinor.module.platform.PlatformApiServer
import org.json.JSONObject

/**
 * The framework account module's side of login: whether the game's login has reached the channel,
 * and the framework server's verification of a channel login (uid and token) into the game's
 * login data.
 */
object ComboLoginManager {

    /** Set once the game's login call has reached the channel; until then the SDK has no account. */
    @JvmField
    var loginCalled = false

    interface IComboLoginVerifyCallback {
        fun onSuccess(verifyEntity: PlatformApiServer.LoginVerifyEntity)

        fun onFailed(code: Int, message: String)
    }

    /** Verifies the channel's login data ({"uid", "token", "guest"}) with the framework server. */
    fun loginVerify(data: JSONObject, callback: IComboLoginVerifyCallback) {
        PlatformApiServer.loginVerify(data.toString(), callback::onSuccess, callback::onFailed)
    }
}

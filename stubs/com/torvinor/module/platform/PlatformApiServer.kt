/*
 * Stand-in for the game-side framework's own server calls: the login verification that turns a
 * channel login (uid and token) into the game's login, on the framework's host
 * (/combo/login/verify).
 */
package com.torvinor.module.platform

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback

object PlatformApiServer {

    class LoginVerifyEntity(
        @SerializedName("combo_id") val comboId: String = "",
        @SerializedName("open_id") val openId: String = "",
        @SerializedName("combo_token") val comboToken: String = "",
        @SerializedName("account_type") val accountType: Int = 0,
        val data: String = "",
    ) {
        fun toMap(): Map<String, Any> =
            mapOf("combo_id" to comboId, "open_id" to openId, "combo_token" to comboToken, "account_type" to accountType, "data" to data)
    }

    fun loginVerify(data: String, onSuccess: (LoginVerifyEntity) -> Unit, onFailed: (Int, String) -> Unit) {
        val body: Map<String, Any?> = Gson().fromJson(data, object : TypeToken<Map<String, Any?>>() {}.type)
        ComboNetClient.default().requestWithUrlId("combo/login/verify").withRequestConfig { it.post(body) }
            .enqueue(object : ComboResponseCallback<LoginVerifyEntity>() {
                override fun onSuccess(response: LoginVerifyEntity?) {
                    if (response == null) onFailed(-1, "no login data") else onSuccess(response)
                }

                override fun onFailure(errCode: Int, t: Throwable) {
                    onFailed(errCode, t.message.orEmpty())
                }
            })
    }
}

/*
 * Stand-in for the game-side framework's platform API client: the framework server's login
 * verification, which turns a channel login (uid and token) into the game's login data. It posts to
 * the stand-in server named by the "security.host" setting; answers come back on the main thread.
 */
package com.torvinor.module.platform

import android.os.Handler
import android.os.Looper
import com.google.gson.JsonParser
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException

object PlatformApiServer {

    class LoginVerifyEntity(
        val comboId: String,
        val openId: String,
        val comboToken: String,
        val accountType: Int,
        val data: String,
    ) {
        fun toMap(): Map<String, Any> = mapOf(
            "combo_id" to comboId,
            "open_id" to openId,
            "combo_token" to comboToken,
            "account_type" to accountType,
            "data" to data,
        )
    }

    private val client by lazy { OkHttpClient() }
    private val main = Handler(Looper.getMainLooper())

    fun loginVerify(data: String, onSuccess: (LoginVerifyEntity) -> Unit, onFailed: (Int, String) -> Unit) {
        val request = Request.Builder()
            .url("${System.getProperty("security.host")}/combo/login/verify")
            .post(data.toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                main.post { onFailed(-1, e.message ?: "network error") }
            }

            override fun onResponse(call: Call, response: Response) {
                val json = response.use { JsonParser.parseString(it.body?.string().orEmpty()).asJsonObject }
                val retcode = json.get("retcode").asInt
                val d = json.getAsJsonObject("data")
                main.post {
                    if (retcode != 0 || d == null) onFailed(retcode, json.get("message").asString)
                    else onSuccess(LoginVerifyEntity(d.get("combo_id").asString, d.get("open_id").asString,
                        d.get("combo_token").asString, d.get("account_type").asInt, d.get("data").asString))
                }
            }
        })
    }
}

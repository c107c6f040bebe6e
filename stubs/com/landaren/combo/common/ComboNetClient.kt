/*
 * Stand-in for the game-side framework's HTTP client, over OkHttp: a request to a full URL or to
 * an id's path on the framework's host (the current env's "api_host" in the game's
 * config_mdk.json, "{security.host}" standing for that setting), with sorted queries, headers and
 * a JSON body; the answer's envelope {"retcode","message","data"} reaches the callback on the main
 * thread.
 */
package com.landaren.combo.common

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.info.SDKInfo
import com.torvinor.openapi.ComboApplication
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import java.util.TreeMap

class ComboNetClient private constructor() {

    private val client = OkHttpClient()
    private val gson = Gson()
    private val main = Handler(Looper.getMainLooper())

    class RequestConfigBuilder {
        internal val queries = TreeMap<String, String>()
        internal val headers = LinkedHashMap<String, String>()
        internal var body: Map<String, Any?>? = null

        fun sortQueries(vararg queries: Pair<String, String>) {
            this.queries.putAll(queries)
        }

        fun header(name: String, value: String) {
            headers[name] = value
        }

        fun post(body: Map<String, Any?>) {
            this.body = body
        }
    }

    inner class Request internal constructor(private val url: String) {
        private val config = RequestConfigBuilder()

        fun withRequestConfig(block: (RequestConfigBuilder) -> Unit): Request = apply { block(config) }

        fun <T> enqueue(callback: ComboResponseCallback<T>) {
            val httpUrl = url.toHttpUrl().newBuilder().apply { config.queries.forEach { (k, v) -> addQueryParameter(k, v) } }.build()
            val request = okhttp3.Request.Builder().url(httpUrl).apply {
                config.headers.forEach { (k, v) -> header(k, v) }
                config.body?.let { post(gson.toJson(it).toRequestBody("application/json; charset=utf-8".toMediaType())) }
            }.build()
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    main.post { callback.onFailure(-1, e) }
                }

                override fun onResponse(call: Call, response: Response) {
                    val result = runCatching {
                        val envelope = JsonParser.parseString(response.use { it.body!!.string() }).asJsonObject
                        val retcode = envelope.get("retcode")?.asInt ?: -1
                        if (retcode != 0) throw ResponseException(retcode, envelope.get("message")?.asString.orEmpty())
                        gson.fromJson<T>(envelope.get("data"), callback.dataType())
                    }
                    main.post {
                        result.fold({ callback.onSuccess(it) }, { callback.onFailure((it as? ResponseException)?.code ?: -1, it) })
                    }
                }
            })
        }
    }

    private class ResponseException(val code: Int, message: String) : Exception(message)

    fun requestUrl(url: String): Request = Request(url)

    fun requestWithUrlId(urlId: String): Request = Request("${host()}/$urlId")

    /** The current env's "api_host" from the game's config_mdk.json. */
    private fun host(): String {
        val config = ComboApplication.getContext().assets.open("config_mdk.json").bufferedReader().use { it.readText() }
        val host = JSONObject(config).optJSONObject("env" + ConfigCenter.currentConfig().env)?.optString("api_host").orEmpty()
        return host.replace("{security.host}", System.getProperty("security.host").orEmpty())
    }

    companion object {
        private val instance by lazy { ComboNetClient() }

        @JvmStatic
        fun default(): ComboNetClient = instance

        /** The headers every framework request carries: the client's type. */
        @JvmStatic
        fun fullCommonHeader(builder: RequestConfigBuilder) {
            builder.header("x-rpc-client_type", SDKInfo.getClientType().toString())
        }
    }
}

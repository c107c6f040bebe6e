/*
 * Stand-in for the game-side framework's request builder over okhttp 4: a request to url with
 * headers, query parameters (sorted by name) and, for a POST, a body (a map goes as JSON).
 */
package com.landaren.combo.net.okhttp

import com.google.gson.Gson
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class OkHttpRequestBuilder(private val url: String) {

    private val headers = LinkedHashMap<String, String>()
    private val queries = sortedMapOf<String, String>()
    private var body: RequestBody? = null

    fun post(params: Map<*, *>): OkHttpRequestBuilder =
        post(gson.toJson(params).toRequestBody(JSON))

    fun post(body: RequestBody): OkHttpRequestBuilder {
        this.body = body
        return this
    }

    fun headers(vararg pairs: Pair<String, String?>): OkHttpRequestBuilder {
        for ((name, value) in pairs) if (value != null) headers[name] = value
        return this
    }

    /** Adds query parameters; the URL lists all of them sorted by name. */
    fun sortQueries(vararg pairs: Pair<String, Any?>): OkHttpRequestBuilder {
        for ((name, value) in pairs) queries[name] = value?.toString().orEmpty()
        return this
    }

    fun build(): Request {
        val httpUrl = url.toHttpUrl().newBuilder()
        for ((name, value) in queries) httpUrl.addQueryParameter(name, value)
        val builder = Request.Builder().url(httpUrl.build())
        for ((name, value) in headers) builder.header(name, value)
        body?.let { builder.post(it) }
        return builder.build()
    }

    private companion object {
        val gson = Gson()
        val JSON = "application/json; charset=utf-8".toMediaType()
    }
}

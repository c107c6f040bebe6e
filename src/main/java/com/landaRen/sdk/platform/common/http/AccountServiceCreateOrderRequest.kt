/*
 * Configures order creation by posting a ready-built OkHttp RequestBody as given, plus JSON
 * Content-Type and Accept headers.
 */
package com.landaRen.sdk.platform.common.http

import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import okhttp3.RequestBody

class AccountServiceCreateOrderRequest(private val body: RequestBody) :
    (OkHttpRequestBuilder) -> OkHttpRequestBuilder {
    override fun invoke(builder: OkHttpRequestBuilder): OkHttpRequestBuilder {
        return builder.post(body)
            .headers("Content-Type" to "application/json", "Accept" to "application/json")
    }
}

/*
 * Request configurer for auto-login: posts the given map as the body and declares JSON in the
 * Content-Type and Accept headers.
 */
package com.landaRen.sdk.platform.common.http

import com.landaren.combo.net.okhttp.OkHttpRequestBuilder

class AccountServiceAutoLoginRequest(private val bodyParams: Map<*, *>) :
    (OkHttpRequestBuilder) -> OkHttpRequestBuilder {
    override fun invoke(builder: OkHttpRequestBuilder): OkHttpRequestBuilder {
        return builder.post(bodyParams)
            .headers("Content-Type" to "application/json", "Accept" to "application/json")
    }
}

/*
 * Request configurer for phone login: posts the given map as the body, with JSON Content-Type and
 * Accept headers.
 */
package com.landaRen.sdk.platform.common.http

import com.landaren.combo.net.okhttp.OkHttpRequestBuilder

class AccountServicePhoneLoginRequest(private val bodyParams: Map<*, *>) :
    (OkHttpRequestBuilder) -> OkHttpRequestBuilder {
    override fun invoke(builder: OkHttpRequestBuilder): OkHttpRequestBuilder {
        return builder.post(bodyParams)
            .headers("Content-Type" to "application/json", "Accept" to "application/json")
    }
}

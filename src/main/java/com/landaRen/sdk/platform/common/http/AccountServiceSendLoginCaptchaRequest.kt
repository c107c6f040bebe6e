/*
 * Configures the login-captcha send. It posts the map and, besides the JSON Content-Type and
 * Accept headers, forwards riskyHeader unchanged in the x-rpc-risky header.
 */
package com.landaRen.sdk.platform.common.http

import com.landaren.combo.net.okhttp.OkHttpRequestBuilder

class AccountServiceSendLoginCaptchaRequest(
    private val bodyParams: Map<*, *>,
    private val riskyHeader: String
) :
    (OkHttpRequestBuilder) -> OkHttpRequestBuilder {
    override fun invoke(builder: OkHttpRequestBuilder): OkHttpRequestBuilder {
        return builder.post(bodyParams)
            .headers(
                "Content-Type" to "application/json",
                "Accept" to "application/json",
                "x-rpc-risky" to riskyHeader
            )
    }
}

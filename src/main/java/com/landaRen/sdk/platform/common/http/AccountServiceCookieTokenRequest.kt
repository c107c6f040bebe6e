/*
 * Configures the cookie-token POST. The params first go through HttpCompleteUtils.completeNotSign,
 * and its result becomes the body, while the other requests here post their map unchanged. JSON
 * headers are set as well.
 */
package com.landaRen.sdk.platform.common.http

import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder

class AccountServiceCookieTokenRequest(
    private val params: HashMap<*, *>
) :
    (OkHttpRequestBuilder) -> OkHttpRequestBuilder {

    override fun invoke(builder: OkHttpRequestBuilder): OkHttpRequestBuilder {
        return builder.post(HttpCompleteUtils.completeNotSign(params))
            .headers("Content-Type" to "application/json", "Accept" to "application/json")
    }
}

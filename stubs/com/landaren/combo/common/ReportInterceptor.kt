/* Stand-in for the game-side framework's report interceptor on the watermark library's requests: passes each request on unchanged. */
package com.landaren.combo.common

import okhttp3.Interceptor
import okhttp3.Response

class ReportInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}

package com.landaRen.sdk.platform.module.other

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.landaRen.sdk.platform.common.mvp.BaseMvpModel
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.GrantEntity
import com.landaRen.sdk.platform.entity.PreGrantEntity
import com.landaRen.support.http.APIException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The device verify's calls to the account API: preGrant sends a captcha for the login's device
 * grant ticket and answers a ticket for it; grant trades that ticket and the captcha for a game
 * token. A non-zero "retcode" becomes an APIException with the server's message.
 */
class AccountVerifyModel : BaseMvpModel {

    fun preGrant(device: String?, way: String, actionTicket: String, verifyHeader: String?): Observable<PreGrantEntity> =
        post("/device/api/preGrantByTicket", mapOf("device" to device, "way" to way, "action_ticket" to actionTicket), PreGrantEntity::class.java, verifyHeader)

    fun grant(ticket: String, code: String): Observable<GrantEntity> =
        post("/device/api/grant", mapOf("ticket" to ticket, "code" to code), GrantEntity::class.java, null)

    private fun <T> post(path: String, body: Map<String, String?>, type: Class<T>, verifyHeader: String?): Observable<T> =
        Observable.fromCallable {
            val request = Request.Builder().url(MdkDomain.apiHost + path)
                .post(Gson().toJson(body).toRequestBody("application/json; charset=utf-8".toMediaType()))
            verifyHeader?.let { request.header("x-rpc-risky", it) }
            OkHttpClient().newCall(request.build()).execute().use { response ->
                val envelope = JsonParser.parseString(response.body?.string().orEmpty()).asJsonObject
                val code = envelope.get("retcode")?.asInt ?: -1
                if (code != 0) throw APIException(code, envelope.get("message")?.asString.orEmpty())
                Gson().fromJson(envelope.get("data"), type)
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}

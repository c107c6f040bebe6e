package com.landaRen.sdk.platform.module.login.reactive

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.support.http.APIException
import okhttp3.OkHttpClient
import okhttp3.Request
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The account API's reactivation: the ticket that a deactivated account's login answered wakes the
 * account up, and the answer is a login like any other. A non-zero "retcode" becomes an
 * APIException with the server's message.
 */
object ReactivateAccountService {

    private val client = OkHttpClient()

    fun reactivateAccount(ticket: String?): Observable<PhoneLoginEntity> =
        Observable.fromCallable {
            val body = HttpCompleteUtils.completeNotSign(hashMapOf("ticket" to ticket))
            val request = Request.Builder().url(MdkDomain.apiHost + "/account/api/reactivate").post(body).build()
            client.newCall(request).execute().use { response ->
                val envelope = JsonParser.parseString(response.body?.string().orEmpty()).asJsonObject
                val code = envelope.get("retcode")?.asInt ?: -1
                if (code != 0) throw APIException(code, envelope.get("message")?.asString.orEmpty())
                Gson().fromJson(envelope.get("data"), PhoneLoginEntity::class.java)
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}

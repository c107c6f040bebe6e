package com.landaRen.sdk.platform.module.bind

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.support.http.APIException
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The safe phone bind's calls: an action ticket for the logged-in account, a captcha sent to the
 * new phone (or, with no phone, to the ticket account's email), and the bind itself.
 */
open class BindSafePhoneModel : ApiContract.CreateTicket {

    override fun createTicket(uuid: String?, token: String?): Observable<TicketEntity> =
        AccountService.createTicket(HttpCompleteUtils.completeNotSign(
            hashMapOf("action_type" to "bind_mobile", "account_id" to uuid, "game_token" to token)))

    /** withTicket sends the action ticket, which names the account the captcha is for. */
    fun sendCaptcha(actionType: String, ticket: String?, mobile: String?, withTicket: Boolean, header: String?): Observable<Any> {
        val params: MutableMap<String, Any?> = hashMapOf("action_type" to actionType)
        if (withTicket) params["action_ticket"] = ticket
        if (mobile == null) return post("/shield/api/emailCaptchaByActionTicket", header, HttpCompleteUtils.completeNotSign(params))
        params["mobile"] = mobile
        params["area"] = "+86"
        return post("/account/api/bind-mobile-captcha", header, HttpCompleteUtils.completeNotSign(params))
    }

    fun bindMobile(captcha: String, mobile: String?, ticket: String?, uid: String?): Observable<Any> =
        post("/account/api/bind-mobile", null, HttpCompleteUtils.completeSign(hashMapOf(
            "action_ticket" to ticket, "mobile" to mobile, "area" to "+86", "captcha" to captcha, "uid" to uid)))

    /** Posts to the account API as AccountService does; a non-zero retcode becomes an APIException. */
    private fun post(path: String, header: String?, body: RequestBody): Observable<Any> = Observable.fromCallable<Any> {
        val request = Request.Builder().url(MdkDomain.apiHost + path).post(body)
        if (header != null) request.header("x-rpc-risky", header)
        OkHttpClient().newCall(request.build()).execute().use { response ->
            val envelope = JsonParser.parseString(response.body?.string().orEmpty()).asJsonObject
            val code = envelope.get("retcode")?.asInt ?: -1
            if (code != 0) throw APIException(code, envelope.get("message")?.asString.orEmpty())
            envelope.get("data") ?: JsonObject()
        }
    }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}

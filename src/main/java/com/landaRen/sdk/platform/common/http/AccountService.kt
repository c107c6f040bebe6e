package com.landaRen.sdk.platform.common.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.BindRealNameEntity
import com.landaRen.sdk.platform.entity.CheckAccountEntity
import com.landaRen.sdk.platform.entity.ConfirmRealPersonRequest
import com.landaRen.sdk.platform.entity.CreateMMTEntity
import com.landaRen.sdk.platform.entity.CreateOrderEntity
import com.landaRen.sdk.platform.entity.GetCookieTokenEntity
import com.landaRen.sdk.platform.entity.GuestLoginEntity
import com.landaRen.sdk.platform.entity.LoginOrRegistCaptchaResp
import com.landaRen.sdk.platform.entity.ModifyRealNameEntity
import com.landaRen.sdk.platform.entity.ModifyRealNameRequest
import com.landaRen.sdk.platform.entity.PayCheckOrderEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.entity.RealPersonEntity
import com.landaRen.sdk.platform.entity.RealPersonRequest
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.sdk.platform.entity.VerifyEmailCaptchaRequest
import com.landaRen.sdk.platform.entity.VerifyMobileCaptchaRequest
import com.landaRen.support.http.APIException
import com.landaren.combo.common.BaseResponse
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.lang.reflect.Type

/**
 * The account API (MdkDomain.apiHost). Each call posts JSON and answers, on the main thread, the
 * envelope's "data" parsed into its entity; a non-zero "retcode" becomes an APIException with the
 * envelope's message. The calls that answer a BaseResponse hand on the whole envelope.
 */
object AccountService {

    private val client = OkHttpClient()
    private val gson = Gson()
    private val json = "application/json; charset=utf-8".toMediaType()

    fun login(verifyHeader: String?, body: RequestBody): Observable<PhoneLoginEntity> =
        post("/account/api/login", body, PhoneLoginEntity::class.java, "x-rpc-risky" to verifyHeader)

    fun phoneLogin(params: Map<*, *>): Observable<PhoneLoginEntity> =
        post("/account/api/phone-login", jsonBody(params), PhoneLoginEntity::class.java)

    fun sendLoginCaptcha(verifyHeader: String?, params: Map<*, *>): Observable<LoginOrRegistCaptchaResp> =
        post("/account/api/login-captcha", jsonBody(params), LoginOrRegistCaptchaResp::class.java, "x-rpc-risky" to verifyHeader)

    fun autoLogin(params: Map<*, *>): Observable<PhoneLoginEntity> =
        post("/account/api/token-login", jsonBody(params), PhoneLoginEntity::class.java)

    fun guestLogin(body: RequestBody): Observable<GuestLoginEntity> =
        post("/account/api/guest-login", body, GuestLoginEntity::class.java)

    fun loginByAuthTicket(body: RequestBody): Observable<PhoneLoginEntity> =
        post("/account/api/auth-ticket-login", body, PhoneLoginEntity::class.java)

    fun getCookieToken(uid: Int?, token: String?): Observable<GetCookieTokenEntity> =
        post("/account/api/cookie-token", jsonBody(mapOf("uid" to uid, "token" to token)), GetCookieTokenEntity::class.java)

    fun registerEmail(body: RequestBody): Observable<PhoneLoginEntity> =
        post("/account/api/email-register", body, PhoneLoginEntity::class.java)

    fun checkAccount(body: RequestBody): Observable<CheckAccountEntity> =
        post("/account/api/check-account", body, CheckAccountEntity::class.java)

    fun emailCaptcha(body: RequestBody): Observable<Any> =
        post("/account/api/email-captcha", body, Any::class.java)

    fun createMMT(body: RequestBody): Observable<CreateMMTEntity> =
        post("/account/mmt/create", body, CreateMMTEntity::class.java)

    fun createTicket(body: RequestBody): Observable<TicketEntity> =
        post("/account/api/ticket", body, TicketEntity::class.java)

    fun guestBind(body: RequestBody): Observable<Any> =
        post("/account/api/guest-bind", body, Any::class.java)

    fun taptapBind(body: RequestBody): Observable<Any> =
        post("/account/api/taptap-bind", body, Any::class.java)

    fun bindRealName(body: RequestBody): Observable<BindRealNameEntity?> =
        post("/account/api/realname", body, BindRealNameEntity::class.java)

    fun verifyEmailCaptcha(request: VerifyEmailCaptchaRequest): Observable<BaseResponse<Any>> =
        postEnvelope("/account/api/verify-email-captcha", request, Any::class.java)

    fun verifyMobileCaptcha(request: VerifyMobileCaptchaRequest): Observable<BaseResponse<Any>> =
        postEnvelope("/account/api/verify-mobile-captcha", request, Any::class.java)

    fun modifyRealName(request: ModifyRealNameRequest): Observable<BaseResponse<ModifyRealNameEntity>> =
        postEnvelope("/account/api/modify-realname", request, ModifyRealNameEntity::class.java)

    fun bindRealPerson(gameBiz: String?, request: RealPersonRequest): Observable<RealPersonEntity> =
        post("/account/realperson/bind?game_biz=$gameBiz", jsonBody(request), RealPersonEntity::class.java)

    fun verifyRealPerson(gameBiz: String?, request: RealPersonRequest): Observable<RealPersonEntity> =
        post("/account/realperson/verify?game_biz=$gameBiz", jsonBody(request), RealPersonEntity::class.java)

    fun confirmRealPerson(gameBiz: String?, request: ConfirmRealPersonRequest): Observable<Any> =
        post("/account/realperson/confirm?game_biz=$gameBiz", jsonBody(request), Any::class.java)

    fun createOrder(body: RequestBody): Observable<CreateOrderEntity> =
        post("/account/order/create", body, CreateOrderEntity::class.java)

    fun checkOrder(body: RequestBody): Observable<PayCheckOrderEntity> =
        post("/account/order/check", body, PayCheckOrderEntity::class.java)

    /** The human check's answer: the header that the guarded request carries. */
    fun riskyCheck(params: Map<*, *>): Observable<JsonObject> =
        post("/account/risky/check", jsonBody(params), JsonObject::class.java)

    /** The human check's challenge passed: validate and seccode for it. */
    fun mmtVerify(params: Map<*, *>): Observable<JsonObject> =
        post("/account/mmt/verify", jsonBody(params), JsonObject::class.java)

    private fun jsonBody(value: Any): RequestBody = gson.toJson(value).toRequestBody(json)

    private fun <T> post(path: String, body: RequestBody, type: Type, vararg headers: Pair<String, String?>): Observable<T> =
        envelope(path, body, headers).map { envelope ->
            val code = envelope.get("retcode")?.asInt ?: -1
            if (code != 0) throw APIException(code, envelope.get("message")?.asString.orEmpty())
            gson.fromJson<T>(envelope.get("data") ?: JsonObject(), type)
        }.observeOn(AndroidSchedulers.mainThread())

    private fun <T> postEnvelope(path: String, request: Any, type: Type): Observable<BaseResponse<T>> =
        envelope(path, jsonBody(request), emptyArray()).map { envelope ->
            gson.fromJson<BaseResponse<T>>(envelope, TypeToken.getParameterized(BaseResponse::class.java, type).type)
        }.observeOn(AndroidSchedulers.mainThread())

    private fun envelope(path: String, body: RequestBody, headers: Array<out Pair<String, String?>>): Observable<JsonObject> =
        Observable.fromCallable {
            val request = Request.Builder().url(MdkDomain.apiHost + path).post(body)
                .header("Accept", "application/json")
            headers.forEach { (name, value) -> if (value != null) request.header(name, value) }
            client.newCall(request.build()).execute().use { response ->
                val text = response.body?.string().orEmpty()
                if (!response.isSuccessful) throw APIException(-response.code, text.ifEmpty { response.message })
                JsonParser.parseString(text).asJsonObject
            }
        }.subscribeOn(Schedulers.io())

}

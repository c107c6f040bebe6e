/*
 * Each public call names a path, the entity to parse and any extra headers, and passes them down
 * through two layers. envelope sends the request and parses the reply body as a JSON object. post
 * then checks retcode and parses "data", while postEnvelope parses the whole envelope. Nothing is
 * sent until an Observable is subscribed: the blocking OkHttp call runs on the io scheduler, and
 * results and errors are delivered on the main thread. One OkHttp client and one Gson instance are
 * shared by every call.
 */
package com.landaRen.sdk.platform.common.http

import com.google.gson.Gson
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
import com.landaRen.sdk.platform.entity.GrantEntity
import com.landaRen.sdk.platform.entity.GuestLoginEntity
import com.landaRen.sdk.platform.entity.LoginOrRegistCaptchaResp
import com.landaRen.sdk.platform.entity.ModifyRealNameEntity
import com.landaRen.sdk.platform.entity.ModifyRealNameRequest
import com.landaRen.sdk.platform.entity.PayCheckOrderEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.entity.PreGrantEntity
import com.landaRen.sdk.platform.entity.RealPersonEntity
import com.landaRen.sdk.platform.entity.RealPersonRequest
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.sdk.platform.entity.VerifyEmailCaptchaRequest
import com.landaRen.sdk.platform.entity.VerifyMobileCaptchaRequest
import com.landaRen.support.http.APIException
import com.landaren.combo.common.BaseResponse
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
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

    /**
     * Shared by every request, so all calls use the same connection pool and settings.
     */
    private val client = OkHttpClient()
    private val gson = Gson()
    /**
     * The media type given to each body built by jsonBody.
     */
    private val json = "application/json; charset=utf-8".toMediaType()

    /**
     * The human check's answer travels in the x-rpc-risky header next to the JSON headers.
     */
    fun login(verifyHeader: String?, body: RequestBody): Observable<PhoneLoginEntity> =
        post("/account/api/login", PhoneLoginEntity::class.java) { json(it.post(body), "x-rpc-risky" to verifyHeader) }

    /**
     * The request is built by AccountServicePhoneLoginRequest from the params; the same pattern
     * holds for the other calls that pass a builder object.
     */
    fun phoneLogin(params: Map<*, *>): Observable<PhoneLoginEntity> =
        post("/account/api/phone-login", PhoneLoginEntity::class.java, AccountServicePhoneLoginRequest(params))

    /**
     * A null verifyHeader is turned into an empty string before it reaches the request builder.
     */
    fun sendLoginCaptcha(verifyHeader: String?, params: Map<*, *>): Observable<LoginOrRegistCaptchaResp> =
        post("/account/api/login-captcha", LoginOrRegistCaptchaResp::class.java, AccountServiceSendLoginCaptchaRequest(params, verifyHeader.orEmpty()))

    fun autoLogin(params: Map<*, *>): Observable<PhoneLoginEntity> =
        post("/account/api/token-login", PhoneLoginEntity::class.java, AccountServiceAutoLoginRequest(params))

    fun taptapLogin(params: Map<*, *>): Observable<PhoneLoginEntity> =
        post("/account/api/taptap-login", PhoneLoginEntity::class.java) { json(it.post(params)) }

    fun guestLogin(body: RequestBody): Observable<GuestLoginEntity> =
        post("/account/api/guest-login", GuestLoginEntity::class.java) { json(it.post(body)) }

    fun loginByAuthTicket(body: RequestBody): Observable<PhoneLoginEntity> =
        post("/account/api/auth-ticket-login", PhoneLoginEntity::class.java) { json(it.post(body)) }

    /**
     * The body is built from a map holding only uid and token.
     */
    fun getCookieToken(uid: Int?, token: String?): Observable<GetCookieTokenEntity> =
        post("/account/api/cookie-token", GetCookieTokenEntity::class.java, AccountServiceCookieTokenRequest(hashMapOf("uid" to uid, "token" to token)))

    fun reactivate(body: RequestBody): Observable<PhoneLoginEntity> =
        post("/account/api/reactivate", PhoneLoginEntity::class.java) { it.post(body) }

    fun preGrant(verifyHeader: String?, params: Map<*, *>): Observable<PreGrantEntity> =
        post("/device/api/preGrantByTicket", PreGrantEntity::class.java) { json(it.post(params), "x-rpc-risky" to verifyHeader) }

    fun grant(params: Map<*, *>): Observable<GrantEntity> =
        post("/device/api/grant", GrantEntity::class.java) { json(it.post(params)) }

    fun registerEmail(body: RequestBody): Observable<PhoneLoginEntity> =
        post("/account/api/email-register", PhoneLoginEntity::class.java) { json(it.post(body)) }

    fun checkAccount(body: RequestBody): Observable<CheckAccountEntity> =
        post("/account/api/check-account", CheckAccountEntity::class.java) { json(it.post(body)) }

    /**
     * The parsed result is typed Any, so a caller learns only whether the call succeeded or raised
     * an APIException; the captcha and bind calls below work the same way.
     */
    fun emailCaptcha(body: RequestBody): Observable<Any> =
        post("/account/api/email-captcha", Any::class.java) { json(it.post(body)) }

    fun emailCaptchaByActionTicket(verifyHeader: String?, body: RequestBody): Observable<Any> =
        post("/account/api/email-captcha-by-ticket", Any::class.java) { json(it.post(body), "x-rpc-risky" to verifyHeader) }

    fun bindMobileCaptcha(verifyHeader: String?, body: RequestBody): Observable<Any> =
        post("/account/api/bind-mobile-captcha", Any::class.java) { json(it.post(body), "x-rpc-risky" to verifyHeader) }

    fun bindMobile(body: RequestBody): Observable<Any> =
        post("/account/api/bind-mobile", Any::class.java) { json(it.post(body)) }

    fun createMMT(body: RequestBody): Observable<CreateMMTEntity> =
        post("/account/mmt/create", CreateMMTEntity::class.java) { json(it.post(body)) }

    fun createTicket(body: RequestBody): Observable<TicketEntity> =
        post("/account/api/ticket", TicketEntity::class.java) { json(it.post(body)) }

    fun guestBind(body: RequestBody): Observable<Any> =
        post("/account/api/guest-bind", Any::class.java) { json(it.post(body)) }

    fun taptapBind(body: RequestBody): Observable<Any> =
        post("/account/api/taptap-bind", Any::class.java) { json(it.post(body)) }

    /**
     * The entity type is nullable, so a caller must handle a missing result.
     */
    fun bindRealName(body: RequestBody): Observable<BindRealNameEntity?> =
        post("/account/api/realname", BindRealNameEntity::class.java) { json(it.post(body)) }

    /**
     * Because postEnvelope does no retcode check, a non-zero retcode comes back as a normal
     * BaseResponse for the caller to read; only HTTP failures become errors.
     */
    fun verifyEmailCaptcha(request: VerifyEmailCaptchaRequest): Observable<BaseResponse<Any>> =
        postEnvelope("/account/api/verify-email-captcha", request, Any::class.java)

    fun verifyMobileCaptcha(request: VerifyMobileCaptchaRequest): Observable<BaseResponse<Any>> =
        postEnvelope("/account/api/verify-mobile-captcha", request, Any::class.java)

    /** A captcha for an action ticket's account, sent once the human check passed (its header). */
    fun actionCaptcha(path: String, verifyHeader: String?, params: Map<*, *>): Observable<BaseResponse<Any>> =
        postEnvelope(path, params, Any::class.java, "x-rpc-risky" to verifyHeader)

    /**
     * The caller receives the whole envelope, with its data parsed as ModifyRealNameEntity.
     */
    fun modifyRealName(request: ModifyRealNameRequest): Observable<BaseResponse<ModifyRealNameEntity>> =
        postEnvelope("/account/api/modify-realname", request, ModifyRealNameEntity::class.java)

    /**
     * game_biz is added as a query parameter on top of the JSON body built from the request;
     * verify and confirm below do the same.
     */
    fun bindRealPerson(gameBiz: String?, request: RealPersonRequest): Observable<RealPersonEntity> =
        post("/account/realperson/bind", RealPersonEntity::class.java) { json(it.post(jsonBody(request))).sortQueries("game_biz" to gameBiz) }

    fun verifyRealPerson(gameBiz: String?, request: RealPersonRequest): Observable<RealPersonEntity> =
        post("/account/realperson/verify", RealPersonEntity::class.java) { json(it.post(jsonBody(request))).sortQueries("game_biz" to gameBiz) }

    fun confirmRealPerson(gameBiz: String?, request: ConfirmRealPersonRequest): Observable<Any> =
        post("/account/realperson/confirm", Any::class.java) { json(it.post(jsonBody(request))).sortQueries("game_biz" to gameBiz) }

    /**
     * The request builder object wraps a RequestBody that the caller has already built.
     */
    fun createOrder(body: RequestBody): Observable<CreateOrderEntity> =
        post("/account/order/create", CreateOrderEntity::class.java, AccountServiceCreateOrderRequest(body))

    fun checkOrder(body: RequestBody): Observable<PayCheckOrderEntity> =
        post("/account/order/check", PayCheckOrderEntity::class.java) { json(it.post(body)) }

    /** The human check's answer: the header that the guarded request carries. */
    fun riskyCheck(params: Map<*, *>): Observable<JsonObject> =
        post("/account/risky/check", JsonObject::class.java) { json(it.post(jsonBody(params))) }

    /** The human check's challenge passed: validate and seccode for it. */
    fun mmtVerify(params: Map<*, *>): Observable<JsonObject> =
        post("/account/mmt/verify", JsonObject::class.java) { json(it.post(jsonBody(params))) }

    /**
     * Gson serializes the request object or map into a UTF-8 JSON body.
     */
    private fun jsonBody(value: Any): RequestBody = gson.toJson(value).toRequestBody(json)

    /** A JSON post, as the account API takes it. */
    private fun json(builder: OkHttpRequestBuilder, vararg headers: Pair<String, String?>): OkHttpRequestBuilder =
        builder.headers("Content-Type" to "application/json", "Accept" to "application/json", *headers)

    /**
     * A reply without retcode counts as -1, so it fails. For example,
     * {"retcode":-3101,"message":"m"} raises APIException(-3101, "m"). A reply without data is
     * parsed as an empty object, which gives an entity with its default fields.
     */
    private fun <T> post(path: String, type: Type, request: (OkHttpRequestBuilder) -> OkHttpRequestBuilder): Observable<T> =
        envelope(path, request).map { envelope ->
            val code = envelope.get("retcode")?.asInt ?: -1
            if (code != 0) throw APIException(code, envelope.get("message")?.asString.orEmpty())
            gson.fromJson<T>(envelope.get("data") ?: JsonObject(), type)
        }.observeOn(AndroidSchedulers.mainThread())

    /**
     * TypeToken builds the parameterized type, for example BaseResponse<ModifyRealNameEntity>, so
     * Gson can parse the data inside the envelope.
     */
    private fun <T> postEnvelope(path: String, request: Any, type: Type, vararg headers: Pair<String, String?>): Observable<BaseResponse<T>> =
        envelope(path) { json(it.post(jsonBody(request)), *headers) }.map { envelope ->
            gson.fromJson<BaseResponse<T>>(envelope, TypeToken.getParameterized(BaseResponse::class.java, type).type)
        }.observeOn(AndroidSchedulers.mainThread())

    /**
     * fromCallable defers the call, so every subscription sends the request again and nothing is
     * sent until someone subscribes.
     */
    private fun envelope(path: String, request: (OkHttpRequestBuilder) -> OkHttpRequestBuilder): Observable<JsonObject> =
        Observable.fromCallable {
            // execute blocks the thread, which is why this runs on the io scheduler, and use
            // closes the response after the body is read.
            client.newCall(request(OkHttpRequestBuilder(MdkDomain.apiHost + path)).build()).execute().use { response ->
                val text = response.body?.string().orEmpty()
                // A non-2xx status becomes a negative code, for example 404 becomes -404, with the
                // body text as the message, or the status message when the body is empty.
                if (!response.isSuccessful) throw APIException(-response.code, text.ifEmpty { response.message })
                // A body that is not valid JSON, or that is not a JSON object, throws here and
                // reaches the subscriber as an error.
                JsonParser.parseString(text).asJsonObject
            }
        }.subscribeOn(Schedulers.io())
}

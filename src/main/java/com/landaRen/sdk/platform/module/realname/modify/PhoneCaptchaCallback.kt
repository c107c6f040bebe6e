package com.landaRen.sdk.platform.module.realname.modify

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameService.VerifyCallback
import com.landaren.combo.common.BaseResponse
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import rx.Observable

/** Once the human check passes, sends a code to the mobile of the ticket's account. */
internal class PhoneCaptchaCallback(
    private val ticket: String,
    private val callback: VerifyCallback
) : ManMachineVerify.MMVerifyCallback {

    override fun passed(header: String?) {
        sendActionCaptcha("/shield/api/mobileCaptcha", ticket, header, callback)
    }
}

/**
 * Posts the modify-real-name ticket to the account API's captcha path with the human check's
 * header; the answer goes through ModifyRealNameService's ticket handling.
 */
internal fun sendActionCaptcha(path: String, ticket: String, header: String?, callback: VerifyCallback) {
    val body = Gson().toJson(mapOf("action_type" to ModifyRealNameService.ACTION_TYPE, "action_ticket" to ticket))
    val call = Observable.fromCallable<BaseResponse<Any>> {
        val request = Request.Builder().url(MdkDomain.apiHost + path)
            .post(body.toRequestBody("application/json; charset=utf-8".toMediaType()))
        if (header != null) request.header("x-rpc-risky", header)
        OkHttpClient().newCall(request.build()).execute().use { response ->
            Gson().fromJson(response.body?.string(), object : TypeToken<BaseResponse<Any>>() {}.type)
        }
    }
    with(ModifyRealNameService) { call.ticketCommonHandler(callback) }
}

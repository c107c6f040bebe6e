package com.landaRen.sdk.platform.module.bind

import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.entity.TicketEntity
import rx.Observable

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
        if (mobile == null) return AccountService.emailCaptchaByActionTicket(header, HttpCompleteUtils.completeNotSign(params))
        params["mobile"] = mobile
        params["area"] = "+86"
        return AccountService.bindMobileCaptcha(header, HttpCompleteUtils.completeNotSign(params))
    }

    fun bindMobile(captcha: String, mobile: String?, ticket: String?, uid: String?): Observable<Any> =
        AccountService.bindMobile(HttpCompleteUtils.completeSign(hashMapOf(
            "action_ticket" to ticket, "mobile" to mobile, "area" to "+86", "captcha" to captcha, "uid" to uid)))
}

package com.landaRen.sdk.platform.module.realname.modify

import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameService.VerifyCallback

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
    val call = AccountService.actionCaptcha(path, header, mapOf("action_type" to ModifyRealNameService.ACTION_TYPE, "action_ticket" to ticket))
    with(ModifyRealNameService) { call.ticketCommonHandler(callback) }
}

package com.landaRen.sdk.platform.module.realname.modify

import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameService.VerifyCallback

/** Once the human check passes, sends a code to the email of the ticket's account. */
internal class EmailCaptchaCallback(
    private val ticket: String,
    private val callback: VerifyCallback
) : ManMachineVerify.MMVerifyCallback {

    override fun passed(header: String?) {
        sendActionCaptcha("/shield/api/emailCaptchaByActionTicket", ticket, header, callback)
    }
}

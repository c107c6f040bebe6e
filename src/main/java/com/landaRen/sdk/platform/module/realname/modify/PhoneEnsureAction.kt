package com.landaRen.sdk.platform.module.realname.modify

import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameService.VerifyCallback

internal class PhoneEnsureAction(
    private val config: VerifyConfig
) : ((String, VerifyCallback) -> Unit) {

    /** Fits Props.ensureClickListener: checks the code sent to the account's mobile for the config ticket. */
    override fun invoke(captcha: String, callback: VerifyCallback) {
        ModifyRealNameService.verifyMobileCaptcha(config.ticket, captcha, callback)
    }
}

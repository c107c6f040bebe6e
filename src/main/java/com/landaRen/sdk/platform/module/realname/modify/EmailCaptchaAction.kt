/*
 * Serves as Props.captchaClickListener in email mode: invoking it asks ModifyRealNameService for
 * an email captcha with the config's ticket and the account's email and name.
 */
package com.landaRen.sdk.platform.module.realname.modify

import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameService.VerifyCallback

internal class EmailCaptchaAction(
    private val config: VerifyConfig
    ) : ((VerifyCallback) -> Unit) {

    override fun invoke(callback: VerifyCallback) {
        ModifyRealNameService.emailCaptcha(
            config.ticket,
            config.entity.account.email,
            config.entity.account.name,
            callback
        )
    }
}

/*
 * Phone-mode counterpart of EmailCaptchaAction: invoking it asks ModifyRealNameService for a phone
 * captcha with the config's ticket, the account's mobile and its name.
 */
package com.landaRen.sdk.platform.module.realname.modify

import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameService.VerifyCallback

internal class PhoneCaptchaAction(
    private val config: VerifyConfig
) : ((VerifyCallback) -> Unit) {

    override fun invoke(callback: VerifyCallback) =
        ModifyRealNameService.phoneCaptcha(
            config.ticket, config.entity.account.mobile,
            config.entity.account.name, callback
        )
}

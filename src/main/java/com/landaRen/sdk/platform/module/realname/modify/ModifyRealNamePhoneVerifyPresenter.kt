/*
 * Presenter that forwards SMS code sending and checking to ModifyRealNameService, refusing an
 * empty code before any service call.
 */
package com.landaRen.sdk.platform.module.realname.modify

import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaren.combo.plugin.ui.BaseInterfacePresenter
import com.landaren.combo.plugin.ui.ReplaceableUIManager

class ModifyRealNamePhoneVerifyPresenter(currentInterfaceId: String):
    BaseInterfacePresenter(currentInterfaceId) {

    /**
     * 发送验证码
     */
    fun phoneCaptcha(ticket: String, phone: String, userName: String, callback: ModifyRealNameService.VerifyCallback) {
        ModifyRealNameService.phoneCaptcha(ticket,
            phone,
            userName,
            callback
        )
    }


    /**
     * 验证短信验证码
     */
    fun verifyMobileCaptcha(ticket: String, captcha: String, callback: ModifyRealNameService.VerifyCallback) {
        // 短信验证码为空
        if (captcha.isEmpty()) {
            // On an empty code only a toast appears; callback is never invoked, so the caller gets
            // no result in this case.
            ReplaceableUIManager.showToast(MDKTools.getString("captcha_empty"))
            return
        }

        // A code made only of spaces is not empty and still reaches the service.
        ModifyRealNameService.verifyMobileCaptcha(ticket, captcha,  callback)
    }
}

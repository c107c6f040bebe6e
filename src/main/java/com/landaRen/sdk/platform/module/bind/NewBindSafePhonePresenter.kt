/*
 * Runs the two-stage flow for binding a safe phone number. getCaptcha checks the number and
 * requests a ticket from the model. Once a successful ticket arrives, it stores the ticket and
 * passes a human-machine verification before asking the model to send an SMS code. bind then
 * checks the number, the stored ticket and a six-character code before startBindSafeMobile submits
 * them. getCaptcha must succeed first, because the ticket field is the only link between the two
 * stages.
 */
package com.landaRen.sdk.platform.module.bind

import android.text.TextUtils
import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaRen.support.utils.Tools
import com.landaren.combo.plugin.ui.BaseInterfacePresenter
import com.landaren.combo.plugin.ui.ReplaceableUIManager

class NewBindSafePhonePresenter(currentInterfaceId: String) : BaseInterfacePresenter(currentInterfaceId) {

    /**
     * onFailed has an empty default, so callers may implement only onSuccess; neither method is
     * called when the ticket request fails or the verification does not pass.
     */
    interface IGetCaptchaCallback {
        fun onSuccess()
        fun onFailed() {}
    }

    /**
     * Set only from a successful createTicket response and then reused by every later bind call;
     * bind shows the no_captcha toast while it is null or empty.
     */
    private var ticket: String? = null

    private var model = BindSafePhoneModel()

    /**
     * 第一步获取ticket
     * 第二步请求发送验证码
     */
    fun getCaptcha(mobile: String?, uid: String?, token: String?, callback: IGetCaptchaCallback) {
        if (TextUtils.isEmpty(mobile)) {
            ReplaceableUIManager.showToast(MDKTools.getString("phone_empty"))
            return
        }
        if (!Tools.isPhone(mobile)) {
            ReplaceableUIManager.showToast(MDKTools.getString("invaild_phone"))
            return
        }
        val subsciption = model.createTicket(getUid(uid), getToken(token))
            .subscribe(object : ProgressSubscriber<TicketEntity>() {
                override fun call(t: TicketEntity?) {
                    // Inside run, this is the TicketEntity, so this.ticket is the response's
                    // ticket, while the qualified this writes the presenter's field; a null or
                    // unsuccessful response ends the flow with no callback.
                    t?.run {
                        if (isSuccess) {
                            this@NewBindSafePhonePresenter.ticket = t.ticket
                            sendCaptcha(this.ticket, mobile, callback)
                        }
                    }
                }
            })
        compositeSubscription.add(subsciption)
    }

    private fun getUid(uid: String?) = uid
    private fun getToken(token: String?) = token

    /**
     * The mobile number arrives as area and the ticket as dyId; the SMS request is made only
     * inside passed, using the verification's own ticket, and traceVerify reports 9 before
     * verification, then 10 on success or 11 on error.
     */
    private fun sendCaptcha(dyId: String?, area: String?, callback: IGetCaptchaCallback) {
        MDKInternalTracker.traceVerify(2, 9)
        ManMachineVerify.verify("/shield/api/mobileCaptcha", "bind_mobile", null, area, null, object : ManMachineVerify.MMVerifyCallback {

            override fun passed(ticket: String?) {
                val subscription = model.sendCaptcha("bind_mobile", dyId, area, true, ticket)
                    .subscribe(object : ProgressSubscriber<Any>() {
                        override fun call(t: Any?) {
                            callback.onSuccess()
                            MDKInternalTracker.traceVerify(2, 10)
                        }

                        override fun onError(e: Throwable?) {
                            super.onError(e)
                            callback.onFailed()
                            MDKInternalTracker.traceVerify(2, 11)
                        }
                    })

                compositeSubscription.add(subscription)
            }
        })
    }

    fun bind(mobile: String?, captcha: String?, uid: String?) {
        if (TextUtils.isEmpty(mobile)) {
            ReplaceableUIManager.showToast(MDKTools.getString("phone_empty"))
            return
        }
        if (!Tools.isPhone(mobile)) {
            ReplaceableUIManager.showToast(MDKTools.getString("invaild_phone"))
            return
        }
        if (TextUtils.isEmpty(ticket)) {
            ReplaceableUIManager.showToast(MDKTools.getString("no_captcha"))
            return
        }
        if (TextUtils.isEmpty(captcha)) {
            ReplaceableUIManager.showToast(MDKTools.getString("captcha_empty"))
            return
        }
        // The length must be exactly six, so a code such as 12345 is rejected with
        // invaild_captcha.
        if (captcha!!.length != 6) {
            ReplaceableUIManager.showToast(MDKTools.getString("invaild_captcha"))
            return
        }
        startBindSafeMobile(captcha, mobile, ticket, uid)
    }

    private fun startBindSafeMobile(mobileCode: String, mobile: String?, dyToken: String?, uid: String?) {
        MDKInternalTracker.traceVerify(2, 12)
        val subscription = model.bindMobile(mobileCode, mobile, dyToken, getUid(uid))
            .subscribe(object : ProgressSubscriber<Any>() {

                // On success the BindManager callback, if set, is told first, and then the
                // interface with currentInterfaceId is closed; on error the screen stays open and
                // only code 14 is traced.
                override fun call(t: Any?) {
                    BindManager.getInstance().bindSafePhoneCallback?.onSuccess()
                    MDKInternalTracker.traceVerify(2, 13)
                    ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                }

                override fun getNoticeText(): String {
                    return MDKTools.getString("bind_request")
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    MDKInternalTracker.traceVerify(2, 14)
                }
            })
        compositeSubscription.add(subscription)
    }
}

/*
 * Runs a ticket-based flow that changes a player's real-name record through AccountService. One
 * call fetches a ticket for the "modify_realname" action. Further calls send and check a phone or
 * email captcha under that ticket, and a final call submits the RSA-encrypted name and identity
 * number. Each captcha call wraps the caller's VerifyCallback so that trace codes are logged
 * before it is notified. The shared, mutable REALNAME_TYPE goes with every trace, and when it
 * equals 3 every toast goes through ToastUtils instead of ReplaceableUIManager.
 */
package com.landaRen.sdk.platform.module.realname.modify

import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.entity.ModifyRealNameEntity
import com.landaRen.sdk.platform.entity.ModifyRealNameRequest
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.sdk.platform.entity.VerifyEmailCaptchaRequest
import com.landaRen.sdk.platform.entity.VerifyMobileCaptchaRequest
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaRen.support.utils.RSAUtils
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.common.BaseResponse
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

object ModifyRealNameService {
    /**
     * This action type is sent with the ticket request, with both captcha verifications and with
     * both ManMachineVerify sends, so every step refers to the same action.
     */
    const val ACTION_TYPE: String = "modify_realname"

    /**
     * Defaults to 2. It is read when each trace or toast actually runs, not when a request starts,
     * so changing it while a request is in flight affects that request's callbacks.
     */
    private var REALNAME_TYPE: Int = 2

    fun setRealNameType(type: Int) {
        REALNAME_TYPE = type
    }

    /**
     * The map is completed without signing. The action runs only when the response reports
     * success, so on a null or failed response the caller is never told. Unlike the handlers
     * below, this subscription sets no schedulers, timeout or retry.
     */
    fun requestTicket(uid: String, token: String, action: (String) -> Unit) {
        val map = hashMapOf(
            "action_type" to ACTION_TYPE,
            "account_id" to uid,
            "game_token" to token
        )
        AccountService.createTicket(HttpCompleteUtils.completeNotSign(map))
            .subscribe(object : ProgressSubscriber <TicketEntity>() {
                override fun call(t: TicketEntity?) {
                    if (t?.isSuccess() == true) {
                        action(t.ticket)
                    }
                }

                // When REALNAME_TYPE is 3 the message goes to ToastUtils. Otherwise it goes to
                // ReplaceableUIManager with the "negative" style, and a null message becomes an
                // empty string. The same branching recurs in every showToast override below.
                override fun showToast(msg: String?) {
                    if (REALNAME_TYPE == 3) {
                        com.landaren.combo.support.ToastUtils.show(msg)
                    } else {
                        ReplaceableUIManager.showToast(msg ?: "" , "negative")
                    }
                }
            })
    }

    /**
     * 校验邮箱验证码
     */
   fun verifyEmailCaptcha(ticket : String, captcha : String, callback: VerifyCallback) {
       // Code 13 is logged when verification starts. Code 14 is logged on success, and code 15 is
       // logged for both expiry and failure. Each is logged before the caller's matching callback
       // runs.
       MDKInternalTracker.traceRealName(REALNAME_TYPE, 13)
       val traceCallback = object : VerifyCallback {
           override fun onSuccess() {
               MDKInternalTracker.traceRealName(REALNAME_TYPE, 14)
               callback.onSuccess()
           }

           override fun onTicketExpired() {
               MDKInternalTracker.traceRealName(REALNAME_TYPE, 15)
               callback.onTicketExpired()
           }

           override fun onFailed() {
               MDKInternalTracker.traceRealName(REALNAME_TYPE, 15)
               callback.onFailed()
           }

       }
       AccountService.verifyEmailCaptcha(
           VerifyEmailCaptchaRequest(ticket, ACTION_TYPE, captcha)
       ).ticketCommonHandler(traceCallback)
   }

    /**
     * 校验手机验证码
     */
   fun verifyMobileCaptcha(ticket : String, captcha : String, callback: VerifyCallback) {
       // Follows the same pattern as verifyEmailCaptcha, with codes 6 for start, 7 for success and
       // 8 for expiry or failure.
       MDKInternalTracker.traceRealName(REALNAME_TYPE, 6)
       val traceCallback = object : VerifyCallback {
           override fun onSuccess() {
               MDKInternalTracker.traceRealName(REALNAME_TYPE, 7)
               callback.onSuccess()
           }

           override fun onTicketExpired() {
               MDKInternalTracker.traceRealName(REALNAME_TYPE, 8)
               callback.onTicketExpired()
           }

           override fun onFailed() {
               MDKInternalTracker.traceRealName(REALNAME_TYPE, 8)
               callback.onFailed()
           }
       }
       AccountService.verifyMobileCaptcha(
           VerifyMobileCaptchaRequest(ticket, ACTION_TYPE, captcha)
       ).ticketCommonHandler(traceCallback)
   }

    /**
     * 代扣实名接口
     */
   fun modifyRealName(
        ticket: String,
        realName: String,
        identityCode: String,
        callback: ModifyRealNameCallback
    ) {
        // Both values are encrypted with the same inline key literal, and only the ciphertexts are
        // placed in the request.
        val encryptName = RSAUtils.encryptByPublicKey(
            realName,
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n"
        )
        val encryptPid: String = RSAUtils.encryptByPublicKey(
            identityCode,
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n"
        )
        // No trace codes are logged for this step, and the caller's callback goes straight to
        // modifyRealNameHandler without being wrapped.
        AccountService.modifyRealName(
            ModifyRealNameRequest(
                ticket,
                encryptName,
                encryptPid,
                true
            )
        ).modifyRealNameHandler(callback)
    }

    /**
     * 人机验证发送手机验证码
     */
   fun phoneCaptcha(
        ticket: String, phone: String,
        userName: String, callback: VerifyCallback
    ) {
       // Code 3 is logged when the send starts, code 4 on success and code 5 on expiry or failure.
       // On success a "captcha_success" toast in the "positive" style is shown before the caller's
       // onSuccess.
       MDKInternalTracker.traceRealName(REALNAME_TYPE, 3)
       val traceCallback = object : VerifyCallback {
           override fun onSuccess() {
               MDKInternalTracker.traceRealName(REALNAME_TYPE, 4)
               if (REALNAME_TYPE == 3) {
                   com.landaren.combo.support.ToastUtils.show(MDKTools.getString("captcha_success"))
               } else {
                   ReplaceableUIManager.showToast(MDKTools.getString("captcha_success"), "positive")
               }
               callback.onSuccess()
           }

           override fun onTicketExpired() {
               MDKInternalTracker.traceRealName(REALNAME_TYPE, 5)
               callback.onTicketExpired()
           }

           override fun onFailed() {
               MDKInternalTracker.traceRealName(REALNAME_TYPE, 5)
               callback.onFailed()
           }
       }
        // The phone number goes in the fourth argument, with null in the email position.
        // PhoneCaptchaCallback receives the ticket and the tracing callback, so the outcome
        // reaches the caller only through traceCallback.
        ManMachineVerify.verify("/shield/api/mobileCaptcha",
            ACTION_TYPE, null, phone, userName, PhoneCaptchaCallback(ticket, traceCallback)
        )
    }

    /**
     * 人机验证发送邮件验证码
     */
    fun emailCaptcha(
        ticket: String, email: String,
        userName: String, callback: VerifyCallback
    ) {
        // Code 10 is logged when the send starts, code 11 on success and code 12 on expiry or
        // failure. The success toast puts the email address into the "send_mail_success" text
        // through safeFormat.
        MDKInternalTracker.traceRealName(REALNAME_TYPE, 10)
        val traceCallback = object : VerifyCallback {
            override fun onSuccess() {
                MDKInternalTracker.traceRealName(REALNAME_TYPE, 11)
                if (REALNAME_TYPE == 3) {
                    com.landaren.combo.support.ToastUtils.show(StringUtils.safeFormat(MDKTools.getString("send_mail_success"), email))
                } else {
                    ReplaceableUIManager.showToast(
                        StringUtils.safeFormat(
                            MDKTools.getString("send_mail_success"),
                            email
                        ), "positive"
                    )
                }
                callback.onSuccess()
            }

            override fun onTicketExpired() {
                MDKInternalTracker.traceRealName(REALNAME_TYPE, 12)
                callback.onTicketExpired()
            }

            override fun onFailed() {
                MDKInternalTracker.traceRealName(REALNAME_TYPE, 12)
                callback.onFailed()
            }

        }
        // This mirrors phoneCaptcha: the email goes in the third argument and null goes in the
        // phone position.
        ManMachineVerify.verify("/shield/api/emailCaptchaByActionTicket",
            ACTION_TYPE, email, null, userName, EmailCaptchaCallback(ticket, traceCallback)
        )
    }

    /**
     * Requests run on the io scheduler and results are delivered on the Android main thread, so
     * callbacks may touch UI. The timeout sits before retry, so each attempt gets its own
     * 20-second window. retry(3) resubscribes after any error, timeouts included, which allows up
     * to four attempts before the error reaches the subscriber.
     */
    internal fun Observable<BaseResponse<Any>>.ticketCommonHandler(callback: VerifyCallback) {
        subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .unsubscribeOn(Schedulers.io())
            .timeout(20, TimeUnit.SECONDS)
            .retry(3)
            .subscribe(object : ProgressSubscriber<BaseResponse<Any>>() {
                override fun call(t: BaseResponse<Any>?) {
                    // A null response is passed on as is, and verifyTicketResponse then fires no
                    // callback.
                    t.verifyTicketResponse(callback)
                }

                override fun showToast(msg: String?) {
                    if (REALNAME_TYPE == 3) {
                        com.landaren.combo.support.ToastUtils.show(msg)
                    } else {
                        ReplaceableUIManager.showToast(msg ?: "" , "negative")
                    }
                }
            })
    }

    /**
     * Same scheduling and timeout rules as ticketCommonHandler, but a timed-out attempt is not
     * resent because the server may already have applied it. On success the entity is
     * forwarded as is and may be null.
     */
    private fun Observable<BaseResponse<ModifyRealNameEntity>>.modifyRealNameHandler(callback: ModifyRealNameCallback) {
        subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .unsubscribeOn(Schedulers.io())
            .timeout(20, TimeUnit.SECONDS)
            .retry { attempts, e -> attempts <= 3 && e !is TimeoutException }
            .subscribe(object : ProgressSubscriber<BaseResponse<ModifyRealNameEntity>>() {
                override fun call(t: BaseResponse<ModifyRealNameEntity>?) {
                    // On a null response no callback fires, so the caller hears nothing for that
                    // request.
                    t?.let {
                        if (it.isSuccess()) {
                            callback.onSuccess(it.data)
                        } else {
                            // -276: the ticket has expired
                            if (it.retCode == -276) {
                                callback.onTicketExpired()
                            } else {
                                if (REALNAME_TYPE == 3) {
                                    com.landaren.combo.support.ToastUtils.show(it.message())
                                } else {
                                    // This branch shows message() without the "negative" style
                                    // argument that the showToast overrides pass.
                                    ReplaceableUIManager.showToast(it.message())
                                }
                                callback.onFailed()
                            }
                        }
                    }
                }

                override fun showToast(msg: String?) {
                    if (REALNAME_TYPE == 3) {
                        com.landaren.combo.support.ToastUtils.show(msg)
                    } else {
                        ReplaceableUIManager.showToast(msg ?: "" , "negative")
                    }
                }
            })

    }

    /**
     * Maps one response to exactly one of the three callbacks. A success goes to onSuccess, and
     * code -276 goes to onTicketExpired. Any other failure first shows the server message through
     * the REALNAME_TYPE-dependent toast, then calls onFailed. A null receiver triggers nothing.
     */
    private fun BaseResponse<Any>?.verifyTicketResponse(callback: VerifyCallback) {
        this?.let {
            if (it.isSuccess()) {
                callback.onSuccess()
            } else {
                // -276: the ticket has expired
                if (it.retCode == -276) {
                    callback.onTicketExpired()
                } else {
                    if (REALNAME_TYPE == 3) {
                        com.landaren.combo.support.ToastUtils.show(it.message())
                    } else {
                        ReplaceableUIManager.showToast(it.message())
                    }
                    callback.onFailed()
                }
            }
        }
    }

    /**
     * When a response arrives, the captcha methods report through exactly one of these methods,
     * invoked on the main thread.
     */
    interface VerifyCallback {

        fun onSuccess()

        /**
         * 应在该回调内重新获取ticket
         */
        fun onTicketExpired()

        fun onFailed()

    }

    /**
     * modifyRealName reports through this interface. Its success carries the response entity, and
     * expiry and failure follow the same rules as VerifyCallback.
     */
    interface ModifyRealNameCallback {

        fun onSuccess(entity: ModifyRealNameEntity?)

        /**
         * 应在该回调内重新获取ticket
         */
        fun onTicketExpired()

        fun onFailed()

    }
}

/*
 * Runs a two-step email check. getCaptcha swaps uid and token for a ticket, runs the human
 * verification challenge, and then asks the server to mail a captcha. verify later submits the
 * typed code together with that ticket. The stored ticket links the two steps, so verify can only
 * reach the server after a successful getCaptcha. Every request's subscription is added to
 * compositeSubscription.
 */
package com.landaRen.sdk.platform.module.bind

import android.text.TextUtils
import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaren.combo.support.ToastUtils

@Deprecated("使用plugin ui重构")
class VerifyEmailPresenter(activity: VerifyEmailActivity) :
    BaseMvpPresenter<VerifyEmailActivity, VerifyEmailModel>(activity, VerifyEmailModel()) {

    /**
     * Stays empty until a successful createTicket result arrives, and verify refuses to run while
     * it is empty.
     */
    private var ticket = ""

    fun getCaptcha(uid: String?, token: String?) {
        compositeSubscription.add(
            mModel.createTicket(uid, token)
                .subscribe(object : ProgressSubscriber<TicketEntity?>() {
                    override fun call(result: TicketEntity?) {
                        // A null or unsuccessful result leaves the old ticket in place and sends
                        // no mail.
                        if (result != null) {
                            if (result.isSuccess) {
                                ticket = result.ticket
                                sendCaptcha(result.ticket)
                            }
                        }
                    }
                })
        )
    }

    private fun sendCaptcha(ticket: String) {
        MDKInternalTracker.traceVerify(2, 2)
        ManMachineVerify.verify(
            "/shield/api/emailCaptchaByActionTicket",
            "bind_mobile",
            null,
            null,
            null,
            object : ManMachineVerify.MMVerifyCallback {
                // The mail request is sent only after the challenge passes, and the header it
                // returns goes with the request.
                override fun passed(header: String) {
                    compositeSubscription.add(
                        mModel.sendCaptcha("bind_mobile", ticket, null, true, header)
                            .subscribe(object : ProgressSubscriber<Any?>() {
                                override fun call(t: Any?) {
                                    // The countdown starts only once the server has accepted the
                                    // send request.
                                    mActivity.mLayout?.startTiming()
                                    MDKInternalTracker.traceVerify(2, 3)
                                }

                                override fun onError(e: Throwable?) {
                                    super.onError(e)
                                    MDKInternalTracker.traceVerify(2, 4)
                                }
                            })
                    )
                }
            })
    }

    /**
     * Checks run in order: empty code, then missing ticket, then length. With a ticket set,
     * "12345" shows the invalid toast, and null shows the empty toast.
     */
    fun verify(captchaMayNull: String?) {
        val captcha = captchaMayNull ?: ""
        if (TextUtils.isEmpty(captcha)) {
            ToastUtils.show(MDKTools.getString("captcha_mail_empty"))
            return
        }
        if (TextUtils.isEmpty(ticket)) {
            ToastUtils.show(MDKTools.getString("no_captcha"))
            return
        }
        if (captcha.length != 6) {
            ToastUtils.show(MDKTools.getString("invaild_mail_captcha"))
            return
        }
        MDKInternalTracker.traceVerify(2, 5)
        compositeSubscription.add(
            mModel.verifyEmail("bind_mobile", ticket, captcha)
                .subscribe(object : ProgressSubscriber<Any?>() {
                    override fun call(t: Any?) {
                        // The host activity is finished before the success callback fires.
                        mActivity.sdkActivity.finish()
                        BindManager.getInstance().verifyEmailCallback?.onSuccess()
                        MDKInternalTracker.traceVerify(2, 6)
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        MDKInternalTracker.traceVerify(2, 7)
                    }
                })
        )
    }

}

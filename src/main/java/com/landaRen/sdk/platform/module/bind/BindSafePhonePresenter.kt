/*
 * Checks phone and captcha input and runs the binding in two steps. getCaptcha first asks the
 * model for a ticket, then runs man-machine verification and requests a captcha for the phone.
 * bind later checks the input and submits it with that ticket. The ticket field links the steps:
 * it is set only by a successful ticket request, so bind stops with a toast until getCaptcha has
 * succeeded. Each request is added to compositeSubscription.
 */
package com.landaRen.sdk.platform.module.bind

import android.text.TextUtils
import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaRen.support.utils.Tools
import com.landaren.combo.support.ToastUtils

@Deprecated("使用plugin ui重构")
internal class BindSafePhonePresenter(activity: BindSafePhoneActivity) :
    BaseMvpPresenter<BindSafePhoneActivity, BindSafePhoneModel>(activity, BindSafePhoneModel()) {

    /**
     * Null until a ticket request succeeds; each later success overwrites it.
     */
    var ticket: String? = null

    fun getCaptcha(mobile: String?, uid: String?, token: String?) {
        // Invalid input shows a toast and returns before any request is made.
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.show(MDKTools.getString("phone_empty"))
            return
        }
        if (!Tools.isPhone(mobile)) {
            ToastUtils.show(MDKTools.getString("invaild_phone"))
            return
        }
        compositeSubscription.add(mModel.createTicket(getUid(uid), getToken(token)).subscribe(

            object : ProgressSubscriber<TicketEntity>() {
                override fun call(t: TicketEntity?) {
                    // A failed or null response leaves ticket unchanged and sends no captcha.
                    if (t?.isSuccess() == true) {
                        ticket = t.getTicket()
                        sendCaptcha(t.getTicket(), mobile)
                    }
                }

            }
        ))
    }

    private fun sendCaptcha(ticket: String?, mobile: String?) {
        MDKInternalTracker.traceVerify(2, 9)
        // The captcha request is made only inside passed, using the header that verification
        // returns; if verification never passes, nothing is sent.
        ManMachineVerify.verify("/shield/api/mobileCaptcha",
            "bind_mobile", null, mobile, null, object : ManMachineVerify.MMVerifyCallback {
                override fun passed(header: String?) {
                    compositeSubscription.add(mModel.sendCaptcha("bind_mobile",ticket, mobile,true,header).subscribe(object : ProgressSubscriber<Any>() {
                        override fun call(t: Any?) {
                            // The countdown starts only after the captcha request succeeds.
                            mActivity.mLayout.startTiming()
                            MDKInternalTracker.traceVerify(2, 10)
                        }

                        override fun onError(e: Throwable?) {
                            super.onError(e)
                            // On failure no countdown starts, so the user can ask again at once.
                            MDKInternalTracker.traceVerify(2, 11)
                        }
                    }))
                }
            })
    }


    fun bind(mobile: String?, captcha: String?, uid: String?) {
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.show(MDKTools.getString("phone_empty"))
            return
        }
        if (!Tools.isPhone(mobile)) {
            ToastUtils.show(MDKTools.getString("invaild_phone"))
            return
        }
        // The ticket is checked before the captcha, so a user who never obtained one sees
        // no_captcha even when a code is typed.
        if (TextUtils.isEmpty(ticket)) {
            ToastUtils.show(MDKTools.getString("no_captcha"))
            return
        }
        if (TextUtils.isEmpty(captcha)) {
            ToastUtils.show(MDKTools.getString("captcha_empty"))
            return
        }
        // Only length is checked: "12345" (5 characters) is rejected, while any 6 characters pass.
        if (captcha!!.length != 6) {
            ToastUtils.show(MDKTools.getString("invaild_captcha"))
            return
        }
        startBindSafeMobile(captcha, mobile, ticket, uid)
    }

    private fun startBindSafeMobile(captcha: String, mobile: String?, ticket: String?, uid: String?) {
        MDKInternalTracker.traceVerify(2, 12)

        compositeSubscription.add(
            mModel.bindMobile(captcha, mobile, ticket, getUid(uid)).subscribe(
                object :
                    ProgressSubscriber<Any>(){
                    override fun call(t: Any?) {
                        // The screen closes before onSuccess is called on the callback.
                        mActivity.getSdkActivity().finish()
                        BindManager.getInstance().bindSafePhoneCallback?.onSuccess()
                        MDKInternalTracker.traceVerify(2, 13)
                    }

                    // Replaces the default progress text shown while the bind request runs.
                    override fun getNoticeText(): String {
                        return MDKTools.getString("bind_request")
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        // On failure the screen stays open, so the user can retry with the same
                        // ticket.
                        MDKInternalTracker.traceVerify(2, 14)
                    }
                }
            )
        )
    }


    /**
     * Returns its argument unchanged, as getToken does.
     */
    private fun getUid(uid: String?): String? {
        return uid
    }


    private fun getToken(token: String?): String? {
        return token
    }
}

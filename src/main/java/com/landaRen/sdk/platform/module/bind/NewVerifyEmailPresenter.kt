/*
 * Runs a two-step email check for the "bind_mobile" action. getCaptcha trades uid and token for an
 * action ticket, stores it in the ticket field, passes a ManMachineVerify check and then asks the
 * server to email a code. verify later submits that code with the stored ticket, so it needs an
 * earlier successful getCaptcha or it stops at a toast. Every Rx subscription made here goes into
 * compositeSubscription, and each presenter method and callback first hands the call to m__m when
 * that redirects.
 */
package com.landaRen.sdk.platform.module.bind

import android.text.TextUtils
import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaren.combo.plugin.ui.BaseInterfacePresenter
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class NewVerifyEmailPresenter(currentInterfaceId: String) :
    BaseInterfacePresenter(currentInterfaceId) {
    @Suppress("PropertyName")
    companion object {
        // Set by the hotfix runtime to redirect calls into a patch.
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    private var model: VerifyEmailModel = VerifyEmailModel()

    /**
     * Action ticket from the last successful createTicket; it stays empty until then, and verify
     * reads empty as "no code requested yet".
     */
    private var ticket = ""


    /**
     * Only a non-null TicketEntity with isSuccess moves on to sendCaptcha; a null or failed ticket
     * ends the flow without calling either method of callback.
     */
    fun getCaptcha(uid: String?, token: String?, callback: IGetCaptchaCallback) {
        if (m__m != null && m__m?.isRedirect(0) == true) {
            m__m?.invocationDispatch(
                0,
                this@NewVerifyEmailPresenter,
                uid,
                token,
                callback
            )
            return
        }
        val subscription = model.createTicket(uid, token)
            .subscribe(object : ProgressSubscriber<TicketEntity>() {
                override fun call(ticket: TicketEntity?) {
                    // Inside the anonymous subscriber, this is the subscriber, not the presenter,
                    // so that is the receiver the redirect gets.
                    if (m__m != null && m__m?.isRedirect(0) == true) {
                        m__m?.invocationDispatch(
                            0,
                            this, ticket
                        )
                        return
                    }

                    if (ticket != null && ticket.isSuccess) {
                        // The ticket is stored before the email is sent, so verify can still use
                        // it even if sending fails.
                        this@NewVerifyEmailPresenter.ticket = ticket.getTicket()
                        sendCaptcha(ticket.getTicket(), callback)
                    }
                }
            })
        compositeSubscription.add(subscription)
    }

    /**
     * The email request is sent only from passed, with the header the check returns; nothing here
     * handles a check that does not pass.
     */
    private fun sendCaptcha(ticket: String, callback: IGetCaptchaCallback) {
        if (m__m != null && m__m?.isRedirect(1) == true) {

            m__m?.invocationDispatch(
                1, this@NewVerifyEmailPresenter, ticket, callback
            )
            return

        }

        MDKInternalTracker.traceVerify(2, 2)

        ManMachineVerify.verify(
            "/shield/api/emailCaptchaByActionTicket",
            "bind_mobile",
            null, null, null,
            object : ManMachineVerify.MMVerifyCallback {

                override fun passed(header: String) {
                    if (m__m != null && m__m?.isRedirect(0) == true) {
                        m__m?.invocationDispatch(
                            0,
                            this, header
                        )
                        return
                    }

                    // The ticket parameter is sent, not the field; when called from getCaptcha
                    // both hold the same value.
                    val subscription = model.sendCaptcha("bind_mobile", ticket, null, true, header)
                        .subscribe(object : ProgressSubscriber<Any>() {
                            override fun call(obj: Any?) {

                                if (m__m != null && m__m?.isRedirect(0) == true) {

                                    m__m?.invocationDispatch(
                                        0, this, obj
                                    )
                                    return

                                }
                                callback.onSuccess()

                                MDKInternalTracker.traceVerify(2, 3)

                            }

                            override fun onError(throwable: Throwable?) {
                                if (m__m != null && m__m?.isRedirect(1) == true) {

                                    m__m?.invocationDispatch(
                                        1, this, throwable
                                    )
                                    return

                                }


                                // ProgressSubscriber's own error handling runs first, and only
                                // then is the caller told through onFailed.
                                super.onError(throwable)

                                callback.onFailed()

                                MDKInternalTracker.traceVerify(2, 4)

                            }
                        })

                    // This subscription is created and added only after the check passes, so it
                    // joins compositeSubscription later than the ticket request.
                    compositeSubscription.add(subscription)
                }
            }
        )
    }


    /**
     * The checks run in a fixed order: empty code, then missing ticket, then length; each one
     * shows its own toast and returns before any request.
     */
    fun verify(captchaMayNull: String?) {
        if (m__m != null && m__m?.isRedirect(2) == true) {

            m__m?.invocationDispatch(
                2,
                this@NewVerifyEmailPresenter, captchaMayNull
            )
            return

        }

        // A null code becomes "", so it takes the first, empty-code branch.
        val captcha = captchaMayNull ?: ""

        if (TextUtils.isEmpty(captcha)) {
            ReplaceableUIManager.showToast(MDKTools.getString("captcha_mail_empty"))
            return
        }
        if (TextUtils.isEmpty(ticket)) {
            ReplaceableUIManager.showToast(MDKTools.getString("no_captcha"))
            return
        }

        // Only the length is checked, not the characters: "12345" (5) is rejected, while any
        // 6-character string such as "12ab56" is sent.
        if (captcha.length != 6) {
            ReplaceableUIManager.showToast(MDKTools.getString("invaild_mail_captcha"))
            return
        }

        MDKInternalTracker.traceVerify(2, 5)

        val subscription = model.verifyEmail("bind_mobile", ticket, captcha)
            .subscribe(object : ProgressSubscriber<Any>() {
                override fun call(obj: Any?) {
                    if (m__m != null && m__m?.isRedirect(0) == true) {

                        m__m?.invocationDispatch(
                            0, this, obj
                        )
                        return

                    }
                    // The callback is nullable; if BindManager holds none, the trace and closing
                    // the interface still happen.
                    BindManager.getInstance().verifyEmailCallback?.onSuccess()

                    MDKInternalTracker.traceVerify(2, 6)

                    ReplaceableUIManager.closeUserInterface(currentInterfaceId)

                }

                override fun onError(throwable: Throwable?) {
                    if (m__m != null && m__m?.isRedirect(1) == true) {

                        m__m?.invocationDispatch(
                            1, this, throwable
                        )
                        return

                    }

                    // On error the interface stays open and the ticket is kept, so verify can be
                    // called again with another code.
                    super.onError(throwable)
                    MDKInternalTracker.traceVerify(2, 7)

                }
            })
        compositeSubscription.add(subscription)
    }

    /**
     * onFailed has an empty default, so implementers need only override onSuccess.
     */
    interface IGetCaptchaCallback {
        fun onSuccess()
        fun onFailed() {}
    }

}

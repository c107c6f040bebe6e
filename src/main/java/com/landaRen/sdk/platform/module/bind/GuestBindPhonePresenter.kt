/*
 * Drives the guest phone-binding screen in two steps: getCaptcha validates the number and runs the
 * man-machine check, then realGetCaptcha requests an SMS code; login validates number and code and
 * submits them with the action returned by the code request. actionType links the two steps, so
 * login only proceeds after a successful code request. A login result routes to reactivation, to
 * the real-name flow, or to startBinding. Every method and callback first offers its call to the
 * RuntimeDirector in m__m and skips its own body when that director redirects it.
 */
package com.landaRen.sdk.platform.module.bind

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.callback.PhoneLoginEntityProgressSubscriber
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.entity.LoginOrRegistCaptchaResp
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.login.reactive.ReactivateManager
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.support.utils.Tools
import com.landaren.combo.support.ToastUtils
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

@Deprecated(
        message = "使用plugin ui重构"
)
class GuestBindPhonePresenter(activity: GuestBindPhoneActivity) : BaseBindPresenter<GuestBindPhoneActivity, GuestBindPhoneModel>(activity, GuestBindPhoneModel()) {
    /**
     * Action returned by the last successful code request; empty means no code was requested or
     * the last request failed, and login refuses to continue while it is empty.
     */
    var actionType: String = ""
        get() {
            // Index 0 redirects the getter and index 1 the setter; without a director the backing
            // field is used directly.
            val runtimeDirector = GuestBindPhonePresenter.m__m
            if (runtimeDirector?.isRedirect(0) == true) {
                return (runtimeDirector.invocationDispatch(
                        0,
                        this@GuestBindPhonePresenter,
                        *ArrayHelper.EMPTY
                ) as String)
            }
            return field
        }
        set(value) {
            val runtimeDirector = GuestBindPhonePresenter.m__m
            if (runtimeDirector?.isRedirect(1) == true) {
                runtimeDirector.invocationDispatch(
                        1,
                        this@GuestBindPhonePresenter,
                        *arrayOf<Any?>(value)
                )
            } else {
                field = value
            }
        }

    /**
     * Entry point for requesting a code: an empty number or one that Tools.isPhone rejects only
     * shows a toast, so no request is made.
     */
    fun getCaptcha(mobile: String?) {
        val runtimeDirector = GuestBindPhonePresenter.m__m
        if (runtimeDirector?.isRedirect(2) == true) {
            runtimeDirector.invocationDispatch(
                    2,
                    this@GuestBindPhonePresenter,
                    *arrayOf<Any?>(mobile)
            )
            return
        }
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.show(MDKTools.getString("phone_empty")) // 手机号为空
            return
        }
        if (Tools.isPhone(mobile)) {
            // The code request waits until the verification callback's passed fires, and the
            // header it supplies is forwarded to realGetCaptcha.
            ManMachineVerify.verify("/shield/api/loginCaptcha", "login", null, mobile, null, object : ManMachineVerify.MMVerifyCallback {
                // hotfix redirect hook for this callback
                var m__m: RuntimeDirector? = null

                override fun passed(header: String?) {
                    val runtimeDirector = m__m
                    if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                        runtimeDirector.invocationDispatch(0, this, *arrayOf<Any?>(header))
                    } else {
                        this@GuestBindPhonePresenter.realGetCaptcha(mobile, header)
                    }
                }
            })
            return
        } else {
            ToastUtils.show(MDKTools.getString("invaild_phone")) // 手机号不正确
            return
        }
    }

    // 发送真实验证码
    private fun realGetCaptcha(mobile: String?, verifyHeader: String?) {
        val runtimeDirector = GuestBindPhonePresenter.m__m
        if (runtimeDirector?.isRedirect(3) == true) {
            runtimeDirector.invocationDispatch(
                    3,
                    this@GuestBindPhonePresenter,
                    *arrayOf<Any?>(mobile, verifyHeader)
            )
            return
        }
        // mobile is asserted non-null because getCaptcha only calls this after its empty and
        // isPhone checks; the subscription joins the presenter's other requests in
        // compositeSubscription.
        val subscription = mModel.sendCapcha(mobile!!, verifyHeader).subscribe(object : ProgressSubscriber<LoginOrRegistCaptchaResp>() {
            // hotfix redirect hook for this subscriber
            var m__m: RuntimeDirector? = null

            // Text shown while the request is in progress.
            override fun getNoticeText(): String? {
                var runtimeDirector = m__m
                if (runtimeDirector?.isRedirect(1) == true) {
                    return runtimeDirector.invocationDispatch(
                            1,
                            this,
                            *ArrayHelper.EMPTY
                    ) as String
                }
                return MDKTools.getString("phone_message_request")
            }

            override fun call(loginOrRegistCaptchaResp: LoginOrRegistCaptchaResp) {
                val runtimeDirector = m__m
                if (runtimeDirector?.isRedirect(0) == true) {
                    runtimeDirector.invocationDispatch(
                            0,
                            this,
                            *arrayOf<Any?>(loginOrRegistCaptchaResp)
                    )
                    return
                }
                ToastUtils.show(MDKTools.getString("captcha_success"))
                // A null action is stored as empty, which login treats the same as no code
                // requested.
                this@GuestBindPhonePresenter.actionType = loginOrRegistCaptchaResp.action ?: ""
                mActivity.getCaptchaSuccess()
            }

            override fun onError(e: Throwable) {
                val runtimeDirector = m__m
                if (runtimeDirector?.isRedirect(2) == true) {
                    runtimeDirector.invocationDispatch(
                            2,
                            this,
                            *arrayOf<Any?>(e)
                    )
                    return
                }
                super.onError(e)
                // Clearing the action on failure forces a new successful code request before
                // login, even if an earlier request succeeded.
                this@GuestBindPhonePresenter.actionType = ""
            }
        })
        compositeSubscription.add(subscription)
    }

    /**
     * Checks run in a fixed order, each failure showing its own toast and stopping: empty number,
     * invalid number, empty code, code length other than 6 (a five-character code gets the
     * invalid-captcha toast), then a missing action.
     */
    fun login(mobile: String?, captcha: String?) {
        val runtimeDirector = GuestBindPhonePresenter.m__m
        if (runtimeDirector?.isRedirect(4) == true) {
            runtimeDirector.invocationDispatch(
                    4,
                    this@GuestBindPhonePresenter,
                    *arrayOf<Any?>(mobile, captcha)
            )
            return
        }
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.show(MDKTools.getString("phone_empty")) // 手机号为空
            return
        }
        if (Tools.isPhone(mobile)) {
            if (TextUtils.isEmpty(captcha)) {
                ToastUtils.show(MDKTools.getString("captcha_empty")) // 验证码为空
                return
            }
            if (captcha!!.length == 6) {
                if (TextUtils.isEmpty(this.actionType)) {
                    ToastUtils.show(MDKTools.getString("no_captcha"))
                    return
                }
                // The stored action is passed along with number and code; the progress subscriber
                // is bound to the host sdkActivity.
                val phoneLogin = mModel.phoneLogin(mobile!!, captcha, this.actionType)
                val activity1: Activity = (mActivity as GuestBindPhoneActivity).sdkActivity
                val subscription = phoneLogin.subscribe(object: PhoneLoginEntityProgressSubscriber(activity1) {
                    // hotfix redirect hook for this subscriber
                    var m__m: RuntimeDirector? = null

                    override fun getNoticeText(): String? {
                        var runtimeDirector = m__m
                        if (runtimeDirector?.isRedirect(1) == true) {
                            return runtimeDirector.invocationDispatch(
                                    1,
                                    this,
                                    *ArrayHelper.EMPTY
                            ) as String
                        }
                        return MDKTools.getString("phone_message_request")
                    }

                    override fun call0(entity: PhoneLoginEntity) {
                        val runtimeDirector = m__m
                        if (runtimeDirector?.isRedirect(0) == true) {
                            runtimeDirector.invocationDispatch(
                                    0,
                                    this,
                                    *arrayOf<Any?>(entity)
                            )
                            return
                        }
                        // The returned account takes the typed number as its login name and type
                        // 1, and keeps the current account's loginTime, or 0 when there is none.
                        val account = entity.account.toAccount()
                        account.loginAccount = mobile
                        account.type = 1
                        account.loginTime = MDKAccountManager.getCurrentAccount()?.loginTime ?: 0L
                        // tempAccount is set before branching, so every outcome below sees the new
                        // account; onError clears it again.
                        MDKConfig.getInstance().tempAccount = account
                        // Reactivation takes priority over real-name binding; only when neither is
                        // needed does binding start directly.
                        if (entity.isReactiveRequired) {
                            MDKConfig.getInstance().loggingAccount = account
                            ReactivateManager.navigate()
                            return
                        } else if (entity.needBindRealName()) {
                            // This screen closes before the real-name flow opens; the flow
                            // receives the code, uid and token as intent extras, with 3 as the
                            // last argument.
                            mActivity.sdkActivity.finish()
                            // 绑定实名
                            val intent = Intent()
                            intent.putExtra("code", captcha)
                            intent.putExtra("uid", account.uid)
                            intent.putExtra("token", account.token)
                            RealNameManager.getInstance().open("com.landaRen.sdk.platform.module.bind.NewGuestBindPhoneActivity", intent, 3)
                            return
                        } else {
                            // startBinding comes from the base presenter and runs after
                            // tempAccount was set above.
                            this@GuestBindPhonePresenter.startBinding()
                        }
                    }

                    override fun onError(e: Throwable) {
                        val runtimeDirector = m__m
                        if (runtimeDirector?.isRedirect(2) == true) {
                            runtimeDirector.invocationDispatch(2, this, *arrayOf<Any?>(e))
                        } else {
                            super.onError(e)
                            // A failed login leaves no pending account behind.
                            MDKConfig.getInstance().tempAccount = null
                        }
                    }
                })
                compositeSubscription.add(subscription)
            } else {
                ToastUtils.show(MDKTools.getString("invaild_captcha")); // 验证码不正确
                return
            }
        } else {
            ToastUtils.show(MDKTools.getString("invaild_phone"))
            return
        }
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}

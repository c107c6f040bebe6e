/*
 * Drives email registration in two stages for an activity presenter. startMMT validates the inputs
 * and asks the model to create an MMT of type "2". It then hands the result to the abstract
 * startMMT overload, as either toGeeJson output (type 1) or an aliScene string (type 2). register
 * RSA-encrypts the password, calls the model and passes a successful PhoneLoginEntity to the
 * abstract finish. Errors go to the base subscriber or to showError, depending on isShowError.
 * Each request's subscription is added to compositeSubscription.
 */
package com.landaRen.sdk.platform.module.bind

import android.text.TextUtils
import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.callback.PhoneLoginEntityProgressSubscriber
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.entity.CreateMMTEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.support.utils.RSAUtils
import com.landaren.combo.support.ToastUtils
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject
import rx.Subscription

/**
 * email注册复用类
 */
abstract class BaseRegisterEmailPresenter<T : BaseMvpActivity<*>>(mBaseView: T,
                                                                  mBaseModel: BindEmailSinglePwdModel)
    : BaseMvpPresenter<T, BindEmailSinglePwdModel>(mBaseView, mBaseModel) {
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    fun startMMT(email: String?, password: String?) {
        if (null != m__m && m__m?.isRedirect(0) == true) {
            m__m?.invocationDispatch(0, this, email, password); return
        }
        // Both empty checks run before any request. Each failure shows a localized toast and
        // returns without creating an MMT.
        if (TextUtils.isEmpty(email)) {
            ToastUtils.show(MDKTools.getString("username_empty"))
            return
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(MDKTools.getString("password_empty"))
            return
        }
        // 创建mmt, type 传 2
        val bindSubscriber: Subscription = mModel.createMMT("2").subscribe(object : ProgressSubscriber<CreateMMTEntity?>() {
            // This field shadows the companion m__m, so the checks inside this subscriber use a
            // separate field that starts as null.
            var m__m: RuntimeDirector? = null

            override fun call(t: CreateMMTEntity?) {
                if (null != m__m && m__m?.isRedirect(0) == true) {
                    m__m?.invocationDispatch(0, this, t); return
                }
                // A null entity is ignored, so no verification stage starts.
                if (null == t) return
                if (t.isGee) {
                    // email and password were checked non-empty above, so their !! hold. In the
                    // else branch, a null aliScene makes the !! throw.
                    startMMT(1, t.toGeeJson(), "",
                            email!!, password!!)
                } else {
                    startMMT(2, null, t.mmtData?.aliScene!!,
                            email!!, password!!)
                }

            }

            override fun getNoticeText(): String {
                    if (null != m__m && m__m?.isRedirect(1) == true) {
                        return m__m?.invocationDispatch(1, this, *ArrayHelper.EMPTY) as String
                    }
                    return MDKTools.getString("phone_message_request")
                }
        })
        // Adding the subscription to compositeSubscription lets it be cleared together with the
        // presenter's other subscriptions.
        compositeSubscription.add(bindSubscriber)
    }

    /**
     * The defaults give a null gee and an empty ali, which is the shape the type 1 call passes
     * explicitly.
     */
    abstract fun startMMT(type: Int, gee: JSONObject? = null, ali: String = "",
                          email: String, password: String)

    fun register(email: String?,
                 password: String?,
                 mmtKey: String? = null,
                 geetestChallenge: String? = null,
                 geetestValidate: String? = null,
                 geetestSeccode: String? = null,
                 noticeText: String? = null,
                 captcha: String? = "") {
        if (null != m__m && m__m?.isRedirect(1) == true) {
            m__m?.invocationDispatch(1, this, email, password, mmtKey, geetestChallenge, geetestValidate, geetestSeccode, noticeText, captcha); return
        }
        // The model receives this ciphertext, made with the embedded public key, never the plain
        // password.
        val encryptPwd = RSAUtils.encryptByPublicKey(password,
                "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n")
        val observable = mModel.register(email,
                encryptPwd,
                mmtKey,
                geetestChallenge,
                geetestValidate,
                geetestSeccode, captcha)
        // the subscriber's own noticeText property would shadow the parameter
        val requestNoticeText = noticeText
        val sub = object : PhoneLoginEntityProgressSubscriber(mActivity.sdkActivity) {
            var m__m: RuntimeDirector? = null

            override fun call0(entity: PhoneLoginEntity) {
                if (null != m__m && m__m?.isRedirect(0) == true) {
                    m__m?.invocationDispatch(0, this, entity); return
                }
                finish(email, password, entity)
            }

            override fun getNoticeText(): String {
                    if (null != m__m && m__m?.isRedirect(1) == true) {
                        return m__m?.invocationDispatch(1, this, *ArrayHelper.EMPTY) as String
                    }
                    // A null or empty noticeText falls back to the "phone_message_request" key.
                    // Otherwise noticeText itself is looked up as a string key.
                    return MDKTools.getString(if (TextUtils.isEmpty(requestNoticeText)) "phone_message_request" else requestNoticeText)
                }

            override fun onError(e: Throwable) {
                if (null != m__m && m__m?.isRedirect(2) == true) {
                    m__m?.invocationDispatch(2, this, e); return
                }
                // The branch below runs on the sdk activity's UI thread. With isShowError true the
                // base subscriber handles the error. Otherwise the dialog is dismissed, the
                // subscriber completes, and showError receives the error and the email.
                mActivity.sdkActivity.runOnUiThread {
                    if (isShowError) {
                        super.onError(e)
                    } else {
                        dismissDialog()
                        onCompleted()
                        showError(e, email)
                    }
                }
            }
        }
        val subscription: Subscription = observable.subscribe(sub)
        compositeSubscription.add(subscription)
    }

    abstract fun finish(email: String?, password: String?, entity: PhoneLoginEntity)
    /**
     * This defaults to true, so register's errors go to the base subscriber unless a subclass
     * overrides it.
     */
    open val isShowError: Boolean
        get() {
            if (null != m__m && m__m?.isRedirect(2) == true) {
                return m__m?.invocationDispatch(2, this, *ArrayHelper.EMPTY) as Boolean
            }

            return true
        }

    /**
     * Register's error path calls this when isShowError is false. The base version does nothing.
     */
    open fun showError(e: Throwable?, email: String?) {
        if (null != m__m && m__m?.isRedirect(3) == true) {
            m__m?.invocationDispatch(3, this, e, email); return
        }
    }

}

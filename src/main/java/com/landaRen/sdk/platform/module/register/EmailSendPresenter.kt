/*
 * Runs the email registration screen: it checks the user's input, asks the model for a
 * verification challenge, sends an email code and finally registers the account. startMMT tells
 * the activity which challenge form to show, and the results of that challenge can be passed to
 * sendCaptch as either the four geetest values or aliData. register sends the encrypted password,
 * saves the returned account as the current one and then either reports the login or opens
 * real-name verification. Every request's subscription goes into compositeSubscription, along with
 * the presenter's other requests.
 */
package com.landaRen.sdk.platform.module.register

import android.text.TextUtils
import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.callback.PhoneLoginEntityProgressSubscriber
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.TwoBottomBtnDialog
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.CreateMMTEntity
import com.landaRen.sdk.platform.entity.MMTEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.support.http.APIException
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.RSAUtils
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.language.MultiLangManager
import com.landaren.combo.net.rxadapter.HttpException
import com.landaren.combo.support.ToastUtils
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class EmailSendPresenter constructor(activity: EmailSendActivity) :
    BaseMvpPresenter<EmailSendActivity, EmailSendModel>(activity, EmailSendModel()) {

    /**
     * An empty or null email only shows a toast and makes no request; a null entity in the
     * callback is ignored.
     */
    fun startMMT(email: String?) {
        if (TextUtils.isEmpty(email)) {
            ToastUtils.show(MDKTools.getString("username_empty"))
        } else {
            val subscription = mModel.createMMT("2")
                    .subscribe(object : ProgressSubscriber<CreateMMTEntity>() {
                        override fun call(t: CreateMMTEntity?) {
                            if (t == null) {
                                return
                            }
                            // Mode 1 passes the JSON from toGeeJson, and mode 2 passes the
                            // aliScene from mmtData instead.
                            if (t.isGee) {
                                mActivity.startMMT(1, t.toGeeJson())
                            } else {
                                mActivity.startMMT(2, null, t.mmtData?.aliScene!!)
                            }
                        }
                    })
            compositeSubscription.add(subscription)
        }
    }

    /**
     * Every challenge parameter is optional, so the email code can also be requested with no
     * challenge data, in which case data stays null.
     */
    fun sendCaptch(email: String?, mmtKey: String? = null,
                   geetestChallenge: String? = null, geetestValidate: String? = null,
                   geetestSeccode: String? = null,aliData:String?=null) {
        if (TextUtils.isEmpty(email)) {
            ToastUtils.show(MDKTools.getString("email_empty"))
        } else {
            var data: MMTEntity? = null
            // The geetest entity is built only when mmtKey is non-empty and StringUtils.isEmpty
            // reports the three geetest values as not empty.
            if (!TextUtils.isEmpty(mmtKey)
                    && !StringUtils.isEmpty(geetestChallenge, geetestValidate, geetestSeccode)) {
                data = MMTEntity()
                data.key = mmtKey!!
                data.geetestChallenge = geetestChallenge!!
                data.geetestValidate = geetestValidate!!
                data.geetestSeccode = geetestSeccode!!
            }
            // This check comes second, so a non-empty aliData replaces any geetest entity; when
            // both are supplied, only aliData is sent.
            if (!TextUtils.isEmpty(aliData)){
                data = MMTEntity()
                data.aliData = aliData!!
            }

            // The email can be unwrapped here because TextUtils.isEmpty treats null as empty, so
            // the check above has already ruled it out.
            val subscription = mModel.sendEmailCaptcha("regist", email!!,data)
                    .subscribe(object : ProgressSubscriber<Any>() {
                        override fun call(t: Any?) {
                            // The email is formatted into the success template before the activity
                            // is told that the code was sent.
                            ToastUtils.show(StringUtils.safeFormat(MDKTools.getString("send_mail_success"), email))
                            mActivity.getCaptchaSuccess()
                        }
                    })
            compositeSubscription.add(subscription)
        }
    }

    /**
     * Fields are checked in order (email, password, captcha), and only the first missing one is
     * reported.
     */
    fun register(email: String?, password: String?, captch: String?) {
        if (TextUtils.isEmpty(email)) {
            ToastUtils.show(MDKTools.getString("username_empty"))
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.show(MDKTools.getString("password_empty"))
        } else if (TextUtils.isEmpty(captch)) {
            ToastUtils.show(MDKTools.getString("captcha_empty"))
        } else {
            // The password is RSA-encrypted with a fixed public key, so the plaintext never
            // reaches the model.
            val pswd = RSAUtils.encryptByPublicKey(password, "MIGfMA0GCSuIMKy6SEANNQVGW9YETHGTnUKAyALBvikzLUHU2WKzk/mrzIH+BZv5fS4HicZEymas8FOW8cNxUDqZacieSszvIYBIaUK1O2bpXMW5iGX6nBxu1nGdR9ym\n2KaHAvoioh80bYHenr0BpuVYMiuJGKKV81CpIuDOD4Sc/xdrFijxlKQGrIEbXz+R\nPtMg44kMoCStdj+rRSIRNRVZ\n")
            // The four empty strings fill the other register parameters, which this email flow
            // does not use.
            val subscription = mModel.register(email, pswd, "", "", "", "", captch)
                .subscribe(object : PhoneLoginEntityProgressSubscriber(mActivity.sdkActivity) {
                    override fun call0(entity: PhoneLoginEntity) {
                        val account = entity.account
                        val acc = account?.toAccount()
                        // When the response has no account, a timeout message is shown and nothing
                        // is saved.
                        if (acc == null) {
                            ToastUtils.show(MDKTools.getString("network_time_out"))
                            return
                        }
                        acc.setLoginAccount(email)
                        acc.setType(2)
                        acc.setNewAccount()
                        // The saved or updated record returned by DBManager becomes the current
                        // account, and the screen is finished before the branch below.
                        MDKConfig.getInstance().setCurrentAccount(DBManager.getInstance().saveOrUpdate(acc))
                        mActivity.sdkActivity.finish()
                        if (entity.account.isRealName) {
                            // Because the type was set to 2 just above, the last argument,
                            // acc.getType() == 3, is always false on this path.
                            LoginManager.getInstance().loginResult(acc.getUid(), acc.getToken(), acc.getType() == 3)
                        } else {
                            //登录，走实名，在走回调
                            goRealName()
                        }
                    }

                    // The error is handled on the UI thread. An APIException with no description,
                    // an UnknownHostException, a ConnectException and any other error all show the
                    // unknown-host message, while a SocketTimeoutException or HttpException shows
                    // the timeout message.
                    override fun onError(e: Throwable?) {
                        mActivity.sdkActivity.runOnUiThread(object : Runnable {
                            override fun run() {
                                dismissDialog()
                                val noNetStr = MultiLangManager.getString("network_no_connection")

                                if (e is APIException) {
                                    if (TextUtils.isEmpty(e.getDescribe())) {
                                        ToastUtils.show(MultiLangManager.getString("http_unknow_host"))
                                    } else {
                                        // When the email is already registered, a two-button
                                        // dialog appears, and only button 1 starts account login.
                                        if (e.isEmailReg) {
                                            TwoBottomBtnDialog(mActivity.sdkActivity, object : TwoBottomBtnDialog.OnClick {
                                                override fun onClick(which: Int) {
                                                    if (which == 1) {
                                                        LoginManager.getInstance().accountLogin(null)
                                                    }
                                                }
                                            }, "email_exist", "re_register", "go_login").show()
                                        } else {
                                            ToastUtils.show(e.describe)
                                        }
                                    }
                                    LogUtils.e("http error " + e.message)
                                } else if (e is UnknownHostException) {
                                    ToastUtils.show(MultiLangManager.getString("http_unknow_host"))
                                } else if (e is SocketTimeoutException || e is HttpException) {
                                    ToastUtils.show(MultiLangManager.getString("http_time_out"))
                                } else if (e is ConnectException) {
                                    ToastUtils.show(MultiLangManager.getString("http_unknow_host"))
                                } else {
                                    ToastUtils.show(MultiLangManager.getString("http_unknow_host"))
                                }
                            }
                        })
                    }
                })
            compositeSubscription.add(subscription)
        }
    }

    /**
     * Real-name verification is opened with mode 2, and GoRealNameCallback handles its result.
     */
    fun goRealName() {
        RealNameManager.getInstance().open(GoRealNameCallback(), 2)
    }
}

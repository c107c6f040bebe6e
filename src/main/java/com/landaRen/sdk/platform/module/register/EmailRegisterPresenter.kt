/*
 * Drives email registration for EmailRegisterActivity. startRegister validates the input and asks
 * the user to confirm the address. Depending on init config, it then checks whether the email
 * exists, registers at once, or hands off to the activity's captcha flow. The account check sends
 * the user to the captcha flow, to an "email exists" dialog, or to sending a verification code. On
 * success, finish saves the new account as current, closes the activity, and either reports the
 * login or opens real-name verification; showError turns request failures into toasts or the same
 * dialog.
 */
package com.landaRen.sdk.platform.module.register

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.EnsureTipsDialog
import com.landaRen.sdk.platform.common.view.TwoBottomBtnDialog
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.CheckAccountEntity
import com.landaRen.sdk.platform.entity.MMTEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.bind.BaseRegisterEmailPresenter
import com.landaRen.sdk.platform.module.bind.BindEmailSinglePwdModel
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.support.http.APIException
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.language.MultiLangManager
import com.landaren.combo.net.rxadapter.HttpException
import com.landaren.combo.support.ToastUtils
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import org.json.JSONObject

/**
 * Still wires the full registration flow, although it is marked deprecated.
 */
@Deprecated(message = "国内已无邮箱注册功能")
class EmailRegisterPresenter(activity: EmailRegisterActivity) :
    BaseRegisterEmailPresenter<EmailRegisterActivity>(
        activity, BindEmailSinglePwdModel()
    ) {


    /**
     * Validates the input, then asks the model whether userName is already an account; the
     * optional arguments carry a finished captcha result. An empty userName or password shows a
     * toast and sends nothing.
     */
    fun checkEmail(userName: String?,
                   password: String?,
                   mmtKey: String? = null,
                   geetestChallenge: String? = null,
                   geetestValidate: String? = null,
                   geetestSeccode: String? = null,
                   aliData: String? = null) {

        if (TextUtils.isEmpty(userName)) {
            ToastUtils.show(MDKTools.getString("email_empty"))
            return
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(MDKTools.getString("password_empty"))
            return
        }

        // Two sources can fill the entity. The first is a key, accepted only when mmtKey and the
        // geetest values pass the emptiness check; only the key is stored, and the geetest values
        // just gate it. The second is aliData, and a non-empty aliData builds a fresh entity, so a
        // key set just before is dropped. With neither source, null is sent.
        var mVerificationEntity: MMTEntity? = null
        if (!TextUtils.isEmpty(mmtKey) &&
            !StringUtils.isEmpty(geetestChallenge, geetestValidate, geetestSeccode)) {
            mVerificationEntity = MMTEntity()
            mVerificationEntity.key = mmtKey!!
        }
        if (!TextUtils.isEmpty(aliData)) {
            mVerificationEntity = MMTEntity()
            mVerificationEntity.aliData = aliData!!
        }
        val subscription = mModel
            .checkAccount(userName!!,
                MDKConfig.getInstance().gameConfig.deviceId,
                mVerificationEntity)
            .subscribe(object : ProgressSubscriber<CheckAccountEntity>() {
                override fun getNoticeText(): String {
                    return MDKTools.getString("phone_message_request")
                }

                override fun call(t: CheckAccountEntity?) {
                    // mmtRequred means the server wants a captcha first, so the two-argument
                    // startMMT inherited from BaseRegisterEmailPresenter runs instead of
                    // registering.
                    if (t!!.mmtRequred) {
                        startMMT(userName!!, password!!)
                    } else if (t.exist) {
                        // For an existing email, button 1 of this dialog leads to account login
                        // through CheckEmailExistClick.
                        TwoBottomBtnDialog(mActivity.sdkActivity as Context,
                            CheckEmailExistClick,
                            "email_exist",
                            "re_register",
                            "go_login").show()
                    } else {
                        // For a new email, the email, password and the activity's root view go to
                        // RegisterManager, which sends a verification code.
                        RegisterManager.getInstance().emailRegisterSendCode(mActivity.sdkActivity as Context, userName!!, password!!, mActivity.root)
                    }
                }
            })
        // Kept in compositeSubscription so this request is tracked with the presenter's other
        // subscriptions.
        compositeSubscription.add(subscription)
    }

    /**
     * Nothing is sent until the user confirms the email in the dialog. An empty userName or
     * password shows a toast and no dialog.
     */
    fun startRegister(userName: String?, password: String?) {

        if (TextUtils.isEmpty(userName)) {
            ToastUtils.show(MDKTools.getString("username_empty"))
            return
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(MDKTools.getString("password_empty"))
            return
        }
        val mEnsureTipsDialog = EnsureTipsDialog(mActivity.sdkActivity as Context,
            StringUtils.safeFormat(MDKTools.getString("ensure_email"), userName),
            MDKTools.getString("register_login"))
        mEnsureTipsDialog.ensureListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                mEnsureTipsDialog.dismiss()
                // If disableMMt and enableEmailCaptcha are both set, the input goes through
                // checkEmail with empty captcha fields, so its verification entity stays null. If
                // only disableMMt is set, it registers at once with empty captcha values.
                // Otherwise the captcha flow runs first.
                if (MDKConfig.getInstance().initConfig.disableMMt) {
                    if (MDKConfig.getInstance().initConfig.enableEmailCaptcha) {
                        checkEmail(userName,
                            password,
                            "",
                            "",
                            "",
                            "",
                            null)
                    } else {
                        register(userName!!,
                            password!!,
                            "",
                            "",
                            "",
                            "",
                            MDKTools.getString("register_request"))
                    }

                } else {
                    startMMT(userName!!, password!!)
                }

            }
        }
        mEnsureTipsDialog.show()
    }

    /**
     * Requires entity.account to be non-null. The account is saved with type 2 and the email as
     * loginAccount, and the record returned by DBManager becomes the current account.
     */
    override fun finish(userName: String?, password: String?, entity: PhoneLoginEntity) {
        val account = entity.account!!.toAccount()
        account.loginAccount = userName
        account.type = 2
        account.setNewAccount()
        MDKConfig.getInstance().currentAccount = DBManager.getInstance().saveOrUpdate(account)
        mActivity.sdkActivity.finish()
        // A real-name-verified account reports the login at once; type was set to 2 above, so the
        // third argument is false. Otherwise real-name verification opens instead.
        if (entity.account!!.isRealName) {
            LoginManager.getInstance().loginResult(account.uid,
                account.token,
                account.type == 3)
        } else {
            goRealName()
        }
    }

    /**
     * Captcha requests go straight to the activity, along with the type, geetest data, aliData and
     * the credentials.
     */
    override fun startMMT(type: Int, geetest: JSONObject?, aliData: String, email: String, password: String) {
        mActivity.startMMT(type, geetest, aliData, email, password)
    }

    /**
     * Called by finish when the new account is not real-name verified.
     */
    fun goRealName() {
        RealNameManager.getInstance().open(GoRealNameCallback(), 2)
    }

    override val isShowError: Boolean get() {
        return false
    }

    /**
     * An APIException with an empty describe shows http_unknow_host. One flagged isEmailReg opens
     * the email-exists dialog wired to ShowErrorExistClick, and any other describe is shown as it
     * is. SocketTimeoutException and HttpException show http_time_out; every other error,
     * including UnknownHostException and ConnectException, shows http_unknow_host.
     */
    override fun showError(e: Throwable?, username: String?) {
        //拦截已存在的邮箱已存在的错误，自定义提示
        MultiLangManager.getString("network_no_connection")
        if (e is APIException) {
            if (TextUtils.isEmpty((e as APIException).describe)) {
                ToastUtils.show(MultiLangManager.getString("http_unknow_host"))
            } else {
                if ((e as APIException).isEmailReg) {
                    TwoBottomBtnDialog(mActivity.sdkActivity as Context,
                        ShowErrorExistClick,
                        "email_exist",
                        "re_register",
                        "go_login").show()
                } else {
                    ToastUtils.show((e as APIException).describe)
                }
            }
            LogUtils.e("http error " + e?.message)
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

}

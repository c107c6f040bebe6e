/*
 * Signs in with an email account and password and attaches it to the current guest account,
 * routing through device-grant, safe-phone or real-name steps first when the server asks for them.
 * The activity calls startMMT for a captcha challenge, sendCaptcha for an email code, and login,
 * which runs human-machine verification before realLogin sends the request. A successful login is
 * stored as the temporary account in MDKConfig, and startBinding later reads it, binds it to the
 * guest uid, and on success promotes it to the current account. Every request subscription goes
 * into compositeSubscription, and each method first asks m__m whether its own index (0 to 8) is
 * redirected, returning early if so.
 */
package com.landaRen.sdk.platform.module.bind

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.callback.BindSafePhoneCallback
import com.landaRen.sdk.platform.callback.PhoneLoginEntityProgressSubscriber
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.CreateMMTEntity
import com.landaRen.sdk.platform.entity.LoginEntity
import com.landaRen.sdk.platform.entity.MMTEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.init.InitManager
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.support.ToastUtils
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject
import java.util.HashMap

@Deprecated("用不到这个场景了")
class BindEmailSinglePwdPresenter(activity: BindEmailSinglePwdActivity) :
    BaseRegisterEmailPresenter<BindEmailSinglePwdActivity>(
        activity, BindEmailSinglePwdModel()
    ) {
    /**
     * Sends an email captcha with purpose "regist"; on success it toasts the formatted success
     * text containing the email, then calls the activity's getCaptchaSuccess.
     */
    fun sendCaptcha(
        email: String?,
        mmtKey: String?,
        geetestChallenge: String?,
        geetestValidate: String?,
        geetestSeccode: String?
    ) {
        // When the hotfix director redirects index 0, all five arguments are forwarded and none of
        // the code below runs.
        m__m?.let {
            if (it.isRedirect(0)) {
                it.invocationDispatch(0, this, email, mmtKey, geetestChallenge, geetestValidate, geetestSeccode)
                return
            }
        }
        if (TextUtils.isEmpty(email)) {
            ToastUtils.show(MDKTools.getString("email_empty"))
            return
        }
        var mmtEntity: MMTEntity? = null
        // Challenge data is attached only when mmtKey is non-empty and StringUtils.isEmpty reports
        // the three geetest values as not empty; otherwise null is sent. For example, a key with
        // an empty seccode sends no challenge. The !! assertions below depend on these checks.
        if (!TextUtils.isEmpty(mmtKey) && !StringUtils.isEmpty(
                geetestChallenge,
                geetestValidate,
                geetestSeccode
            )
        ) {
            mmtEntity = MMTEntity()
            mmtEntity.key = mmtKey!!
            mmtEntity.geetestChallenge = geetestChallenge!!
            mmtEntity.geetestValidate = geetestValidate!!
            mmtEntity.geetestSeccode = geetestSeccode!!
        }
        val subscription1 = mModel.sendEmailCaptcha("regist", email!!, mmtEntity).subscribe(
            object : ProgressSubscriber<Any?>() {
                override fun call(`object`: Any?) {
                    ToastUtils.show(StringUtils.safeFormat(MDKTools.getString("send_mail_success"), email))
                    mActivity.getCaptchaSuccess()
                }
            }
        )
        // Tracked with the presenter's other requests in compositeSubscription.
        compositeSubscription.add(subscription1)
    }

    /**
     * Only checks that email is non-empty; the email itself is not sent, and the model is asked
     * for a challenge of type "2".
     */
    fun startMMT(email: String?) {
        m__m?.let {
            if (it.isRedirect(1)) {
                it.invocationDispatch(1, this, email)
                return
            }
        }
        if (TextUtils.isEmpty(email)) {
            ToastUtils.show(MDKTools.getString("username_empty"))
            return
        }
        val subscription1 = (mModel as BindEmailSinglePwdModel).createMMT("2").subscribe(
            object : ProgressSubscriber<CreateMMTEntity?>() {
                override fun call(createMMTEntity: CreateMMTEntity?) {
                    // A null result ends the flow with no message.
                    if (createMMTEntity == null) {
                        return
                    }
                    // Geetest challenges go to the activity as JSON. Otherwise the aliScene string
                    // is passed, and the !! throws if mmtData or aliScene is null.
                    if (createMMTEntity.isGee) {
                        mActivity.startMMT(TYPE_GEE, createMMTEntity.toGeeJson())
                    } else {
                        mActivity.startMMT(TYPE_ALI, ali = createMMTEntity.mmtData?.aliScene!!)
                    }
                }
            }
        )
        compositeSubscription.add(subscription1)
    }

    /**
     * Checks run in order: username, then password, then length. A 5-character password such as
     * "abc12" shows invaild_password, while 6 characters pass.
     */
    fun login(username: String?, password: String?) {
        m__m?.let {
            if (it.isRedirect(2)) {
                it.invocationDispatch(2, this, username, password)
                return
            }
        }
        if (TextUtils.isEmpty(username)) {
            ToastUtils.show(MDKTools.getString("username_empty"))
            return
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(MDKTools.getString("password_empty"))
            return
        }
        if (password!!.length < 6) {
            ToastUtils.show(MDKTools.getString("invaild_password"))
            return
        }
        // Verification uses path "/shield/api/login" and scene "login". Only the passed callback
        // is implemented, so realLogin runs only after verification succeeds, and it receives the
        // header that verification produced.
        ManMachineVerify.verify(
            mActivity.getSdkActivity() as Activity?,
            "/shield/api/login",
            "login",
            null,
            null,
            username,
            object : ManMachineVerify.MMVerifyCallback {
                override fun passed(header: String) {
                    realLogin(username, password, header)
                }
            })
    }

    private fun realLogin(username: String?, password: String?, header: String) {
        m__m?.let {
            if (it.isRedirect(3)) {
                it.invocationDispatch(3, this, username, password, header)
                return
            }
        }
        // The verification header from login is forwarded to the model's login request.
        val login = (mModel as BindEmailSinglePwdModel).login(username, password, header)
        val subscription1 = login.subscribe(
            object : PhoneLoginEntityProgressSubscriber(
                mActivity.getSdkActivity() as Activity
            ) {
                override fun call0(parentEntity: PhoneLoginEntity) {
                    val loginEntity = parentEntity.account
                    val account: Account = loginEntity.toAccount()
                    // The temp account is stored with loginAccount set to the typed username and
                    // type 2 before any branch, because startBinding and the later screens read it
                    // from MDKConfig.
                    account.loginAccount = username
                    account.type = 2
                    MDKConfig.getInstance().setTempAccount(account)
                    // Device grant takes precedence over the safe-mobile requirement; only when
                    // neither applies does the flow go straight on to binding or real name.
                    if (parentEntity.isDeviceGrantRequired) {
                        val intent = Intent()
                        // The intent carries this activity's class name as back_model, together
                        // with the credentials and bind_single_type, so the login-verify screen
                        // can come back here. The two booleans passed below only say whether
                        // mobile and safeMobile are non-empty.
                        intent.putExtra("back_model", "com.landaRen.sdk.platform.module.bind.BindEmailSinglePwdActivity")
                        intent.putExtra("username", username)
                        intent.putExtra("password", password)
                        intent.putExtra("bind_single_type",true)
                        LoginManager.getInstance().startLoginVerify(
                            mActivity.getSdkActivity() as Activity?,
                            loginEntity.verifyMobile,
                            loginEntity.verifyType,
                            !TextUtils.isEmpty(loginEntity.mobile),
                            !TextUtils.isEmpty(loginEntity.safeMobile),
                            parentEntity,
                            null,
                            intent
                        )
                    } else if (parentEntity.isSafeMobileRequired) {
                        // The layout is hidden while safe-phone binding is shown. onSuccess and
                        // onBack show it again, and onClose finishes the whole activity instead.
                        mActivity.getMLayout()?.visibility = View.GONE
                        BindManager.getInstance().bindSafePhone(
                            object : BindSafePhoneCallback {
                                override fun onSuccess() {
                                    goBindOrRealName(loginEntity, account, username, password)
                                    mActivity.getMLayout()?.visibility = View.VISIBLE
                                }

                                override fun onBack() {
                                    mActivity.getMLayout()?.visibility = View.VISIBLE
                                }

                                override fun onClose() {
                                    mActivity.getSdkActivity().finish()
                                }
                            },
                            account.uid,
                            account.token,
                            account.email
                        )
                    } else {
                        goBindOrRealName(loginEntity, account, username, password)
                    }
                }

                // Notice text the progress subscriber uses while the login request runs.
                override fun getNoticeText(): String {
                    return MDKTools.getString("phone_message_request")
                }
            }
        )
        compositeSubscription.add(subscription1)
    }

    /**
     * An account that has passed real-name checks is bound at once. Any other account opens
     * real-name with its credentials, uid, token and bind_single_type, in mode 3.
     */
    private fun goBindOrRealName(
        loginEntity: LoginEntity,
        account: Account,
        username: String?,
        password: String?
    ) {
        m__m?.let {
            if (it.isRedirect(4)) {
                it.invocationDispatch(4, this, loginEntity, account, username, password)
                return
            }
        }
        if (loginEntity.isRealName) {
            startBinding()
        } else {
            val intent = Intent()
            intent.putExtra("username", username)
            intent.putExtra("password", password)
            intent.putExtra("uid", account.uid)
            intent.putExtra("token", account.token)
            intent.putExtra("bind_single_type", true)
            RealNameManager.getInstance().open("", intent, 3)
        }
    }

    /**
     * Sets up the temp account the same way realLogin does, but skips the device-grant and
     * safe-phone checks, then binds or goes to real name based on isRealName.
     */
    override fun finish(email: String?, password: String?, entity: PhoneLoginEntity) {
        m__m?.let {
            if (it.isRedirect(5)) {
                it.invocationDispatch(5, this, email, password, entity)
                return
            }
        }
        val account: Account = entity.account.toAccount()
        account.loginAccount = email
        account.type = 2
        MDKConfig.getInstance().setTempAccount(account)
        val loginEntity = entity.account
        if (loginEntity.isRealName) {
            startBinding()
        } else {
            goRealName(email, password)
        }
    }

    /**
     * The email and password arguments are ignored; only type, gee and ali reach the activity.
     */
    override fun startMMT(type: Int, gee: JSONObject?, ali: String, email: String, password: String) {
        m__m?.let {
            if (it.isRedirect(6)) {
                it.invocationDispatch(6, this, type, gee, ali, email, password)
                return
            }
        }
        mActivity.startMMT(type, gee, ali)
    }

    /**
     * Expects setTempAccount to have run first, because aid and token come from the temp account.
     * guest_id comes from the current account and is null when there is none. completeSign adds
     * the request signature over these five fields.
     */
    fun startBinding() {
        m__m?.let {
            if (it.isRedirect(7)) {
                it.invocationDispatch(7, this, *ArrayHelper.EMPTY)
                return
            }
        }
        val hashMap: HashMap<String, Any?> = HashMap()
        val account = MDKAccountManager.getCurrentAccount()
        hashMap["guest_id"] = account?.uid
        hashMap["device"] = MDKConfig.getInstance().gameConfig.deviceId
        hashMap["aid"] = MDKConfig.getInstance().tempAccount.uid
        hashMap["region"] = MDKConfig.getInstance().gameConfig.region
        hashMap["token"] = MDKConfig.getInstance().tempAccount.token
        val subscription1 = (mModel as BindEmailSinglePwdModel).bind(HttpCompleteUtils.completeSign(hashMap)).subscribe(
            object : ProgressSubscriber<Any>() {
                override fun call(o: Any) {
                    // oldUid must be read before temp2Current replaces the current account, and
                    // newUid and newToken are taken from the temp account before it is promoted.
                    val oldUid = MDKAccountManager.getCurrentAccount()?.uid
                    val newUid = MDKConfig.getInstance().tempAccount.uid
                    val newToken: String = MDKConfig.getInstance().tempAccount.token
                    MDKConfig.getInstance().temp2Current()
                    // The promoted account is saved before the guest record is deleted, and the
                    // activity finishes before any callbacks fire.
                    DBManager.getInstance().saveOrUpdate(MDKAccountManager.getCurrentAccount())
                    DBManager.getInstance().deleteGuest()
                    mActivity.getSdkActivity().finish()
                    val accountManager = MDKAccountManager.getCurrentAccount()
                    // The bind callback fires only if the new current account has a mobile number,
                    // and the real-name callback only if it has an identityCard. Both receive the
                    // new uid.
                    if (!TextUtils.isEmpty(accountManager?.mobile)) {
                        InitManager.callBindCallback(newUid)
                    }
                    val accountManager1 = MDKAccountManager.getCurrentAccount()
                    if (!TextUtils.isEmpty(accountManager1?.identityCard)) {
                        InitManager.callRealNameCallback(newUid)
                    }
                    BindManager.getInstance().bindSuccessTips(
                        MDKAccountManager.getCurrentAccount()?.showName ?: "",
                        oldUid,
                        newUid,
                        newToken
                    )
                }

                override fun getNoticeText(): String {
                    return MDKTools.getString("bind_request")
                }

                // A failed bind clears the temp account, so a later bind cannot reuse this login,
                // before the default error handling runs.
                override fun onError(e: Throwable?) {
                    MDKConfig.getInstance().setTempAccount(null)
                    super.onError(e)
                }
            }
        )
        compositeSubscription.add(subscription1)
    }

    /**
     * Same real-name launch as the else branch of goBindOrRealName, but uid and token are read
     * from the temp account rather than passed in.
     */
    private fun goRealName(email: String?, password: String?) {
        m__m?.let {
            if (it.isRedirect(8)) {
                it.invocationDispatch(8, this, email, password)
                return
            }
        }
        val intent = Intent()
        intent.putExtra("username", email)
        intent.putExtra("password", password)
        intent.putExtra("uid", MDKConfig.getInstance().tempAccount.uid)
        intent.putExtra("token", MDKConfig.getInstance().tempAccount.token)
        intent.putExtra("bind_single_type", true)
        RealNameManager.getInstance().open("", intent, 3)
    }

    /**
     * TYPE_GEE and TYPE_ALI are the type values handed to the activity's startMMT to pick the
     * challenge kind.
     */
    companion object {
        const val TYPE_GEE = 1
        const val TYPE_ALI = 2

        // Set by the hotfix runtime to redirect calls of this class to patched code.
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}

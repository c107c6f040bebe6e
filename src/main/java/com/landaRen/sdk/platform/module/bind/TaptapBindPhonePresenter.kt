/*
 * Runs a phone-binding flow in stages. getCaptcha validates the number and runs a human-machine
 * check, and realGetCaptcha then requests an SMS code and stores the returned actionType.
 * taptapBind logs in with the phone and code, and createTicket trades the resulting uid and token
 * for a ticket that startBinding uses. goRealNameOrBack then saves the account and opens the first
 * pending identity step. MDKConfig's tempAccount is set on login and cleared on login or bind
 * failure, and every request subscription is added to compositeSubscription.
 */
package com.landaRen.sdk.platform.module.bind

import android.text.TextUtils
import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.callback.PhoneLoginEntityProgressSubscriber
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.entity.LoginOrRegistCaptchaResp
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.login.reactive.ReactivateManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameManager
import com.landaRen.sdk.platform.module.shiren.RealPersonManager
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaRen.support.http.APIException
import com.landaRen.support.utils.Tools
import com.landaren.combo.support.ToastUtils

class TaptapBindPhonePresenter(activity: TaptapBindPhoneActivity) :
    BaseMvpPresenter<TaptapBindPhoneActivity, TaptapBindPhoneModel>(activity, TaptapBindPhoneModel()) {

    /**
     * Empty until a captcha request succeeds and reset to empty when one fails; taptapBind refuses
     * to proceed while it is empty and passes it to phoneLogin.
     */
    var actionType = ""
    /**
     * Set only by taptapBind's success callback; goRealNameOrBack dereferences it with !!, so a
     * phone login must finish before a bind succeeds.
     */
    private var loginEntity: PhoneLoginEntity? = null

    fun createTicket(loginAccount: String, uid: String?, token: String?, macKey: String?, kid: String?) {
        val subscription = (mModel as TaptapBindPhoneModel).createTicket(uid, token)
            .subscribe(object : ProgressSubscriber<TicketEntity>() {
                override fun showToast(msg: String) {
                    ToastUtils.show(msg)
                }

                override fun getNoticeText(): String {
                    return MDKTools.getString("bind_request")
                }

                // Only a successful ticket moves on to binding; otherwise the flow stops here,
                // with loginAccount, macKey and kid passed through unchanged.
                override fun call(ticketEntity: TicketEntity) {
                    if (ticketEntity.isSuccess()) {
                        startBinding(loginAccount, ticketEntity.getTicket(), macKey, kid)
                    }
                }

            })
        compositeSubscription.add(subscription)
    }

    fun startBinding(loginAccount: String, ticket: String?, macKey: String?, kid: String?) {
        val subscription = mModel.thirdPartyBind(ticket, macKey, kid).subscribe(object : ProgressSubscriber<Any>() {
            override fun showToast(msg: String) {
                ToastUtils.show(msg)
            }

            override fun onError(e: Throwable) {
                // Any bind failure drops the temporary account stored by taptapBind.
                MDKConfig.getInstance().tempAccount = null

                // A repeated-bind API error gets its own toast and closes the progress dialog here
                // instead of going through the default error handling.
                if (e is APIException && e.isBindRepeated()) {
                    ToastUtils.show(MDKTools.getString("taptap_tips_phone_bind_repeated"))
                    dismissDialog()
                } else {
                    super.onError(e)
                }
            }

            override fun getNoticeText(): String {
                return MDKTools.getString("bind_request")
            }

            override fun call(result: Any) {
                // The response body is ignored, and success alone triggers account saving and
                // routing.
                goRealNameOrBack(loginAccount)
            }
        })
        compositeSubscription.add(subscription)
    }

    /**
     * 获取验证码
     */
    fun getCaptcha(mobile: String?) {
        // Both checks toast and return before any verification or network work starts.
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.show(MDKTools.getString("phone_empty"))
            return
        }
        if (!Tools.isPhone(mobile)) {
            ToastUtils.show(MDKTools.getString("invaild_phone"))
            return
        }


        MDKInternalTracker.trace(MDKInternalTracker.BIND_CAPTCHA)
        // The SMS request is issued only from the passed callback, and the header it receives is
        // forwarded to sendCapcha.
        ManMachineVerify.verify(mActivity.sdkActivity, "/shield/api/loginCaptcha",
            "login", null, mobile, null,
            object : ManMachineVerify.MMVerifyCallback {
                override fun passed(header: String) {
                    realGetCaptcha(mobile, header)
                }
            })
    }

    private fun realGetCaptcha(mobile: String?, verifyHeader: String?) {
        // mobile is non-null here because getCaptcha returns early on empty input.
        val subscription = (mModel as TaptapBindPhoneModel).sendCapcha(mobile!!, verifyHeader)
            .subscribe(object : ProgressSubscriber<LoginOrRegistCaptchaResp>() {
                override fun showToast(msg: String) {
                    ToastUtils.show(msg)
                }

                override fun getNoticeText(): String {
                    return MDKTools.getString("phone_message_request")
                }

                override fun call(loginOrRegistCaptchaResp: LoginOrRegistCaptchaResp) {
                    ToastUtils.show(MDKTools.getString("captcha_success"))
                    // A null action is stored as empty, which taptapBind treats as no captcha
                    // having been requested.
                    actionType = loginOrRegistCaptchaResp.getAction() ?: ""
                    mActivity.getCaptchaSuccess()
                    MDKInternalTracker.trace(MDKInternalTracker.BIND_CAPTCHA_SUCCESS)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // Clearing it means another successful captcha request is needed before
                    // binding.
                    actionType = ""
                    MDKInternalTracker.trace(MDKInternalTracker.BIND_CAPTCHA_FAILED)
                }

            })
        compositeSubscription.add(subscription)
    }

    /**
     * taptap绑定
     */
    fun taptapBind(mobile: String?, captcha: String?, macKey: String?, kid: String?) {
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.show(MDKTools.getString("phone_empty"))
            return
        }
        if (!Tools.isPhone(mobile)) {
            ToastUtils.show(MDKTools.getString("invaild_phone"))
            return
        }
        if (TextUtils.isEmpty(captcha)) {
            ToastUtils.show(MDKTools.getString("captcha_empty"))
            return
        }
        // The code must be exactly six characters, so "12345" or "1234567" is rejected; the !!
        // holds because the empty check above has passed.
        if (captcha!!.length != 6) {
            ToastUtils.show(MDKTools.getString("invaild_captcha"))
            return
        }
        // This catches a bind attempt made without a prior successful getCaptcha.
        if (TextUtils.isEmpty(actionType)) {
            ToastUtils.show(MDKTools.getString("no_captcha"))
            return
        }


        MDKInternalTracker.trace(MDKInternalTracker.BIND_REQUEST)
        val subscription = (mModel as TaptapBindPhoneModel).phoneLogin(mobile!!, captcha, actionType)
            .subscribe(object : PhoneLoginEntityProgressSubscriber(mActivity.sdkActivity) {
                override fun showToast(msg: String) {
                    ToastUtils.show(msg)
                }

                override fun getNoticeText(): String {
                    return MDKTools.getString("bind_request")
                }

                override fun call0(entity: PhoneLoginEntity) {
                    MDKInternalTracker.trace(MDKInternalTracker.BIND_REQUEST_SUCCESS)
                    loginEntity = entity
                    val account = entity.getAccount().toAccount()
                    // Stored before branching so that later failures in the bind chain can clear
                    // it.
                    MDKConfig.getInstance().tempAccount = account

                    // When reactivation is required, the account is marked as logging in and
                    // control passes to ReactivateManager with macKey and kid; no ticket or bind
                    // request is made on this path.
                    if(entity.isReactiveRequired()){
                        MDKConfig.getInstance().loggingAccount = account
                        ReactivateManager.tapNavigate(macKey, kid)
                        mActivity.sdkActivity.finish()
                    }else{
                        // The phone number becomes loginAccount, which goRealNameOrBack saves on
                        // the account.
                        createTicket(mobile, entity.getAccount()?.getUid(), entity.getAccount()?.getToken(), macKey, kid)
                    }

                }

                override fun onError(e: Throwable) {
                    MDKInternalTracker.trace(MDKInternalTracker.BIND_REQUEST_FAILED)
                    super.onError(e)
                    // Tracking and default error handling run first, then the temporary account is
                    // cleared.
                    MDKConfig.getInstance().tempAccount = null
                }
            })
        compositeSubscription.add(subscription)
    }

    private fun goRealNameOrBack(loginAccount: String) {
        val account = loginEntity?.getAccount()?.toAccount()
        // The phone number and type 1 are set on the account before it is persisted, and the saved
        // result becomes the current account.
        account?.loginAccount = loginAccount
        account?.type = 1
        MDKConfig.getInstance().currentAccount = DBManager.getInstance().saveOrUpdate(account)

        // Checks run in order and only the first match is opened; for example, an entity needing
        // both a real-name binding and a modification opens only RealNameManager. Every branch
        // finishes the activity.
        if (loginEntity!!.needBindRealName()) {
            RealNameManager.getInstance().open({
            }, 5)
            mActivity.sdkActivity.finish()
        } else if (loginEntity!!.needModifyRealName()) {
            ModifyRealNameManager.open(loginEntity!!)
            mActivity.sdkActivity.finish()
        } else if (loginEntity!!.needRealPerson()) {
            RealPersonManager.open(loginEntity!!)
            mActivity.sdkActivity.finish()
        } else {
            // Reached only when no identity step is pending, and it reports the saved account's
            // uid and token as the login result.
            LoginManager.getInstance().loginResult(account!!.uid, account.token, false)
            mActivity.sdkActivity.finish()
        }
    }

}

/*
 * Binds a TapTap account to an existing account by chaining three requests: a username and
 * password login, a ticket request using the login's uid and token, and a third-party bind that
 * sends that ticket with macKey and kid. Each step starts the next only from its success callback.
 * The login result is kept in loginEntity so the final routing can save it. Accounts that need
 * reactivation go to reactivation. All others are saved as the current account and sent to
 * real-name, modify-real-name, real-person or login-result handling, depending on flags on the
 * login response.
 */
package com.landaRen.sdk.platform.module.bind

import android.app.Activity
import android.text.TextUtils
import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.callback.PhoneLoginEntityProgressSubscriber
import com.landaRen.sdk.platform.callback.RealNameCallback
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.LoginEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.login.reactive.ReactivateManager
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameManager
import com.landaRen.sdk.platform.module.shiren.RealPersonManager
import com.landaren.combo.support.ToastUtils

@Deprecated("用不到了")
class TaptapBindAccountPresenter(activity: TaptapBindAccountActivity) : BaseMvpPresenter<TaptapBindAccountActivity, TaptapBindAccountModel>(activity, TaptapBindAccountModel()) {
    /**
     * Written by the login callback and read again in goRealNameOrBack. If the login response
     * carries no account it stays null, uid and token are sent as null, and a null account reaches
     * saveOrUpdate.
     */
    var loginEntity: LoginEntity? = null
    /**
     * Empty username or password shows a toast and returns before any request. macKey and kid are
     * not checked here; they are only carried through to startBinding.
     */
    fun taptapBind(username: String, password: String, macKey: String?, kid: String?) {
        if (TextUtils.isEmpty(username)) {
            ToastUtils.show(MDKTools.getString("username_empty"))
            return
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(MDKTools.getString("password_empty"))
            return
        }
        val subscription = mModel!!.login(username, password, null).subscribe(object : PhoneLoginEntityProgressSubscriber(mActivity!!.sdkActivity as Activity) {
            override fun call0(parentEntity: PhoneLoginEntity) {
                loginEntity = parentEntity.account
                val account = loginEntity?.toAccount()
                createTicket(parentEntity, username, account?.uid, account?.token, macKey, kid)
            }

            override fun getNoticeText(): String {
                return MDKTools.getString("bind_request")
            }

            override fun showToast(msg: String?) {
                ToastUtils.show(msg)
            }
        })
        compositeSubscription.add(subscription)
    }

    fun createTicket(parentEntity: PhoneLoginEntity, username: String, uid: String?, token: String?, macKey: String?, kid: String?) {
        val subscription = mModel!!.createTicket(uid, token).subscribe(object : ProgressSubscriber<TicketEntity>() {
            override fun call(ticketEntity: TicketEntity) {
                // An unsuccessful ticket response stops the chain here without a toast or any
                // other callback.
                if (ticketEntity.isSuccess) {
                    startBinding(parentEntity, username, ticketEntity.ticket, macKey, kid)
                }
            }

            override fun getNoticeText(): String {
                return MDKTools.getString("bind_request")
            }

            override fun showToast(msg: String?) {
                ToastUtils.show(msg)
            }
        })
        compositeSubscription.add(subscription)
    }

    fun startBinding(parentEntity: PhoneLoginEntity, username: String, ticket: String?, macKey: String?, kid: String?) {
        val subscription = mModel!!.thirdPartyBind(ticket, macKey, kid).subscribe(object : ProgressSubscriber<Any?>() {
            override fun call(o: Any?) {
                // Accounts needing reactivation are only placed in loggingAccount. They skip
                // saving to the database and all real-name routing.
                if (parentEntity.isReactiveRequired) {
                    MDKConfig.getInstance().loggingAccount = parentEntity.account.toAccount()
                    ReactivateManager.navigate()
                } else {
                    goRealNameOrBack(parentEntity, username)
                }
            }

            override fun getNoticeText(): String {
                return MDKTools.getString("bind_request")
            }

            override fun showToast(msg: String?) {
                ToastUtils.show(msg)
            }
        })
        compositeSubscription.add(subscription)
    }

    private fun goRealNameOrBack(parentEntity: PhoneLoginEntity, username: String) {
        // The login name typed by the user is set on the account before saving, so the stored
        // record holds it.
        val account = loginEntity?.toAccount()
        account?.loginAccount = username
        account?.type = 2
        // The object returned by saveOrUpdate, not the local account, becomes the current account.
        MDKConfig.getInstance().currentAccount = DBManager.getInstance().saveOrUpdate(account)
        mActivity!!.sdkActivity.finish()
        // Real-name binding takes precedence. The modify and real-person checks run only when
        // binding is not needed.
        if (parentEntity.needBindRealName()) {
            RealNameManager.getInstance().open(object : RealNameCallback {
                override fun onSuccess() {
                    reportLoginSuccess()
                }

                override fun onFailed() {
                }
            }, 5)
        } else {
            // Opening the modify screen does not end the routing; the real-person check below
            // still runs after it.
            if (parentEntity.needModifyRealName()) { //是否需要修改实名
                ModifyRealNameManager.open(parentEntity)
            }
            if (parentEntity.needRealPerson()) { //是否需要真人认证
                RealPersonManager.open(parentEntity)
            } else {
                // Login is reported here only when no real-person check is needed. account!!
                // throws if loginEntity was null.
                LoginManager.getInstance().loginResult(account!!.uid, account.token, false)
                LoginSuccessTipsManager.getInstance().showOld()
                reportLoginSuccess()
            }
        }
    }

    private fun reportLoginSuccess() {
        if (MDKConfig.getInstance().initConfig.isTemple || MDKConfig.getInstance().initConfig.isUser) {
        }
    }
}

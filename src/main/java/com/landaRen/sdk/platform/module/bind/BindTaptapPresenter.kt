/*
 * Takes the result of a TapTap verify request and routes the login onward. taptapVerify starts the
 * request through TapTapManager, passing the model as the TapTapVerify contract together with a
 * success callback. That callback builds an account and then either hands it to reactivation, runs
 * safe-phone binding first, or goes straight to goRealNameOrBack. goRealNameOrBack is the common
 * end of the direct path and of a successful binding: it saves the account, finishes the activity
 * and opens the first pending real-name, modify-real-name or real-person step, or completes the
 * login.
 */
package com.landaRen.sdk.platform.module.bind

import android.view.View
import com.landaRen.sdk.platform.callback.BindSafePhoneCallback
import com.landaRen.sdk.platform.callback.RealNameCallback
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.login.third.TapTapManager
import com.landaRen.sdk.platform.module.login.reactive.ReactivateManager
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameManager
import com.landaRen.sdk.platform.module.shiren.RealPersonManager
import com.landaren.combo.support.ToastUtils

@Deprecated("用不到了")
class BindTaptapPresenter(activity: BindTaptapActivity) : BaseMvpPresenter<BindTaptapActivity, BindTaptapModel>(
    activity,
    BindTaptapModel()
) {
    fun taptapVerify(macKey: String?, kid: String?) {
        // A null subscription is reported below with a login-failed toast; otherwise it is added
        // to compositeSubscription.
        val subscription = TapTapManager.getInstance()
            .compilePresenterVerify(mActivity.sdkActivity, mModel as ApiContract.TapTapVerify, macKey, kid, { entity: PhoneLoginEntity ->
                val currentAccount: Account = entity.account.toTapTapAccount().apply {
                    // The login name is set to the nickname and the type is fixed at 4 before any
                    // branch reads the account.
                    this.loginAccount = this.nickName
                    this.type = 4
                }
                // Reactivation is checked before safe-phone binding, and each early return skips
                // the later steps, so in these branches the account is not saved as the current
                // one.
                if (entity.isReactiveRequired()) {
                    // The account is only parked as loggingAccount here; it is neither saved nor
                    // made current.
                    MDKConfig.getInstance().loggingAccount = currentAccount
                    ReactivateManager.navigate()
                    return@compilePresenterVerify
                }
                if (entity.isSafeMobileRequired()) {
                    // The SDK activity's root view is hidden while binding runs; onSuccess and
                    // onBack make it visible again, while onClose finishes the activity instead.
                    mActivity.sdkActivity.window.decorView.visibility = View.GONE
                    BindManager.getInstance().bindSafePhone(object : BindSafePhoneCallback {
                        override fun onSuccess() {
                            goRealNameOrBack(entity, currentAccount)
                            mActivity.sdkActivity.window.decorView.visibility = View.VISIBLE
                        }

                        override fun onBack() {
                            // Backing out of binding drops the current account, so the login does
                            // not go on.
                            MDKConfig.getInstance().clearCurrentAccount()
                            mActivity.sdkActivity.window.decorView.visibility = View.VISIBLE
                        }

                        override fun onClose() {
                            mActivity.sdkActivity.finish()
                        }
                    }, currentAccount.uid, currentAccount.token, currentAccount.email)
                    return@compilePresenterVerify
                }
                goRealNameOrBack(entity, currentAccount)
            }, { })
        if (subscription == null) {
            ToastUtils.show(MDKTools.getString("login_failed"))
        } else {
            compositeSubscription.add(subscription)
        }
    }

    fun goRealNameOrBack(entity: PhoneLoginEntity, currentAccount: Account) {
        // The value returned by saveTapTapAccount, not the local account, becomes the current
        // account.
        MDKConfig.getInstance().currentAccount = DBManager.getInstance().saveTapTapAccount(currentAccount)

        // The activity is finished before any follow-up screen opens, and every branch below runs
        // after that.
        mActivity.sdkActivity.finish()
        // Only the first pending check runs. Only the real-name success callback and the final
        // else branch reach reportLoginSuccess, and only the else branch calls loginResult.
        if (entity.needBindRealName()) {
            RealNameManager.getInstance().open(object : RealNameCallback {
                override fun onSuccess() {
                    reportLoginSuccess()
                }

                override fun onFailed() {}
            }, 5)
        } else if (entity.needModifyRealName()) {
            ModifyRealNameManager.open(entity)
        } else if (entity.needRealPerson()) {
            RealPersonManager.open(entity)
        } else {
            LoginManager.getInstance().loginResult(currentAccount.uid, currentAccount.token, false)
            LoginSuccessTipsManager.getInstance().showOld()
            reportLoginSuccess()
        }
    }

    private fun reportLoginSuccess() {
        if (MDKConfig.getInstance().getInitConfig().isTemple) {
        } else {
            if (MDKConfig.getInstance().getInitConfig().isUser()) {
            }
        }
    }
}

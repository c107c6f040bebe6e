/*
 * Runs the captcha exchange for the verify screen and settles the account afterwards. getCode
 * passes a human-machine check first, then realGetCode requests a pre-grant and keeps the returned
 * ticket. grant needs that ticket plus a non-empty code; on success it stores the new token on the
 * current account, marks isVerified and routes to real-name binding, real-name modification,
 * real-person checking or the login result. isVerified is shared through the companion object with
 * the activity's back data. onCreate resets it, and onDestroy deletes and clears the current
 * account unless it was verified and holds a token.
 */
package com.landaRen.sdk.platform.module.other

import android.text.TextUtils

import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.GameConfig
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.entity.GrantEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.entity.PreGrantEntity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameManager
import com.landaRen.sdk.platform.module.shiren.RealPersonManager
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.plugin.ui.BaseInterfacePresenter
import com.landaren.combo.plugin.ui.ReplaceableUIManager

class NewAccountVerifyPresenter(currentInterfaceId: String, private val entity: PhoneLoginEntity) :
    BaseInterfacePresenter(currentInterfaceId) {

    interface IGetCaptchaCallback {
        fun onSuccess()
        fun onFailed()
    }

    companion object {
        /**
         * Shared by every instance and read by NewAccountVerifyActivity.getBackData.
         */
        var isVerified: Boolean = false
    }

    private var model = AccountVerifyModel()
    /**
     * Stays empty until a pre-grant succeeds and is emptied again on a pre-grant error; grant
     * refuses to run while it is empty.
     */
    private var ticket: String = ""

    fun getCode(phoneNumber: String, way: String, callback: IGetCaptchaCallback) {
        MDKInternalTracker.traceVerify(1, 9)
        // The code request starts only when the check calls passed, and its header is forwarded to
        // the pre-grant call.
        ManMachineVerify.verify("/device/api/preGrantByTicket", "device_grant", null, phoneNumber, null, object:ManMachineVerify.MMVerifyCallback{
            override fun passed(header: String) {
                realGetCode(way, header, callback)
            }
        })
    }

    fun grant(code: String?) {
        // The ticket is checked before the code, so a typed code with no requested captcha still
        // shows no_captcha.
        if (TextUtils.isEmpty(ticket)) {
            val msg = MDKTools.getString("no_captcha")
            ReplaceableUIManager.showToast(msg)
            return
        }
        if (TextUtils.isEmpty(code)) {
            val msg = MDKTools.getString("captcha_empty")
            ReplaceableUIManager.showToast(msg)
            return
        }

        MDKInternalTracker.traceVerify(1, 12)
        // code is non-null here because TextUtils.isEmpty returned false for it above.
        val subscription = model.grant(ticket, code!!).subscribe(object : ProgressSubscriber<GrantEntity>() {
            override fun call(t: GrantEntity?) {
                // A null result does nothing: no success route and no trace.
                if (t != null) {
                    val account = MDKAccountManager.getCurrentAccount()
                    account?.token = t.gameToken
                    val currentAccount = DBManager.getInstance().saveOrUpdate(account)
                    MDKConfig.getInstance().currentAccount = currentAccount
                    verifySuccess()
                    MDKInternalTracker.traceVerify(1, 13)
                }
            }

            override fun onError(e: Throwable?) {
                super.onError(e)
                MDKInternalTracker.traceVerify(1, 14)
            }
        })
        // Tracked in the base presenter's compositeSubscription like the pre-grant request.
        compositeSubscription.add(subscription)
    }

    override fun onCreate() {
        super.onCreate()
        // Reset so that a success from an earlier screen does not carry into this one.
        isVerified = false
    }

    override fun onDestroy() {
        super.onDestroy()
        val token = MDKAccountManager.getCurrentAccount()?.token
        // Either condition is enough, so an account that passed verification but has an empty
        // token is still removed.
        if (token.isNullOrEmpty() || !isVerified) {
            try {
                // A failed delete is only logged, and clearCurrentAccount below still runs.
                MDKAccountManager.getCurrentAccount()?.id?.let { DBManager.getInstance().deleteById(it) }
            } catch (e: Exception) {
                LogUtils.w(e)
            }
            MDKConfig.getInstance().clearCurrentAccount()
        }
    }

    private fun realGetCode(way: String, verifyHeader: String, callback: IGetCaptchaCallback) {
        val gameConfig = MDKConfig.getInstance().gameConfig as GameConfig
        val deviceId = gameConfig.deviceId
        // Sends an empty ticket when there is no current account or it has no device grant ticket.
        var subscription = model.preGrant(deviceId, way, MDKAccountManager.getCurrentAccount()?.deviceGrantTicket ?:"", verifyHeader)
                .subscribe(object : ProgressSubscriber<PreGrantEntity>() {
                    override fun call(t: PreGrantEntity?) {
                        // A null result leaves both the ticket and the callback untouched.
                        if (t == null) return
                        // A null ticket is stored as "", so a later grant will show no_captcha.
                        ticket = t.ticket ?: ""
                        callback.onSuccess()
                        MDKInternalTracker.traceVerify(1, 10)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        ticket = ""
                        callback.onFailed()
                        MDKInternalTracker.traceVerify(1, 11)
                    }
                })
        compositeSubscription.add(subscription)
    }

    private fun verifySuccess() {
        isVerified = true
        // Copies the freshly saved token onto the entity so the managers opened below see it.
        entity.account.token = MDKAccountManager.getCurrentAccount()?.token

        // Checks run in this order and the first match wins; an entity needing both real-name
        // binding and modification opens only binding.
        if (entity.needBindRealName()) {
            RealNameManager.getInstance().open(1);
            ReplaceableUIManager.closeUserInterface(currentInterfaceId)
        } else if (entity.needModifyRealName()) {
            ModifyRealNameManager.open(entity)
            ReplaceableUIManager.closeUserInterface(currentInterfaceId)
        } else if (entity.needRealPerson()) {
            //实人认证
            RealPersonManager.open(entity, currentInterfaceId)
        } else {
            LoginManager.getInstance().loginResult(
                    MDKAccountManager.getCurrentAccount()?.uid, MDKAccountManager.getCurrentAccount()?.token, false)

            //关闭界面
            ReplaceableUIManager.closeUserInterface(currentInterfaceId)
        }
    }
}

/*
 * Runs a two-step check on the current account: getCode passes a man-machine check and then
 * requests a pre-grant, which returns a ticket, and grant sends that ticket with the user's code
 * to get a game token. The ticket field links the two calls, so grant only proceeds after getCode
 * has succeeded. onDestroy removes the current account unless it ended up verified.
 */
package com.landaRen.sdk.platform.module.other

import android.text.TextUtils
import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.entity.GrantEntity
import com.landaRen.sdk.platform.entity.PreGrantEntity
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaren.combo.support.ToastUtils

@Deprecated("使用plugin ui重构")
class AccountVerifyPresenter(val activity: AccountVerifyActivity) :
    BaseMvpPresenter<AccountVerifyActivity, AccountVerifyModel>(activity, AccountVerifyModel()) {

    /**
     * Empty until a pre-grant succeeds, and reset to empty when one fails; grant refuses to run
     * while it is empty.
     */
    var ticket = ""
        set(value) {
            field = value
        }

    /**
     * The phone number only feeds the man-machine check; the pre-grant request is sent only from
     * the passed callback, carrying the verify header it supplies.
     */
    fun getCode(phoneNumber: String, way: String, isAccountVerify: Boolean = false) {
        MDKInternalTracker.traceVerify(1, 9)
        ManMachineVerify.verify(
            "/device/api/preGrantByTicket",
            "device_grant",
            null,
            phoneNumber,
            null,
            object : ManMachineVerify.MMVerifyCallback {
                override fun passed(verifyHeader: String?) {
                    realGetCode(way, isAccountVerify, verifyHeader)
                }
            }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // If the account still has no token, or the activity never reported success, its stored
        // record is deleted and it is cleared. A user who leaves mid-check is therefore not kept
        // with an unverified account.
        if (MDKAccountManager.getCurrentAccount()?.token.isNullOrEmpty()
            || !activity.getVerifySuccess()
        ) {
            MDKAccountManager.getCurrentAccount()?.id?.let {
                DBManager.getInstance()
                    .deleteById(it)
            }
            MDKConfig.getInstance().clearCurrentAccount()
        }
    }

    private fun realGetCode(way: String, isAccountVerify: Boolean, verifyHeader: String?) {
        // The device grant ticket comes from the temporary account when isAccountVerify is true.
        // Otherwise it comes from the current account, or is an empty string if there is none.
        mModel.preGrant(
            MDKConfig.getInstance().gameConfig.getDeviceId(),
            way,
            if (isAccountVerify) MDKConfig.getInstance().tempAccount.deviceGrantTicket
            else MDKAccountManager.getCurrentAccount()?.deviceGrantTicket ?: "", verifyHeader
        ).subscribe(object : ProgressSubscriber<PreGrantEntity>() {
            override fun call(preGrantEntity: PreGrantEntity?) {
                // A null result returns quietly, so ticket keeps its old value and the activity is
                // not told.
                preGrantEntity ?: return
                ticket = preGrantEntity.ticket ?: ""
                mActivity.getCodeSuccess()
                MDKInternalTracker.traceVerify(1, 10)
            }

            override fun onError(ex: Throwable?) {
                super.onError(ex)
                ticket = ""
                MDKInternalTracker.traceVerify(1, 11)
            }
        }).run {
            compositeSubscription.add(this)
        }
    }

    fun grant(type: Int, code: String?) {
        if (TextUtils.isEmpty(ticket)) {
            ToastUtils.show(MDKTools.getString("no_captcha"))
            return
        }
        // TextUtils.isEmpty treats null as empty, which is why code can be forced non-null below.
        if (TextUtils.isEmpty(code)) {
            ToastUtils.show(MDKTools.getString("captcha_empty"))
            return
        }
        MDKInternalTracker.traceVerify(1, 12)
        mModel.grant(ticket, code!!).subscribe(object : ProgressSubscriber<GrantEntity>() {
            override fun call(grantEntity: GrantEntity?) {
                grantEntity ?: return
                val currentAccount = MDKAccountManager.getCurrentAccount()
                // This token is what onDestroy checks when deciding whether to keep the account.
                currentAccount?.token = grantEntity.gameToken
                DBManager.getInstance().saveOrUpdate(MDKAccountManager.getCurrentAccount())
                mActivity.verifySuccess()
                MDKInternalTracker.traceVerify(1, 13)
            }

            override fun onError(ex: Throwable?) {
                super.onError(ex)
                MDKInternalTracker.traceVerify(1, 14)
            }
        })
    }
}

/*
 * Binds a guest account to the account that the phone logged in as. startBinding sends one request
 * naming the current account and MDKConfig's tempAccount. On success it makes the new account
 * current, stores it, removes the guest, closes the page and shows the tips. On failure it clears
 * tempAccount. The request's subscription is held in compositeSubscription.
 */
package com.landaRen.sdk.platform.module.bind

import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.torvinor.module.platform.http.ProgressSubscriber

/**
 * A guest's bind screen: once the phone's account is logged in as MDKConfig.tempAccount,
 * startBinding binds the guest (the current account) to it, makes it current and shows the tips.
 */
abstract class BaseBindPresenter<V : BaseMvpActivity<*>, M : ApiContract.PhoneBinding>(activity: V, model: M) :
    BaseMvpPresenter<V, M>(activity, model) {

    fun startBinding() {
        val config = MDKConfig.getInstance()
        // Read before the request, because after temp2Current the current account is no longer the
        // guest; the tips still get this uid.
        val guestId = MDKAccountManager.getCurrentAccount()?.uid
        val aid = config.tempAccount.uid
        val token = config.tempAccount.token
        val params: MutableMap<String, Any?> = hashMapOf("guest_id" to guestId, "device" to config.gameConfig.deviceId,
            "region" to config.gameConfig.region, "aid" to aid, "token" to token)
        // The params pass through HttpCompleteUtils.completeSign to become the request body.
        compositeSubscription.add(mModel.bind(HttpCompleteUtils.completeSign(params)).subscribe(object : ProgressSubscriber<Any>() {
            override fun call(t: Any?) {
                config.temp2Current()
                // Runs after temp2Current, so the record saved is the newly current account rather
                // than the guest.
                DBManager.getInstance().saveOrUpdate(MDKAccountManager.getCurrentAccount())
                DBManager.getInstance().deleteGuest()
                mActivity.sdkActivity.finish()
                // If the current account is null the tips get an empty name.
                BindManager.getInstance().bindSuccessTips(MDKAccountManager.getCurrentAccount()?.showName ?: "", guestId, aid, token)
            }

            override fun onError(e: Throwable?) {
                // Dropping tempAccount before the base handler runs means a failed bind leaves no
                // pending account behind.
                config.tempAccount = null
                super.onError(e)
            }

            override fun getNoticeText(): String = MDKTools.getString("bind_request")
        }))
    }
}

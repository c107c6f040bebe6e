/*
 * Base subscriber for phone-login responses: on each non-null entity it converts the account,
 * stores its uid as the shared config's accountId, and only then passes the entity to the
 * subclass's call0.
 */
package com.landaRen.sdk.platform.callback

import android.app.Activity
import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.PhoneLoginEntity

abstract class PhoneLoginEntityProgressSubscriber(activity: Activity) :
    ProgressSubscriber<PhoneLoginEntity>() {
    val activity: Activity
        get() = field

    init {
        this.activity = activity
    }

    override fun call(t: PhoneLoginEntity?) {
        // A null response ends here, so call0 is never invoked and accountId keeps its previous
        // value.
        if (t == null) return
        val account = t.account.toAccount()
        MDKConfig.getInstance().accountId = account.uid

        call0(t)
    }

    abstract fun call0(t: PhoneLoginEntity)
}

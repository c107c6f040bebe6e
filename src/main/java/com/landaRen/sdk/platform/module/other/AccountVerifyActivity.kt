package com.landaRen.sdk.platform.module.other

import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.module.other.view.AccountVerifyLayout

/**
 * The device verify page of the screens before the plug-in UI (NewAccountVerifyActivity is the
 * current one): the captcha's countdown starts once it is sent, and a granted token closes it.
 */
class AccountVerifyActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseMvpActivity<AccountVerifyPresenter>(sdkActivity, intent) {

    private var verified = false
    private val mLayout = AccountVerifyLayout(
        sdkActivity, intent.getIntExtra("account_verify_type", NewAccountVerifyActivity.TYPE_BIND),
        intent.getStringExtra("phone").orEmpty(), false
    )

    init {
        sdkActivity.setContentView(mLayout)
    }

    override fun getPresenter(): AccountVerifyPresenter = AccountVerifyPresenter(this)

    fun getVerifySuccess(): Boolean = verified

    fun getCodeSuccess() = mLayout.startTime()

    fun verifySuccess() {
        verified = true
        finish()
    }
}

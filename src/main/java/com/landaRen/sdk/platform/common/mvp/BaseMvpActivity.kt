package com.landaRen.sdk.platform.common.mvp

import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.module.BaseActivity

/** A page with a presenter, made by getPresenter() when the page is built. */
abstract class BaseMvpActivity<P : BaseMvpPresenter<*, *>> @JvmOverloads constructor(
    sdkActivity: SdkActivity,
    intent: Intent = sdkActivity.intent
) : BaseActivity(sdkActivity, intent) {

    @Suppress("LeakingThis")
    @JvmField
    var mPresenter: P = getPresenter()!!

    abstract fun getPresenter(): P?

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.onDestroy()
    }
}

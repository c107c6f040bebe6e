/*
 * Shows the real-name email verification step. It reads a VerifyConfig from the launching intent,
 * wraps it in an EmailVerifyLayout and sets that layout as the host activity's content view. The
 * back result can be taken over through the companion's m__m.
 */
package com.landaRen.sdk.platform.module.realname.modify

import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.module.login.view.BaseInterfaceActivity
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class ModifyRealNameEmailVerifyActivity(
    sdkActivity: SdkActivity, intent: Intent
) : BaseInterfaceActivity(INTERFACE_ID, sdkActivity, intent) {

    init {
        // 配置参数
        val verifyConfig = intent.extras?.getSerializable("entity") as VerifyConfig

        val mLayout = EmailVerifyLayout(sdkActivity, verifyConfig)

        sdkActivity.setContentView(mLayout)
    }

    override fun getBackData(): Intent? {
        // When m__m is set and reports a redirect for index 0, the Intent it dispatches is
        // returned instead of the base class result.
        ModifyRealNameEmailVerifyActivity.m__m?.let {
            if (it.isRedirect(0)) {
                return it.invocationDispatch(0, this, *ArrayHelper.EMPTY) as Intent
            }
        }

        return super.getBackData()
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null

        private const val INTERFACE_ID = "Login.ModifyRealNameEmailVerify"
    }
}

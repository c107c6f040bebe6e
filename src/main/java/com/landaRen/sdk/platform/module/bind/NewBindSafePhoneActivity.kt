/*
 * Builds a BindSafePhoneLayout with the bind-mobile title and enter-game button text and makes it
 * the sdkActivity's content view while the object is being constructed.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.module.bind.view.BindSafePhoneLayout
import com.landaRen.sdk.platform.module.login.view.BaseInterfaceActivity
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class NewBindSafePhoneActivity(sdkActivity: SdkActivity, intent: Intent) : BaseInterfaceActivity("Login.SafePhone", sdkActivity, intent) {

    /**
     * Assigned once in init; a director redirecting index 0 can substitute the layout returned.
     */
    val mLayout: BindSafePhoneLayout
        get() {
            val runtimeDirector = NewBindSafePhoneActivity.m__m
            if (runtimeDirector?.isRedirect(0) == true) {
                return (runtimeDirector.invocationDispatch(
                        0,
                        this@NewBindSafePhoneActivity,
                        *ArrayHelper.EMPTY
                ) as BindSafePhoneLayout)
            }
            return field
        }

    init {
        mLayout = BindSafePhoneLayout(sdkActivity, MDKTools.getString("login_bind_mobile"), true, false, MDKTools.getString("enter_game"));
        // Setting the content view in init makes the layout visible as soon as the constructor
        // returns.
        sdkActivity.setContentView(mLayout)
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}

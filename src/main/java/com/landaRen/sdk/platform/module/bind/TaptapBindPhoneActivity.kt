/*
 * Shows the TapTap phone-binding screen and passes the typed mobile number and captcha, together
 * with the mac_key and kid taken from the launching intent, to its presenter. The presenter is
 * asked for captchas and bindings, and getCaptchaSuccess starts the layout's countdown. While this
 * screen is open, the replaceable interface named by previous_view_id is closed. Back shows that
 * interface again, and close does not.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.text.TextUtils
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.module.bind.view.BindPhoneLayout
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaren.combo.plugin.ui.ReplaceableUIManager

class TaptapBindPhoneActivity(sdkActivity: SdkActivity, intent: Intent) : BaseMvpActivity<TaptapBindPhonePresenter>(sdkActivity, intent) {
    val layout = BindPhoneLayout(sdkActivity, MDKTools.getString("taptap_tips_phone_bind"), true, false, MDKTools.getString("enter_game"))
    /**
     * Stays "" when the intent lacks the extra or carries an empty value, so the presenter never
     * receives null from here.
     */
    private var macKey: String? = ""
    private var kid: String? = ""
    /**
     * Closed in onCreate when non-empty, and shown again on back from either the back button or
     * the system back key.
     */
    private var previousViewID = ""

    init {
        sdkActivity.setContentView(layout)

        MDKInternalTracker.trace(MDKInternalTracker.BIND_REVEAL)

        if (intent.hasExtra("mac_key")) {
            val macKey = intent.getStringExtra("mac_key")
            if (!TextUtils.isEmpty(macKey)) {
                this.macKey = macKey
            }
        }
        if (intent.hasExtra("kid")) {
            val kid = intent.getStringExtra("kid")
            if (!TextUtils.isEmpty(kid)) {
                this.kid = kid
            }
        }
        if (intent.hasExtra("previous_view_id")) {
            // A missing or null value falls back to "", which keeps the onCreate check from
            // closing anything.
            previousViewID = intent.extras?.getString("previous_view_id") ?: ""
        }

        layout.setListener(object : BindPhoneLayout.ActionListener {
            override fun onEnterGame(mobile: String?, captcha: String?) {
                mPresenter.taptapBind(mobile, captcha, macKey, kid)
            }

            override fun onCaptcha(mobile: String?) {
                mPresenter.getCaptcha(mobile)
            }
        })
        // Finishes without showing the previous interface again, unlike the back handlers.
        layout.setCloseOnClickListener {
            mSdkActivity.finish()
        }
        layout.setBackOnClickListener {
            ReplaceableUIManager.showUserInterface(previousViewID)
            mSdkActivity.finish()
        }
    }

    override fun getPresenter(): TaptapBindPhonePresenter {
        return TaptapBindPhonePresenter(this)
    }

    fun getCaptchaSuccess() {
        layout.startTiming()
    }

    override fun onCreate() {
        super.onCreate()
        if (previousViewID.isNotEmpty()) {
            ReplaceableUIManager.closeUserInterface(previousViewID)
        }
    }

    /**
     * Returning true consumes the key after doing the same as the back button. showUserInterface
     * is called even when previousViewID is "".
     */
    override fun interceptBackPressed(): Boolean {
        ReplaceableUIManager.showUserInterface(previousViewID)
        mSdkActivity.finish()
        return true
    }
}

/*
 * Shows an email verification screen inside a host SdkActivity, taking uid, token and email from
 * the launching intent. The layout's listener hands captcha requests and submitted codes to the
 * presenter. Close and back each notify BindManager's verifyEmailCallback through a different
 * method and then finish the host activity.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.view.View
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.module.bind.view.VerifyEmailLayout
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker

@Deprecated("使用plugin ui重构")
class VerifyEmailActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseMvpActivity<VerifyEmailPresenter>(sdkActivity) {

    var mLayout: VerifyEmailLayout? = null

    init {
        val uid = intent.getStringExtra("uid")
        val token = intent.getStringExtra("token")
        val email = intent.getStringExtra("email")
        MDKInternalTracker.traceVerify(2, 1)
        // A missing email extra becomes an empty string, so the layout always gets a non-null
        // address.
        mLayout = VerifyEmailLayout(sdkActivity, email ?: "", true)
        sdkActivity.setContentView(mLayout)
        mLayout?.setListener(object : VerifyEmailLayout.ActionListener {

            override fun onEnterGame(captcha: String?) {
                mPresenter.verify(captcha)
            }

            override fun onCaptcha() {
                // The uid and token read from the intent are passed on as they are, even if null.
                mPresenter.getCaptcha(uid, token)
            }

        })
        mLayout?.setCloseOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                BindManager.getInstance().verifyEmailCallback?.verifyEmailClose()
                mSdkActivity.finish()
            }
        })

        mLayout?.setBackOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                BindManager.getInstance().verifyEmailCallback?.onBack()
                mSdkActivity.finish()
            }
        })
    }

    override fun getPresenter(): VerifyEmailPresenter {
        // Passing this lets the presenter reach the layout later to start the resend countdown.
        return VerifyEmailPresenter(this)
    }
}

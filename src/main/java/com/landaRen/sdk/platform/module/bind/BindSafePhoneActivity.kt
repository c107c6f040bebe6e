/*
 * Shows the phone-binding screen: it builds a BindPhoneLayout, makes it the host activity's
 * content, and passes the layout's captcha and enter-game actions to BindSafePhonePresenter with
 * the uid and token read from the Intent. Close and back both call onBack on BindManager's
 * bindSafePhoneCallback and then finish the host activity.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.view.View
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.module.bind.view.BindPhoneLayout
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker

/**
 * 绑定手机号的校验
 */
@Deprecated("使用plugin ui重构")
internal class BindSafePhoneActivity(
        sdkActivity: SdkActivity,
        intent: Intent,
) :
    BaseMvpActivity<BindSafePhonePresenter>(sdkActivity) {


    /**
     * Public so the presenter can start the captcha countdown on it.
     */
    val mLayout = BindPhoneLayout(
        sdkActivity,
        MDKTools.getString("login_bind_mobile"),
        true,
        false,
        MDKTools.getString("enter_game")
    )

    init {
        MDKInternalTracker.traceVerify(2, 8)
        // Either extra is null when the Intent lacks it, and is passed on unchecked.
        val uid = intent.getStringExtra("uid")
        val token = intent.getStringExtra("token")
        sdkActivity.setContentView(mLayout)
        mLayout.setListener(object : BindPhoneLayout.ActionListener {
            override fun onCaptcha(mobile: String?) {
                mPresenter.getCaptcha(mobile, uid, token)
            }

            override fun onEnterGame(mobile: String?, captcha: String?) {
                // Only uid goes to bind; the token is used just for the ticket request.
                mPresenter.bind(mobile, captcha, uid)
            }

        })
        mLayout.setCloseOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // With no callback registered, the screen simply finishes.
                BindManager.getInstance().bindSafePhoneCallback?.onBack()
                mSdkActivity.finish()
            }

        })
        mLayout.setBackOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                BindManager.getInstance().bindSafePhoneCallback?.onBack()
                mSdkActivity.finish()
            }

        })
    }

    override fun getPresenter() = BindSafePhonePresenter(this)
}

/*
 * Shows a TapTap binding screen in the hosting SdkActivity and keeps the mac_key and kid extras
 * from the launching intent. The register action sends both values to the presenter's
 * taptapVerify. The bind action relaunches SdkActivity with a model extra naming
 * TaptapBindAccountActivity and the same two values. Closing cancels the login through
 * LoginManager and finishes the activity.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.module.bind.view.BindTaptapLayout
import com.landaRen.sdk.platform.module.login.LoginManager

/**
 * 用不到了
 */
@Deprecated("用不到了")
class BindTaptapActivity(
    sdkActivity: SdkActivity,
    intent: Intent
) : BaseMvpActivity<BindTaptapPresenter>(sdkActivity), BindTaptapLayout.OnClickListener {

    private val layout: BindTaptapLayout = BindTaptapLayout(sdkActivity)
    /**
     * Both stay empty strings unless the intent carries a non-empty value, so the presenter and
     * the outgoing intent never get null.
     */
    private var macKey = ""
    private var kid = ""

    init {
        sdkActivity.setContentView(layout)
        intent.run {
            if (intent.hasExtra("mac_key")) {
                val mackey = intent.getStringExtra("mac_key")
                if (!TextUtils.isEmpty(mackey)) {
                    macKey = mackey!!
                }
            }
            if (intent.hasExtra("kid")) {
                val mackey = intent.getStringExtra("kid")
                if (!TextUtils.isEmpty(mackey)) {
                    this@BindTaptapActivity.kid = mackey!!
                }
            }
        }

        layout.setOnBindClickListener(this)
        layout.setCloseOnClickListener(View.OnClickListener {
            LoginManager.getInstance().loginCancel()
            mSdkActivity.finish()
        })
    }

    override fun getPresenter(): BindTaptapPresenter {
        return BindTaptapPresenter(this)
    }

    override fun onRegister() {
        mPresenter.taptapVerify(macKey, kid)
    }

    override fun onBind() {
        val instance = MDKConfig.getInstance()
        val intent = Intent(instance.activity, SdkActivity::class.java)
        intent.putExtra(
            "model",
            "com.landaRen.sdk.platform.module.bind.TaptapBindAccountActivity")
        intent.putExtra("mac_key", macKey)
        intent.putExtra("kid", kid)
        // NEW_TASK lets the stored activity start it from outside a task, and CLEAR_TOP removes
        // activities above an existing SdkActivity instance.
        intent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        MDKConfig.getInstance().activity.startActivity(intent)
    }

    override fun interceptBackPressed(): Boolean {
        return true
    }
}

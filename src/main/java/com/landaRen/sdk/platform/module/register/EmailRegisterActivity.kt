/*
 * Registers by email through a RegisterLayout whose login action hands both fields to the
 * presenter's startRegister. startMMT records the email and password and, for check type 1, keeps
 * the geetest JSON and starts GeeManager's flow. As a GeeSubscriber, this screen is then asked for
 * that JSON through getGeeKey and given the result in onSuccess. Both read geeJson with !!, so a
 * type 1 startMMT must come first.
 */
package com.landaRen.sdk.platform.module.register

import android.content.Intent
import android.text.TextUtils
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.config.GeeManager
import com.landaRen.sdk.platform.config.GeeSubscriber
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.module.register.view.RegisterLayout
import org.json.JSONObject

/**
 * Registers by email: the email and a password; EmailRegisterPresenter checks the email (after the
 * human check when it is on) and opens the code screen, or registers at once.
 */
class EmailRegisterActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseMvpActivity<EmailRegisterPresenter>(sdkActivity, intent), GeeSubscriber {

    val mLayout = RegisterLayout(sdkActivity, true)

    /** False when the screen was opened from the phone register screen. */
    val root = intent.getBooleanExtra("root", true)
    private var geeJson: JSONObject? = null
    private var email: String? = null
    private var password: String? = null

    init {
        sdkActivity.setContentView(mLayout)
        mLayout.action = object : RegisterLayout.Action() {
            override fun login(first: String?, second: String?) = mPresenter.startRegister(first, second)

            override fun otherWay() = RegisterManager.getInstance().phoneRegister(sdkActivity)
        }
        // Configures GeeManager with this activity and subscribes this screen, so the check's
        // result reaches onSuccess; onDestroy unsubscribes it.
        GeeManager.getInstance().configGee(sdkActivity)
        GeeManager.getInstance().add(this)
    }

    override fun getPresenter() = EmailRegisterPresenter(this)

    /** Type 1 is the geetest check; the others need nothing here. */
    fun startMMT(type: Int, gee: JSONObject?, ali: String, email: String?, password: String?) {
        this.email = email
        this.password = password
        if (type == 1) {
            geeJson = gee
            GeeManager.getInstance().startFlow()
        }
    }

    override fun getGeeKey(): JSONObject = geeJson!!

    override fun onSuccess(result: String?) {
        // A null or empty result stops here, with no dialog shown and no request sent.
        if (TextUtils.isEmpty(result)) return
        GeeManager.getInstance().showSuccessDialog()
        val json = JSONObject(result!!)
        // optString gives an empty string for a missing key, so an absent mmt_key is sent as
        // empty.
        val key = geeJson!!.optString("mmt_key")
        val challenge = json.optString("geetest_challenge")
        val validate = json.optString("geetest_validate")
        val seccode = json.optString("geetest_seccode")
        // With the email captcha on, the email is checked first; otherwise the register request
        // goes out at once under the "register_request" name.
        if (MDKConfig.getInstance().initConfig.enableEmailCaptcha) mPresenter.checkEmail(email, password, key, challenge, validate, seccode)
        else mPresenter.register(email, password, key, challenge, validate, seccode, "register_request")
    }

    override fun onDestroy() {
        super.onDestroy()
        GeeManager.getInstance().onDestroy(this)
    }
}

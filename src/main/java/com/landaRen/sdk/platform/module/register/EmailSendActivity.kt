/*
 * Runs the email-code step of registration. init reads the email and password from the intent,
 * shows an EmailSendLayout and connects its actions to the presenter. Sending a code goes either
 * to presenter.startMMT, which passes the verification check first, or straight to sendCaptch with
 * empty check fields. When the presenter calls startMMT with type 1, the Geetest JSON is stored
 * and GeeManager starts its flow. GeeManager then reads that JSON through getGeeKey and returns
 * the result in onSuccess, which forwards it to sendCaptch. Every method first asks m__m whether
 * its index is redirected and, if so, hands the call to the director.
 */
package com.landaRen.sdk.platform.module.register

import android.content.Intent
import android.content.res.Configuration
import android.text.TextUtils
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.GeeManager
import com.landaRen.sdk.platform.config.GeeSubscriber
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.module.register.view.EmailSendLayout
import com.landaRen.support.utils.StringUtils
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

class EmailSendActivity(activity: SdkActivity, intent: Intent) : BaseMvpActivity<EmailSendPresenter>(activity, intent), GeeSubscriber {
    private lateinit var mLayout: EmailSendLayout
    /**
     * Only startMMT with type 1 sets this. getGeeKey and onSuccess use !! on it, so they must run
     * after a non-null value is stored.
     */
    private var geeJson: JSONObject? = null
    private var email: String? = null
    private var password: String? = null
    override fun getPresenter(): EmailSendPresenter {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            return director.invocationDispatch(0, this, *ArrayHelper.EMPTY) as EmailSendPresenter
        }
        return EmailSendPresenter(this)
    }

    /**
     * Starts the layout's countdown once a code has been sent.
     */
    fun getCaptchaSuccess() {
        val director = m__m
        if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(1, this, *ArrayHelper.EMPTY)
            return
        }
        mLayout.startTiming()
    }

    fun startMMT(type: Int, gee: JSONObject? = null, ali: String = "") {
        val director = m__m
        if (director != null && director.isRedirect(3)) {
            director.invocationDispatch(3, this, type, gee, ali)
            return
        }
        // Only type 1 stores the JSON and starts the flow; any other type does nothing.
        if (type == 1) { //geetest
            geeJson = gee
            GeeManager.getInstance().startFlow()
        }
    }

    override fun getGeeKey(): JSONObject {
        val director = m__m
        if (director != null && director.isRedirect(4)) {
            return director.invocationDispatch(4, this, *ArrayHelper.EMPTY) as JSONObject
        }
        return geeJson!!
    }

    override fun onSuccess(result: String?) {
        val director = m__m
        if (director != null && director.isRedirect(5)) {
            director.invocationDispatch(5, this, result)
            return
        }
        // A null or empty result returns before the success dialog, so no code request is made.
        if (TextUtils.isEmpty(result)) {
            return
        }
        GeeManager.getInstance().showSuccessDialog()
        val resultJson = JSONObject(result)
        // The key comes from the JSON stored in startMMT. Challenge, validate and seccode come
        // from the check's own result.
        val key = geeJson!!.optString("mmt_key")
        mPresenter.sendCaptch(email, key, resultJson.optString("geetest_challenge"),
                resultJson.optString("geetest_validate"), resultJson.optString("geetest_seccode"))
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        val director = m__m
        if (director != null && director.isRedirect(6)) {
            director.invocationDispatch(6, this, newConfig)
            return
        }
        // Passes configuration changes to GeeManager.
        GeeManager.getInstance().onConfigurationChanged()
    }

    override fun onDestroy() {
        val director = m__m
        if (director != null && director.isRedirect(7)) {
            director.invocationDispatch(7, this, *ArrayHelper.EMPTY)
            return
        }
        super.onDestroy()
        // The base teardown runs first, then GeeManager receives this instance.
        GeeManager.getInstance().onDestroy(this)
    }

    override fun getBackModel(): String {
        val director = m__m
        if (director != null && director.isRedirect(2)) {
            return director.invocationDispatch(2, this, *ArrayHelper.EMPTY) as String
        }
        // Back navigation is given as a fully qualified class name string.
        return "com.landaRen.sdk.platform.module.register.EmailRegisterActivity"
    }


    companion object {
        // Set by the hotfix runtime to redirect method calls
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    init {
        mLayout = EmailSendLayout(activity)
        email = intent.getStringExtra("register_email")
        password = intent.getStringExtra("password")
        activity.setContentView(mLayout)
        mLayout.action = object : EmailSendLayout.Action {
            override fun sendCode() {
                // When disableMMt is true, the check is skipped and the code is requested with an
                // empty key and empty check values.
                if (!MDKConfig.getInstance().initConfig.disableMMt) { //启用Geetest
                    mPresenter.startMMT(email)
                } else {
                    mPresenter.sendCaptch(email, "", "", "", "")
                }
            }

            override fun inputFinish(text: String?) {
                // Registers using the email and password from the intent and the entered code.
                mPresenter.register(email, password, text)
            }
        }
        mLayout.setMainStyleListener {
            // The main button registers with the current input text; it passes null if emailInput
            // is null.
            mPresenter.register(email, password, mLayout.emailInput?.text)
        }
        mLayout.setNoticeText(StringUtils.safeFormat(MDKTools.getString("tips_mail_capture"), email))
        // Setting up with the host activity and adding this as a subscriber lets GeeManager call
        // getGeeKey and onSuccess here.
        GeeManager.getInstance().configGee(mSdkActivity)
        GeeManager.getInstance().add(this)
    }
}

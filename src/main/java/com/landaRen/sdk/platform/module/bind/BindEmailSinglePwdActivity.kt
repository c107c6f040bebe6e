/*
 * Runs a single-password bind screen. It builds a BindEmailLayout, reads the username, mode flag
 * and origin from the launching Intent, and sends the user's entry to the presenter either as a
 * login or as a registration. On the registration path, checkMMTToggle either calls the presenter
 * directly with empty verification fields or asks it to start a verification step. startMMT with
 * type 1 stores the JSON it is given and starts GeeManager's flow; GeeManager reads that JSON
 * through getGeeKey and reports back through onSuccess, which forwards the result fields and the
 * stored "mmt_key" to sendCaptcha or register. Each method of the class first checks m__m and,
 * when isRedirect is true for its index, hands the call to invocationDispatch and skips its own
 * body.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.content.res.Configuration
import android.text.TextUtils
import android.view.View

import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.GeeManager
import com.landaRen.sdk.platform.config.GeeSubscriber
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.module.bind.view.BindEmailLayout
import com.landaRen.sdk.platform.module.web.WebManager
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.support.ToastUtils
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

import org.json.JSONObject

/**
 * All setup runs in init, so the constructor Intent is read once and is not kept.
 */
class BindEmailSinglePwdActivity(sdkActivity: SdkActivity,intent: Intent) :
        BaseMvpActivity<BindEmailSinglePwdPresenter>(sdkActivity),GeeSubscriber {

    companion object {
        /**
         * Shared by all instances; the class's methods use indices 0 to 17, one each, as the key
         * passed to isRedirect and invocationDispatch.
         */
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    private var mLayout: BindEmailLayout? = null
    private var username = ""
    private var password = ""

    /**
     * Written only by startMMT with type 1. Both getGeeKey and onSuccess dereference it, so it
     * must be set before GeeManager's flow calls back.
     */
    private var geeJson: JSONObject? = null

    /**
     * True sends submits to presenter login; false sends them down the register path.
     */
    private var login = false

    init {
        username = ""
        password = ""
        // A missing extra defaults to false, which selects the register path; the same flag is
        // passed to the BindEmailLayout constructor.
        login = intent.getBooleanExtra("bind_single_type", false)
        mLayout = BindEmailLayout(sdkActivity,2,login,false)
        sdkActivity.setContentView(mLayout)
        // A missing username becomes "", and that empty string is formatted into the notice text.
        username = intent.getStringExtra("username") ?: ""
        val fromModel = intent.getStringExtra("from_model")
        mLayout?.setNoticeText(
                StringUtils.safeFormat(
                        MDKTools.getString("guest_bind_email"),
                        username
                ), true
        )
        // For "real_name" the password extra is prefilled and startBinding fires during
        // construction. For "account_verify" it is prefilled, but login runs only when
        // "verify_success" is true. Any other origin leaves the field empty.
        if ("real_name" == fromModel) {
            password = intent.getStringExtra("password") ?: ""
            mLayout?.emailInput?.setText(password)
            mPresenter.startBinding()
        } else if ("account_verify" == fromModel) {
            password = intent.getStringExtra("password") ?: ""
            mLayout?.emailInput?.setText(password)
            if (intent.getBooleanExtra("verify_success", false)) {
                mPresenter.login(username, password)
            }
        }
        // In login mode the field text goes to login. In register mode with enableEmailCaptcha, an
        // empty captcha field shows a toast and stops. Otherwise register is called through a cast
        // that throws if mPresenter is not a BaseRegisterEmailPresenter. With the captcha option
        // off, checkMMTToggle decides the next step.
        mLayout?.setMainStyleListener(object : View.OnClickListener {
            var m__m: RuntimeDirector? = null

            override fun onClick(v: View?) {
                // This m__m is the listener object's own field, separate from the companion one.
                if (m__m != null && m__m!!.isRedirect(0)) {
                    m__m!!.invocationDispatch(0, this, v)
                    return
                }
                if (getLogin()) {
                    mPresenter.login(getUsername(),getMLayout()?.emailInput!!.getText())
                } else {
                    if (MDKConfig.getInstance().initConfig.enableEmailCaptcha){
                        if(TextUtils.isEmpty(getMLayout()?.sendCaptchaInput?.getText()))
                        {
                            ToastUtils.show(MDKTools.getString("captcha_empty"))
                            return
                        }
                        (mPresenter as BaseRegisterEmailPresenter<*>).register(
                            getUsername(),
                            getMLayout()?.emailInput!!.getText(),
                            captcha = getMLayout()?.sendCaptchaInput?.getText()
                        )
                        return
                    }
                    checkMMTToggle(getMLayout()?.emailInput!!.getText())
                }
            }
        })
        // Passes the current username and mode flag to the forgot-password web page, along with
        // this class's name string and the value 4.
        mLayout?.setFindPwdListener(object : View.OnClickListener {
            var m__m: RuntimeDirector? = null

            override fun onClick(v: View?) {
                if (m__m != null && m__m!!.isRedirect(0)) {
                    m__m!!.invocationDispatch(0, this, v)
                    return
                }
                val intent = Intent()
                intent.putExtra("username", getUsername())
                intent.putExtra("bind_single_type", getLogin())
                WebManager.getInstance().load(
                        MdkDomain.webForgetPwd, "com.landaRen.sdk.platform.module.bind.BindEmailSinglePwdActivity", intent,
                        4, MDKTools.getString("forget_pwd")
                )
            }
        })

        // sendCode always calls checkMMTToggle("", true). inputFinish mirrors the main button but
        // uses the finished value for login and checkMMTToggle. The captcha register call still
        // reads emailInput.
        mLayout?.action = object : BindEmailLayout.Action{
            var m__m: RuntimeDirector? = null

            override fun sendCode() {
                if (m__m != null && m__m!!.isRedirect(0)) {
                    m__m!!.invocationDispatch(0, this, *ArrayHelper.EMPTY)
                    return
                }
                checkMMTToggle("",true)
            }
            override fun inputFinish(value: String) {
                if (m__m != null && m__m!!.isRedirect(1)) {
                    m__m!!.invocationDispatch(1, this, value)
                    return
                }
                if(getLogin()) {
                    mPresenter.login(getUsername(),value)
                }else{
                    if (MDKConfig.getInstance().initConfig.enableEmailCaptcha){
                        if(TextUtils.isEmpty(getMLayout()?.sendCaptchaInput?.getText()))
                        {
                            ToastUtils.show(MDKTools.getString("captcha_empty"))
                            return
                        }
                        (mPresenter as BaseRegisterEmailPresenter<*>).register(
                            getUsername(),
                            getMLayout()?.emailInput!!.getText(),
                            captcha = getMLayout()?.sendCaptchaInput?.getText()
                        )
                        return
                    }
                    checkMMTToggle(value)
                }

            }

        }

        // GeeManager is configured before this subscriber is added; onDestroy passes this instance
        // back to GeeManager.
        GeeManager.getInstance().configGee(mSdkActivity)
        GeeManager.getInstance().add(this)

        // Closing finishes the host activity and reports a failed bind to BindManager.
        mLayout?.setCloseOnClickListener(object : View.OnClickListener {
            var m__m: RuntimeDirector? = null

            override fun onClick(v: View?) {
                if (m__m != null && m__m!!.isRedirect(0)) {
                    m__m!!.invocationDispatch(0, this, v)
                    return
                }
                mSdkActivity.finish()
                BindManager.getInstance().callbackFailed()
            }
        })
    }

    /**
     * The listener objects read mLayout, login and username through these getters, so a redirect
     * at index 0, 2 or 4 also changes what those listeners see.
     */
    fun getMLayout(): BindEmailLayout? {
        if (m__m != null && m__m!!.isRedirect(0)) {
            return m__m!!.invocationDispatch(0, this, *ArrayHelper.EMPTY) as BindEmailLayout?
        }
        return mLayout
    }

    fun setMLayout(mLayout: BindEmailLayout?) {
        if (m__m != null && m__m!!.isRedirect(1)) {
            m__m!!.invocationDispatch(1, this, mLayout)
            return
        }
        this.mLayout = mLayout
    }

    fun getLogin(): Boolean {
        if (m__m != null && m__m!!.isRedirect(2)) {
            return m__m!!.invocationDispatch(2, this, *ArrayHelper.EMPTY) as Boolean
        }
        return login
    }

    fun setLogin(login: Boolean) {
        if (m__m != null && m__m!!.isRedirect(3)) {
            m__m!!.invocationDispatch(3, this, login)
            return
        }
        this.login = login
    }

    fun getUsername(): String {
        if (m__m != null && m__m!!.isRedirect(4)) {
            return m__m!!.invocationDispatch(4, this, *ArrayHelper.EMPTY) as String
        }
        return username
    }

    fun setUsername(username: String) {
        if (m__m != null && m__m!!.isRedirect(5)) {
            m__m!!.invocationDispatch(5, this, username)
            return
        }
        this.username = username
    }

    fun getPassword(): String {
        if (m__m != null && m__m!!.isRedirect(6)) {
            return m__m!!.invocationDispatch(6, this, *ArrayHelper.EMPTY) as String
        }
        return password
    }

    fun setPassword(password: String) {
        if (m__m != null && m__m!!.isRedirect(7)) {
            m__m!!.invocationDispatch(7, this, password)
            return
        }
        this.password = password
    }

    /**
     * Starts the layout's timer; it is dispatched on index 9, while checkMMTToggle uses 8.
     */
    fun getCaptchaSuccess(){
        if(m__m!=null && m__m!!.isRedirect(9)){
            m__m!!.invocationDispatch(9, this, *ArrayHelper.EMPTY)
            return
        }
        mLayout?.startTiming()
    }

    /**
     * With disableMMt and enableEmailCaptcha both set, sendCaptcha gets the username and four
     * empty strings. With disableMMt set and captcha off, register gets the emailInput text, four
     * empty strings, the "bind_request" text and the captcha field. With disableMMt off,
     * sendCode's call ("", true) reaches startMMT(username), and any other call reaches
     * startMMT(username, value). The username field is used directly, not getUsername.
     */
    private fun checkMMTToggle(value: String?, emailRegister: Boolean? = null){
        if(m__m!=null && m__m!!.isRedirect(8)){
            m__m!!.invocationDispatch(8, this, value, emailRegister)
            return
        }
        if (MDKConfig.getInstance().initConfig.disableMMt){
            if (MDKConfig.getInstance().initConfig.enableEmailCaptcha) {
                mPresenter.sendCaptcha(
                    username,
                    "",
                    "",
                    "",
                    ""
                )
            }else{
                mPresenter.register(
                    username,
                    mLayout?.emailInput?.getText()!!,
                    "",
                    "",
                    "",
                    "",
                    MDKTools.getString("bind_request"),
                    mLayout?.sendCaptchaInput?.getText()
                )
            }
        }else if(emailRegister!=null&&emailRegister){
            mPresenter.startMMT(username)
        }else{
            mPresenter.startMMT(username, value)
        }
    }
    /**
     * Builds a new presenter on every call.
     */
    override fun getPresenter(): BindEmailSinglePwdPresenter {
        if (m__m != null && m__m!!.isRedirect(10)) {
            return m__m!!.invocationDispatch(10, this, *ArrayHelper.EMPTY) as BindEmailSinglePwdPresenter
        }
        return BindEmailSinglePwdPresenter(this)
    }

    /**
     * Going back targets BindEmailActivity, with getBackData carrying the current username.
     */
    override fun getBackModel(): String? {
        if (m__m != null && m__m!!.isRedirect(11)) {
            return m__m!!.invocationDispatch(11, this, *ArrayHelper.EMPTY) as String
        }
        return "com.landaRen.sdk.platform.module.bind.BindEmailActivity"
    }

    override fun getBackData(): Intent? {
        if (m__m != null && m__m!!.isRedirect(12)) {
            return m__m!!.invocationDispatch(12, this, *ArrayHelper.EMPTY) as Intent
        }
        val intent = Intent()
        intent.putExtra("username", username)
        return intent
    }

    /**
     * Only type 1 does anything; any other type returns without storing or starting a flow.
     */
    fun startMMT(type: Int, gee: JSONObject? = null,ali:String = "") {
        if (m__m != null && m__m!!.isRedirect(13)) {
            m__m!!.invocationDispatch(13, this, type, gee, ali)
            return
        }
        when (type) {
            1 -> {
                geeJson = gee
                GeeManager.getInstance().startFlow()
            }
        }
    }

    /**
     * The non-null assertion throws if startMMT(1, …) has not stored a JSON object first.
     */
    override fun getGeeKey(): JSONObject {
        if (m__m != null && m__m!!.isRedirect(14)) {
            return m__m!!.invocationDispatch(14, this, *ArrayHelper.EMPTY) as JSONObject
        }
        return geeJson!!
    }

    /**
     * A null or empty result returns without showing a dialog or calling the presenter.
     */
    override fun onSuccess(result: String?) {
        if (m__m != null && m__m!!.isRedirect(15)) {
            m__m!!.invocationDispatch(15, this, result)
            return
        }
        if (TextUtils.isEmpty(result)) {
            return
        }
        GeeManager.getInstance().showSuccessDialog()
        // getString throws JSONException when a key is missing. The four values fill the slots
        // that checkMMTToggle leaves empty: mmt_key, challenge, validate, seccode.
        val obj = JSONObject(result)
        if(MDKConfig.getInstance().initConfig.enableEmailCaptcha)
            (mPresenter).sendCaptcha(
                username,
                geeJson?.getString("mmt_key")!!,
                obj.getString("geetest_challenge"),
                obj.getString("geetest_validate"),
                obj.getString("geetest_seccode")
            )
        else
            mPresenter.register(
                username,
                mLayout?.emailInput?.getText()!!,
                geeJson?.getString("mmt_key")!!,
                obj.getString("geetest_challenge"),
                obj.getString("geetest_validate"),
                obj.getString("geetest_seccode"),
                MDKTools.getString("bind_request"),
                mLayout?.sendCaptchaInput?.getText()
            )
    }

    /**
     * Only GeeManager is notified; the layout is not rebuilt.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        if (m__m != null && m__m!!.isRedirect(16)) {
            m__m!!.invocationDispatch(16, this, newConfig)
            return
        }
        GeeManager.getInstance().onConfigurationChanged()
    }

    override fun onDestroy() {
        if (m__m != null && m__m!!.isRedirect(17)) {
            m__m!!.invocationDispatch(17, this, *ArrayHelper.EMPTY)
            return
        }
        // The base cleanup runs before GeeManager is given this instance.
        super.onDestroy()
        GeeManager.getInstance().onDestroy(this)
    }
}

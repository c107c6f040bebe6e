/*
 * Shows a bind screen where a user enters a username and password, and sends them with the mac_key
 * and kid taken from the launching Intent to TaptapBindAccountPresenter.taptapBind. The init block
 * builds the layout, sets it as the SdkActivity's content and registers this class for bind and
 * forgot-password clicks. The close button cancels the login and finishes the activity.
 * getBackModel names the class to return to, and every method and the close listener first check
 * m__m.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.module.bind.view.TaptapBindAccountLayout
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.web.WebManager
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

@Deprecated("用不到了")
class TaptapBindAccountActivity(
    sdkActivity: SdkActivity,
    intent: Intent
) : BaseMvpActivity<TaptapBindAccountPresenter>(
    sdkActivity
), TaptapBindAccountLayout.OnClickListener {
    @Suppress("PropertyName")
    companion object {
        // Set by the hotfix runtime to redirect calls into a patch.
        @JvmField
        var m__m: RuntimeDirector? = null

    }

    private val layout: TaptapBindAccountLayout
    /**
     * Both start as empty strings, not null, and are replaced only by non-empty extras, so a
     * missing or blank extra reaches taptapBind as "".
     */
    private var macKey: String? = ""
    private var kid: String? = ""

    init {
        // The layout is built and set during construction, so it exists before any listener on it
        // can fire.
        layout = TaptapBindAccountLayout(sdkActivity)
        sdkActivity.setContentView(layout)

        if (intent.hasExtra("mac_key")) {
            // getStringExtra may still return null when hasExtra is true; TextUtils.isEmpty
            // rejects both null and "".
            val keyTmp = intent.getStringExtra("mac_key")
            if (!TextUtils.isEmpty(keyTmp)) {
                macKey = keyTmp;
            }
        }
        if (intent.hasExtra("kid")) {
            val kidTmp = intent.getStringExtra("kid")
            if (!TextUtils.isEmpty(kidTmp)) {
                kid = kidTmp;
            }
        }

        layout.setBindListener(this)
        layout.setCloseOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (m__m != null && m__m?.isRedirect(0) == true) {

                        m__m?.invocationDispatch(
                            0,
                            this, v
                        )
                        return

                    }
                    // loginCancel runs before finish, so the login flow hears of the cancel while
                    // the screen is still there.
                    LoginManager.getInstance().loginCancel()
                    mSdkActivity.finish()
                }
            })
    }

    /**
     * Each call builds a new presenter bound to this view; a redirect result is cast and may be
     * null.
     */
    override fun getPresenter(): TaptapBindAccountPresenter? {
        if (m__m != null && m__m?.isRedirect(0) == true) {

            return m__m?.invocationDispatch(0, this@TaptapBindAccountActivity, *ArrayHelper.EMPTY)
                    as TaptapBindAccountPresenter?

        }
        return TaptapBindAccountPresenter(this)
    }

    /**
     * The credentials are passed on unchecked, along with the stored macKey and kid.
     */
    override fun onBind(username: String, password: String) {
        if (m__m != null && m__m?.isRedirect(1) == true) {

            m__m?.invocationDispatch(
                1,
                this@TaptapBindAccountActivity, username, password
            )
            return

        }

        mPresenter.taptapBind(username, password, macKey, kid)
    }

    override fun onForgetPwd() {
        if (m__m != null && m__m?.isRedirect(2) == true) {

            m__m?.invocationDispatch(
                2,
                this@TaptapBindAccountActivity,
                *ArrayHelper.EMPTY
            )
            return

        }

        // Opens the forgot-password web page, passing this class's fully qualified name as a
        // string and the localized "forget_pwd" text.
        WebManager.getInstance()
            .load(
                MdkDomain.webForgetPwd,
                "com.landaRen.sdk.platform.module.bind.TaptapBindAccountActivity",
                null,
                4,
                MDKTools.getString("forget_pwd")
            )
    }

    /**
     * The back target is given as a fully qualified class name string, not a class reference.
     */
    override fun getBackModel(): String? {

        if (m__m != null && m__m?.isRedirect(3) == true) {

            return m__m?.invocationDispatch(3, this@TaptapBindAccountActivity, *ArrayHelper.EMPTY)
                    as String?

        }
        return "com.landaRen.sdk.platform.module.bind.BindTaptapActivity"
    }
}

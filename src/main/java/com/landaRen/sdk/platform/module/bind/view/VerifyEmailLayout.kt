/*
 * Builds an email verification screen with a title, a hint that names the given email, a code
 * input with a resend control, and a finish button. The email passed to the constructor goes
 * through SimpleLayout as an extra argument and is read back in getContentView. Each code request,
 * submit, back and close action is forwarded to a named invocation under
 * "Login.SafePhoneEmailVerify" instead of being handled here. A successful code request calls
 * startTiming to start the countdown. A code is submitted either automatically once six characters
 * are entered or when the finish button is tapped.
 */
package com.landaRen.sdk.platform.module.bind.view

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.InputLayout
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.IElementsManager
import com.landaren.combo.plugin.ui.ReplaceableUIManager

import org.json.JSONObject

class VerifyEmailLayout
/**
 * The email is wrapped into the trailing vararg array so that getContentView receives it as
 * exts[0]; back defaults to false.
 */
constructor(context: Context, email: String, back: Boolean = false) :
        SimpleLayout(context, false, back, false, -2, *arrayOf<Any>(email)) {

    private var mListener: ActionListener? = null

    // Stays null until getContentView builds it, so the safe calls elsewhere do nothing before the
    // content exists.
    private var mLlCode: InputLayout? = null

    // Focuses the code field and starts its countdown, then hides the soft keyboard. The context
    // must be an Activity, or the cast throws a ClassCastException.
    fun startTiming() {
        mLlCode?.requestFocus()
        mLlCode?.startTiming()
        Tools.hideKeyboard(context as Activity)
    }

    override fun getContentView(vararg exts: Any): View {
        val parent = LinearLayout(context)
        parent.orientation = LinearLayout.VERTICAL
        parent.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        )
        val title = TextView(context)
        title.setTextColor(UIConfigCenter.Colors.TITLE_TEXT)
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_32).toFloat())
        title.text = MDKTools.getString("login_bind_mobile_verify_mail")
        parent.addView(title)
        val tips = TextView(context)
        tips.setTextColor(UIConfigCenter.Colors.SUBTITLE_TEXT)
        tips.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
        // This relies on the constructor having placed the email string first in the extras.
        val email = exts[0] as String
        tips.text = StringUtils.safeFormat(
                MDKTools.getString("tips_mail_capture"),
                email
        )
        var lp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        )
        lp.setMargins(0, getPx(16), 0, 0)
        tips.layoutParams = lp
        parent.addView(tips)
        mLlCode = InputLayout(context, 2,
            MDKTools.getString("captcha_mail_empty")
        )
        parent.addView(mLlCode)
        // The params are read only after addView, because adding a view without params gives it
        // the parent's default LinearLayout params, so the cast matches the parent type.
        lp = mLlCode?.layoutParams as LinearLayout.LayoutParams
        lp.topMargin = ScreenUtils.getDesignPx(context, 32f)
        mLlCode?.requestLayout()
        mLlCode?.setCodeClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                getInvocation(
                        "Login.SafePhoneEmailVerify.GetCaptchaButton")
                    .invoke(JSONObject(),
                        object : INormalCallback {
                            // The countdown starts only when the code request succeeds; a failure
                            // leaves the resend control as it was.
                            override fun onSuccess(message: String) {
                                startTiming()
                            }

                            override fun onFailed(code: Int, e: Exception) {
                            }
                        })
            }
        })
        mLlCode?.setFinishInputListener { _, _, _ ->
            // Submit automatically once a full six-digit code is entered
            if (mLlCode?.getText()?.length == 6) {
                // Only input of exactly six characters triggers this path; shorter or longer text
                // is ignored here.
                val invoke = getInvocation(
                        "Login.SafePhoneEmailVerify.VerifyButton")
                val array = JSONObject()
                array.put("captcha", mLlCode?.getText())
                invoke.invoke(array, null)
            }
            return@setFinishInputListener false
        }
        mLlCode?.setTimeFinishListener(object : InputLayout.OnTimeFinishListener {
            override fun onFinish() {
                // When the countdown ends, the code control becomes clickable again so the user
                // can request another code.
                mLlCode?.getTvCode()?.isClickable = true
            }
        })
        mLlCode?.getTvCode()?.setTextColor(UIConfigCenter.Colors.TEXT_INTERACT_PRESS)
        // It starts clickable so the first code request can be made before any countdown has run.
        mLlCode?.getTvCode()?.isClickable = true
        val layout_finish = MainStyleButton(context)
        lp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ScreenUtils.getDesignPx(context, 78f))
        lp.topMargin = getPx(32)
        layout_finish.layoutParams = lp
        // Unlike auto-submit, this sends whatever text is present without checking its length,
        // which may be empty.
        layout_finish.setOnClickListener { v ->
            val array = JSONObject()
            array.put("captcha", mLlCode?.getText())
            val invoke = getInvocation(
                    "Login.SafePhoneEmailVerify.VerifyButton")
            invoke.invoke(array, null)
        }
        layout_finish.setText(MDKTools.getString("verify_finish"))
        parent.addView(layout_finish)
        setBackOnClickListener { v ->
            val invoke = getInvocation(
                    "Login.SafePhoneEmailVerify.BackButton")
            invoke.invoke(JSONObject(), null)
        }
        setCloseOnClickListener { v ->
            val invoke = getInvocation(
                    "Login.SafePhoneEmailVerify.CloseButton")
            invoke.invoke(JSONObject(), null)
        }
        return parent
    }

    fun setListener(listener: ActionListener) {
        mListener = listener
    }

    // The elements manager comes from the same "Login.SafePhoneEmailVerify" event namespace that
    // the invocations above use.
    override fun getElementsManager(): IElementsManager {
        return ReplaceableUIManager.getInterfaceEvent("Login.SafePhoneEmailVerify").elementsManager()
    }

    // Callbacks a host can register through setListener, one for requesting a captcha and one for
    // entering the game with a captcha.
    abstract interface ActionListener {

        fun onCaptcha()

        fun onEnterGame(captcha: String?)
    }
}

/*
 * Builds a vertical bind-email form whose fields depend on a type code and a login flag, and
 * forwards user actions to an Action callback. The constructor hands isLogin and typeParams to the
 * superclass as extras, which getContentView reads back as exts[0] and exts[1] to build a notice
 * line, an optional captcha input, a main input, a main button and, in some cases, a
 * forgot-password link. The public setters and startTiming work on views stored in fields, so they
 * only take effect after getContentView has run. Each public method first checks the shared m__m
 * director and, when it reports a redirect for that method's index, hands the call to it and skips
 * the local body.
 */
package com.landaRen.sdk.platform.module.bind.view

import android.app.Activity
import android.content.Context
import android.text.InputType
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.InputLayout
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.module.bind.BindManager
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools
import com.landaRen.support.view.TimeEditorActionListener
import com.landaren.combo.font.ComboFontManager
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * The extras order, isLogin then typeParams, is what getContentView relies on when it casts
 * exts[0] to Boolean and exts[1] to Int; swapping them would make those casts fail.
 */
class BindEmailLayout(context: Context, typeParams: Int, isLogin: Boolean = true, smallHeight: Boolean = true) : SimpleLayout(context, false, true, false, -2, *arrayOf<Any>(isLogin, typeParams)) {

    /**
     * Callbacks raised by the form: inputFinish receives the main input's text when its editor
     * action fires, and sendCode fires when the captcha field's code control is tapped.
     */
    interface Action {
        fun inputFinish(text: String)
        fun sendCode()
    }

    /**
     * Holds the type code copied from the extras; it stays -1 until getContentView runs.
     */
    var type = -1

    var tvNotice: TextView? = null

    var tvBind: TextView? = null
    var btMainStyle: MainStyleButton? = null
    var action: Action? = null
    var emailInput: InputLayout? = null
    var sendCaptchaInput: InputLayout? = null

    override fun getContentView(vararg exts: Any?): View {
        val director = m__m
        if (director != null && director.isRedirect(18)) {
            return director.invocationDispatch(18, this, *arrayOf<Any?>(exts)) as View
        }
        type = exts[1] as Int
        val v = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        tvNotice = TextView(context).apply {
            setLayoutParams(LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            setTextColor(UIConfigCenter.Colors.TITLE_TEXT)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_32).toFloat())
        }
        v.addView(tvNotice)

        val isLogin = (exts.get(0) as Boolean)

        // The captcha field appears only for type 2 outside login and only when the init config
        // enables email captcha; otherwise sendCaptchaInput stays null and startTiming has no
        // field to time.
        if (type == BindEmailLayout.Companion.TYPE_EMAIL_SINGLE_PASSWORD) {
            if (MDKConfig.getInstance().initConfig.enableEmailCaptcha && !isLogin) {
                sendCaptchaInput = InputLayout(context, 2, MDKTools.getString("captcha_mail_empty")).apply {
                    (layoutParams as LinearLayout.LayoutParams).topMargin = getPx(20)
                }

                v.addView(sendCaptchaInput)
                sendCaptchaInput?.getTvCode()?.setTextColor(UIConfigCenter.Colors.TEXT_INTERACT_PRESS)
                sendCaptchaInput?.getTvCode()?.setClickable(true)
                sendCaptchaInput?.setCodeClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        action?.sendCode()
                    }
                })
            }
        }

        var emailHint = MDKTools.getString("input_mi_email")
        if (type == BindEmailLayout.Companion.TYPE_EMAIL_SINGLE_PASSWORD) {
            emailHint = MDKTools.getString("input_password")
        }

        // Type 2 makes the main field a password field. For example, type 2 with isLogin false
        // gives InputLayout style 4, a visible password and a 50-character cap, while type 2 with
        // isLogin true gives style 0 and masked input.
        if (type == BindEmailLayout.Companion.TYPE_EMAIL_SINGLE_PASSWORD) {
            emailInput = if (!isLogin) {
                InputLayout(context, 4, emailHint)
            } else {
                InputLayout(context,0, emailHint)
            }

            // The input is masked; the non-login branch below overrides it.
            emailInput?.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)

            // A typeface failure is printed and ignored, so the form is still built.
            try {
                ComboFontManager.createTypeface(context)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            if (!isLogin) {
                emailInput?.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)  // 密码以明文显示
            }

            emailInput?.setMaxLength(50)

        } else {
            emailInput = InputLayout(context, 0, emailHint)
            emailInput?.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
            emailInput?.setMaxLength(50)
        }

        // Each time the editor action fires, this reports the field's current text to action;
        // nothing happens if no action is set.
        emailInput?.setFinishInputListener(object : TimeEditorActionListener() {
            override fun onSingleEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                action?.inputFinish(emailInput!!.getText())
                return false
            }
        })

        (emailInput?.getLayoutParams() as LinearLayout.LayoutParams).topMargin = getPx(32)

        v.addView(emailInput)

        btMainStyle = MainStyleButton(context).apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getDesignPx(getContext(), 78F)).apply {
                topMargin = getPx(24)
            }
        }

        v.addView(btMainStyle)

        // Button text by case: type 1 shows next and fills the notice from BindManager, type 3
        // shows bind, and type 2 shows bind when logged in and register_bind otherwise. Any other
        // type, such as -1, leaves the button text unset.
        when (type) {
            BindEmailLayout.Companion.TYPE_EMAIL -> {
                tvNotice!!.setText(MDKTools.getString(BindManager.getInstance().notice))
                btMainStyle?.setText(MDKTools.getString("next"))
            }

            BindEmailLayout.Companion.TYPE_EMAIL_DOUBLE_PASSWORD -> btMainStyle?.setText(MDKTools.getString("bind"))
            else -> {
                if (type == BindEmailLayout.Companion.TYPE_EMAIL_SINGLE_PASSWORD) {
                    if (isLogin) {
                        btMainStyle?.setText(MDKTools.getString("bind"))
                    } else {
                        btMainStyle?.setText(MDKTools.getString("register_bind"))
                    }
                }

                // Any type other than 1 and 3 gets the forgot-password link when logged in
                if (isLogin) {
                    tvBind = TextView(context)
                    val ll = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                    val px = getPx(20)
                    tvBind?.setPadding(px, px, px, px)
                    ll.topMargin = getPx(15)
                    ll.gravity = Gravity.CENTER
                    tvBind?.setLayoutParams(ll)
                    tvBind?.setGravity(Gravity.CENTER)
                    tvBind?.setText(MDKTools.getString("forget_pwd"))
                    tvBind?.setTextColor(-16727041)
                    tvBind?.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_22).toFloat())
                    v.addView(tvBind)
                }
            }
        }
        return v
    }

    /**
     * Has no effect if called before getContentView has created the button.
     */
    fun setMainStyleListener(listener: View.OnClickListener) {
        val director = m__m
        if (director != null && director.isRedirect(8)) {
            director.invocationDispatch(8, this, listener)
        } else {
            btMainStyle?.setOnClickListener { view -> listener.onClick(view) }
        }
    }


    /**
     * tvBind exists only for logged-in forms whose type is neither 1 nor 3, so on other forms the
     * listener is dropped.
     */
    fun setFindPwdListener(listener: View.OnClickListener) {
        val director = m__m
        if (director != null && director.isRedirect(9)) {
            director.invocationDispatch(9, this, listener)
        } else {
            this.tvBind?.setOnClickListener(listener)
        }
    }


    fun setNoticeText(text: String, changeHeight: Boolean = false){
        val director = m__m
        if (director != null && director.isRedirect(16)) {
            director.invocationDispatch(16, this, text, changeHeight)
            return
        }

        // Empty text leaves the current notice untouched.
        if (TextUtils.isEmpty(text)) {
            return
        }

            tvNotice?.setText(text)
            // The line splitting needs the view's laid-out width, so it waits for the next global
            // layout. The listener removes itself first, so it runs only once per call.
            tvNotice?.getViewTreeObserver()?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    tvNotice?.getViewTreeObserver()?.removeOnGlobalLayoutListener(this)
                    tvNotice?.setText(StringUtils.autoSplitText(tvNotice))
                }
            })

    }

    /**
     * Focuses the captcha field and starts its countdown, then hides the keyboard; the cast
     * requires the layout's context to be an Activity.
     */
    fun startTiming() {
        val director = m__m
        if (director != null && director.isRedirect(17)) {
            director.invocationDispatch(17, this, *ArrayHelper.EMPTY)
        } else {
            sendCaptchaInput?.requestFocus()
            sendCaptchaInput?.startTiming()
            Tools.hideKeyboard(context as Activity)
        }
    }

    companion object {
        /**
         * Shared by all instances; while it is null, every method runs its local body.
         */
        @JvmField
        var m__m: RuntimeDirector? = null

        const val TYPE_EMAIL = 1 // 显示输入邮箱的输入框
        const val TYPE_EMAIL_SINGLE_PASSWORD = 2 //内含发邮件验证码
        const val TYPE_EMAIL_DOUBLE_PASSWORD = 3 // 无发邮件验证码
    }
}

/*
 * Builds an account-binding form: an account field, a masked password field, a right-aligned
 * forgot-password link and a confirm button, stacked vertically. getContentView assembles them in
 * that order, calling createCenterView, which wraps createForgetPwd, and then createConfirmButton.
 * Both the confirm button and finishing input in the password field send the current account and
 * password text to the listener's onBind, and the link calls onForgetPwd. Each method first asks
 * the shared m__m whether its numbered call should be redirected and, if so, returns the dispatch
 * result instead of running its body.
 */
package com.landaRen.sdk.platform.module.bind.view

import android.content.Context
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.torvinor.support.base.UIConfigCenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.InputLayout
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaren.combo.font.ComboFontManager
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class TaptapBindAccountLayout(context: Context) : SimpleLayout(context, false, true, false, ViewGroup.LayoutParams.WRAP_CONTENT, *emptyArray<Any>()) {

    companion object {
        /**
         * Static, so it is shared by every instance. When it is non-null and isRedirect returns
         * true for a method's index (0 to 4), that method's body is skipped.
         */
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * Assigned only in getContentView, and read by the bind callbacks, so those callbacks work
     * only after the body of getContentView has run.
     */
    private lateinit var mIlAccount: InputLayout
    private lateinit var mIlPassword: InputLayout
    private var listener: OnClickListener? = null

    interface OnClickListener {
        fun onBind(username: String, password: String)
        fun onForgetPwd()
    }

    override fun getContentView(): View {
        if (m__m != null && m__m!!.isRedirect(0)) {
            return m__m!!.invocationDispatch(0, this, ArrayHelper.EMPTY) as View
        }
        parent.background = DrawableUtils.createNinePatch(context, Icon.getIconPath("sdk/img/m_alert_bg_primary_default.png"))
        val mainLinearLayout = LinearLayout(context)
        mainLinearLayout.orientation = LinearLayout.VERTICAL
        mainLinearLayout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)


        mIlAccount = InputLayout(context, 0, MDKTools.getString("input_account"))
        // Both fields cap input at 50 characters.
        mIlAccount.setMaxLength(50)
        mIlAccount.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        mainLinearLayout.addView(mIlAccount)

        mIlPassword = InputLayout(context, 0, MDKTools.getString("input_password"))
        mIlPassword.setMaxLength(50)
        // 初始化字体
        try {
            // A failure to create the font is logged at debug level and not rethrown, so the form
            // is still built.
            ComboFontManager.createTypeface(context)
        } catch (e: Exception) {
            LogUtils.d("getContentView", e)
        }
        // Finishing input in the password field binds just as the confirm button does, using both
        // fields' text at that moment.
        mIlPassword.setFinishInputListener { _, _, _ ->
            listener?.onBind(mIlAccount.text, mIlPassword.text)
            false
        }
        // The cast assumes InputLayout already carries LinearLayout.LayoutParams; any other type
        // throws ClassCastException. The 20 design units are converted to pixels by ScreenUtils.
        val params = mIlPassword.layoutParams as LinearLayout.LayoutParams
        params.topMargin = ScreenUtils.getDesignPx(context, 20f)
        mIlPassword.requestLayout()
        mIlPassword.input.transformationMethod = PasswordTransformationMethod.getInstance()
        mainLinearLayout.addView(mIlPassword)

        mainLinearLayout.addView(createCenterView())

        mainLinearLayout.addView(createConfirmButton())
        return mainLinearLayout
    }

    private fun createConfirmButton(): MainStyleButton {
        if (m__m != null && m__m!!.isRedirect(1)) {
            return m__m!!.invocationDispatch(1, this, ArrayHelper.EMPTY) as MainStyleButton
        }
        val confirmBtn = MainStyleButton(context)
        // The button is 80 units high, via getPx, and sits 36 design units below the link.
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getPx(80))
        layoutParams.topMargin = ScreenUtils.getDesignPx(context, 36f)
        confirmBtn.layoutParams = layoutParams
        confirmBtn.setText(MDKTools.getString("taptap_bind_confirm"))
        confirmBtn.setOnClickListener {
            listener?.onBind(mIlAccount.text, mIlPassword.text)
        }
        return confirmBtn
    }

    private fun createCenterView(): View {
        if (m__m != null && m__m!!.isRedirect(2)) {
            return m__m!!.invocationDispatch(2, this, ArrayHelper.EMPTY) as View
        }
        val linearLayout = createForgetPwd()
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                     ViewGroup.LayoutParams.WRAP_CONTENT)
        // In the vertical parent, right gravity pins the link to the right edge and leaves it at
        // its natural width.
        layoutParams.gravity = Gravity.RIGHT
        linearLayout.layoutParams = layoutParams
        return linearLayout
    }

    private fun createForgetPwd(): TextView {
        if (m__m != null && m__m!!.isRedirect(3)) {
            return m__m!!.invocationDispatch(3, this, ArrayHelper.EMPTY) as TextView
        }
        val tvForgetPwd = TextView(context)
        tvForgetPwd.text = MDKTools.getString("forget_pwd")
        // 扩大点击区域
        tvForgetPwd.setPadding(0, getPx(15), 0, getPx(15))
        // The size is already in pixels from getDesignPx, so COMPLEX_UNIT_PX stops Android from
        // scaling it a second time.
        tvForgetPwd.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(context, 24f).toFloat())
        tvForgetPwd.setTextColor(UIConfigCenter.Colors.TEXT_INTERACT_PRESS)
        tvForgetPwd.setOnClickListener {
            listener?.onForgetPwd()
        }
        return tvForgetPwd
    }

    fun setBindListener(listener: OnClickListener?) {
        if (m__m != null && m__m!!.isRedirect(4)) {
            m__m!!.invocationDispatch(4, this, listener)
            return
        }
        // Passing null clears the listener; the callbacks use safe calls, so taps and input then
        // do nothing.
        this.listener = listener
    }
}

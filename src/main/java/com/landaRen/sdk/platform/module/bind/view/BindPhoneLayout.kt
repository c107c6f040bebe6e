/*
 * Builds a form for binding a phone number, with a title, a phone input, a verification-code input
 * that has a countdown, and a confirm button, all inside a vertical LinearLayout. getContentView
 * creates the views and wires their listeners, so it must run before the other methods can affect
 * anything. Input events go outward only through the ActionListener set by setListener: onCaptcha
 * asks for a code and onEnterGame submits the phone number and the code. The code input's
 * countdown state decides whether the send-code control can be clicked while the phone text
 * changes or the timer ends.
 */
package com.landaRen.sdk.platform.module.bind.view

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.InputLayout
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.sdk.platform.module.bind.BindManager
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.Tools
import com.landaRen.support.view.TimeClickListener
import com.landaRen.support.view.TimeEditorActionListener
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * The constructor forwards notice, back, bottom and buttonText to SimpleLayout, along with fixed
 * false flags and WRAP_CONTENT width and height.
 */
class BindPhoneLayout constructor(
    context: Context,
    notice: String = "",
    back: Boolean = false,
    bottom: Boolean = true,
    buttonText: String = ""
) :
    SimpleLayout(
        context,
        false,
        back,
        false,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        notice, bottom, buttonText
    ) {

    /**
     * Both inputs are created in getContentView. Until then they are null, and the safe calls in
     * setPhoneAndCode and startTiming do nothing.
     */
    private var mLlphone: InputLayout? = null
    private var mLlCode: InputLayout? = null
    /**
     * Stays null until setListener is called. Every callback checks it before use, so events
     * before that point are dropped.
     */
    private var mListener: ActionListener? = null

    fun setListener(listener: ActionListener) {
        val director = m__m
        // When the companion's m__m is non-null and reports a redirect for index 3, the call goes
        // to invocationDispatch and the body is skipped. Each outer method repeats this check with
        // its own index.
        if (director != null && director.isRedirect(3)) {
            director.invocationDispatch(3, this, listener)
            return
        }
        mListener = listener
    }

    /**
     * Fills both fields and moves focus to the code field. A null code is passed straight to
     * setText.
     */
    fun setPhoneAndCode(phone: String, code: String?) {
        val director = m__m
        if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(1, this, phone, code)
            return
        }
        mLlphone?.setText(phone)
        mLlCode?.setText(code)
        mLlCode?.requestFocus()
    }

    /**
     * Moves focus to the code field, starts its countdown, and then hides the keyboard.
     */
    public fun startTiming() {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, *ArrayHelper.EMPTY)
            return
        }
        mLlCode?.requestFocus()
        mLlCode?.startTiming()
        // The context must be an Activity, or this cast throws.
        Tools.hideKeyboard(context as Activity)
    }

    /**
     * exts[0] supplies the title text and exts[2] the button label. Each falls back to a default
     * when empty.
     */
    override fun getContentView(vararg exts: Any?): View {
        val director = m__m
        if (director != null && director.isRedirect(2)) {
            return director.invocationDispatch(2, this, exts) as View
        }
        val ll = LinearLayout(context)
        ll.orientation = LinearLayout.VERTICAL
        ll.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        val tvTitle = TextView(context)
        tvTitle.setTextColor(UIConfigCenter.Colors.TITLE_TEXT)
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_32).toFloat())
        // An empty exts[0] makes the title use BindManager's notice. Either way the value is
        // passed through MDKTools.getString.
        tvTitle.text = MDKTools.getString(
            if (TextUtils.isEmpty(exts[0].toString())) BindManager.Companion.getInstance()
                .notice else exts[0].toString()
        )
        ll.addView(tvTitle)
        mLlphone = InputLayout(
            context,
            1,
            MDKTools.getString("input_phone_number_bind"),
            6
        )
        // On an editor action in the phone field, a code is requested only when the text is
        // exactly 11 characters and no countdown is running. The handler returns false, so the
        // default action handling still happens.
        mLlphone!!.setFinishInputListener(object : TimeEditorActionListener() {
            var m__m: RuntimeDirector? = null

            override fun onSingleEditorAction(
                v: TextView?, actionId: Int,
                event: KeyEvent?
            ): Boolean {
                val director = m__m
                if (director != null && director.isRedirect(0)) {
                    return director.invocationDispatch(0, this, v, actionId, event) as Boolean
                }
                // For example, "1380013800" has 10 characters, so no request is made. It also does
                // nothing while isOnTime is true, to avoid a second request during the countdown.
                if (v != null && v.text != null && v.text.length == 11 && mListener != null
                    && !mLlCode?.isOnTime!!
                ) {
                    mListener?.onCaptcha(mLlphone?.text)
                }
                return false
            }
        })
        (mLlphone?.layoutParams as LinearLayout.LayoutParams).topMargin = getPx(24)
        // Only onTextChanged has a body here. It keeps the send-code control in step with the
        // phone text while no countdown is running.
        mLlphone?.setInputListener(object : TextWatcher {
            var m__m: RuntimeDirector? = null

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
                val director = m__m
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, s, start, count, after)
                    return
                }
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val director = m__m
                if (director != null && director.isRedirect(1)) {
                    director.invocationDispatch(1, this, s, start, before, count)
                    return
                }
                // 计时期间不做任何事件
                if (mLlCode?.isOnTime!!) {
                    return
                }
                // Any length other than 11 dims the control and makes it unclickable. For example,
                // typing the 11th digit switches it to the pressed colour and makes it clickable,
                // and deleting one digit reverts it.
                if (TextUtils.isEmpty(s) || s.length != 11) {
                    mLlCode?.tvCode?.setTextColor(UIConfigCenter.Colors.TEXT_INTERACT_DEFAULT)
                    mLlCode?.tvCode?.isClickable = false
                    return
                }
                mLlCode?.tvCode?.setTextColor(UIConfigCenter.Colors.TEXT_INTERACT_PRESS)
                mLlCode?.tvCode?.isClickable = true
            }

            override fun afterTextChanged(s: Editable) {
                val director = m__m
                if (director != null && director.isRedirect(2)) {
                    director.invocationDispatch(2, this, s)
                    return
                }
            }
        })
        ll.addView(mLlphone)
        // The code field holds the tvCode send-code control and the countdown used elsewhere in
        // this layout.
        mLlCode = InputLayout(
            context,
            2,
            MDKTools.getString("passport_input_code_number")
        )
        ll.addView(mLlCode)
        (mLlCode?.layoutParams as LinearLayout.LayoutParams).topMargin =
            ScreenUtils.getDesignPx(context, 16f)
        // The top margin is changed after addView, so a new layout pass is requested for it to
        // take effect.
        mLlCode?.requestLayout()
        // Clicking send-code calls onCaptcha with no length check. The click is possible only when
        // tvCode is clickable.
        mLlCode?.setCodeClickListener(object : TimeClickListener() {
            var m__m: RuntimeDirector? = null

            override fun onSingleClick(v: View?) {
                val director = m__m
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, v)
                    return
                }
                if (mListener != null) {
                    mListener!!.onCaptcha(mLlphone?.text)
                }
            }
        })
        mLlCode?.setFinishInputListener(object : TextView.OnEditorActionListener {
            var m__m: RuntimeDirector? = null

            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                val director = m__m
                if (director != null && director.isRedirect(0)) {
                    return director.invocationDispatch(0, this, v, actionId, event) as Boolean
                }
                // An editor action submits only when the code has exactly 6 characters. Shorter or
                // longer input is ignored.
                if (mLlCode?.text?.length == 6) {
                    if (mListener != null) {
                        mListener!!.onEnterGame(mLlphone?.text, mLlCode?.text)
                    }
                }
                return false
            }
        })
        // When the countdown ends, send-code becomes clickable again only if the phone still has
        // 11 characters. Its colour is not changed here.
        mLlCode?.setTimeFinishListener(object : InputLayout.OnTimeFinishListener {
            var m__m: RuntimeDirector? = null

            override fun onFinish() {
                val director = m__m
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, *ArrayHelper.EMPTY)
                    return
                }
                if (!TextUtils.isEmpty(mLlphone?.text) && mLlphone?.text?.length == 11) {
                    mLlCode?.tvCode?.isClickable = true
                }
            }
        })
        mLlCode?.tvCode?.isClickable = false //防止输入手机号码时

        // 计时阶段改变界面渲染导致验证码clickable为true的情况
        // 进入游戏按钮
        val tvEnterGame = MainStyleButton(context)
        // The button height is 78 design units, converted by ScreenUtils.getDesignPx.
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getDesignPx(context, 78f)
        )
        layoutParams.topMargin = getPx(24)
        tvEnterGame.layoutParams = layoutParams
        // The button takes ID_BIND as its view id.
        tvEnterGame.id = ID_BIND
        tvEnterGame.setOnClickListener(object : View.OnClickListener {
            var m__m: RuntimeDirector? = null

            override fun onClick(v: View?) {
                val director = m__m
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, v)
                    return
                }
                // Unlike the editor action path, a click submits whatever the two fields hold,
                // with no length check.
                if (mListener != null) {
                    mListener!!.onEnterGame(mLlphone?.text, mLlCode?.text)
                }
            }
        })
        // exts[2] is cast to String, and an empty value falls back to the "bind" string.
        tvEnterGame.text = if (TextUtils.isEmpty(exts[2] as String)) MDKTools.getString("bind")
        else exts[2] as String
        ll.addView(tvEnterGame)
        return ll
    }

    /**
     * Implemented by the caller. mobile and captcha come straight from the input fields and may be
     * null.
     */
    interface ActionListener {
        fun onCaptcha(mobile: String?)
        fun onEnterGame(mobile: String?, captcha: String?)
    }

    companion object {
        const val ID_BIND = 1
        const val ID_BIND_EMAIL = 2

        /**
         * Starts out null, so each outer method runs its own body unless something assigns a
         * director here.
         */
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}

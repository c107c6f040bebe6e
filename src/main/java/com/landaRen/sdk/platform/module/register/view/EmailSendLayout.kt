/*
 * Builds the email step of a registration panel: a notice line, an email input with a send-code
 * control and a main button, stacked vertically inside a SimpleLayout. getContentView creates
 * these views and stores them in the nullable properties, and the other methods then act on them
 * through safe calls, so they do nothing before that method has run. The host plugs in an Action:
 * a click on the code control calls sendCode, and an editor action on the input calls inputFinish
 * with the typed text. Every member first checks the companion m__m and, if it reports a redirect
 * for that member's index, passes the call to invocationDispatch instead of running its own body.
 */
package com.landaRen.sdk.platform.module.register.view

import android.app.Activity
import android.content.Context
import android.text.InputType
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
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
import com.landaRen.support.view.TimeClickListener
import com.landaRen.support.view.TimeEditorActionListener
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * smallHeight only picks which ScreenUtils height is passed to SimpleLayout; true gives
 * getSmallHeight and false gives getLayoutHeight.
 */
class EmailSendLayout(
    context: Context,
    smallHeight: Boolean = true
) : SimpleLayout(
    context, false, true,
    if (smallHeight) ScreenUtils.getSmallHeight(context) else ScreenUtils.getLayoutHeight(context)
) {
    /**
     * Host callback; while it is null, code clicks and input completion are dropped because both
     * call it through a safe call.
     */
    var action: Action? = null
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(
                    0
                )
            ) {
                // The dispatched result is cast back to Action?, so a redirect that returns any
                // other type throws ClassCastException here.
                runtimeDirector.invocationDispatch(
                    0,
                    this,
                    *ArrayHelper.EMPTY
                ) as Action?
            } else field
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(
                    1
                )
            ) runtimeDirector.invocationDispatch(
                1,
                this,
                value
            ) else field = value
        }
    /**
     * Created in getContentView with the register_login label; setMainStyleListener attaches its
     * click handler.
     */
    var btMainStyle: MainStyleButton? = null
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(
                    2
                )
            ) {
                runtimeDirector.invocationDispatch(
                    2,
                    this,
                    *ArrayHelper.EMPTY
                ) as MainStyleButton?
            } else field
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(
                    3
                )
            ) runtimeDirector.invocationDispatch(
                3,
                this,
                value
            ) else field = value
        }
    /**
     * Filled by setNoticeText, whose listeners read its lineCount and rewrite its text after
     * layout.
     */
    var tvNotice: TextView? = null
        get() {
            val runtimeDirector = m__m
            // Dispatch indices are unique across all members of the class, not per property: 4
            // belongs to setMainStyleListener, so this getter and setter use 5 and 6.
            return if (runtimeDirector != null && runtimeDirector.isRedirect(
                    5
                )
            ) {
                runtimeDirector.invocationDispatch(
                    5,
                    this,
                    *ArrayHelper.EMPTY
                ) as TextView?
            } else field
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(
                    6
                )
            ) runtimeDirector.invocationDispatch(
                6,
                this,
                value
            ) else field = value
        }
    /**
     * Created in getContentView; startTiming and both listeners read it, and inputFinish receives
     * its getText() value.
     */
    var emailInput: InputLayout? = null
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(
                    7
                )
            ) {
                runtimeDirector.invocationDispatch(
                    7,
                    this,
                    *ArrayHelper.EMPTY
                ) as InputLayout?
            } else field
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(
                    8
                )
            ) runtimeDirector.invocationDispatch(
                8,
                this,
                value
            ) else field = value
        }

    /**
     * sendCode runs on a click of the input's code control; inputFinish runs on an editor action
     * with the current input text, which may be null.
     */
    interface Action {
        fun sendCode()
        fun inputFinish(text: String?)
    }

    /**
     * Puts focus on the input, calls its startTiming and hides the keyboard; the context must be
     * an Activity, otherwise the cast throws ClassCastException.
     */
    fun startTiming() {
        val runtimeDirector = m__m
        val runtimeDirector2: RuntimeDirector? = runtimeDirector
        if (runtimeDirector2 != null && runtimeDirector2.isRedirect(
                9
            )
        ) {
            runtimeDirector2.invocationDispatch(
                9,
                this,
                *ArrayHelper.EMPTY
            )
            // Returning here skips the local body, so a redirect fully replaces the method rather
            // than adding to it.
            return
        }
        emailInput?.requestFocus()
        emailInput?.startTiming()
        Tools.hideKeyboard(context as Activity)
    }

    /**
     * Sets the button's listener; a call made before getContentView has created the button is lost
     * and not applied later.
     */
    fun setMainStyleListener(listener: View.OnClickListener) {
        val runtimeDirector = m__m
        val runtimeDirector2: RuntimeDirector? = runtimeDirector
        if (runtimeDirector2 != null && runtimeDirector2.isRedirect(
                4
            )
        ) {
            runtimeDirector2.invocationDispatch(
                4,
                this,
                listener
            )
            return
        }
        btMainStyle?.setOnClickListener(listener)
    }

    /**
     * Empty text returns early and leaves the previous notice shown; changeHeight only takes
     * effect when the text wraps to two or more lines.
     */
    fun setNoticeText(text: String, changeHeight: Boolean = false) {
        val runtimeDirector = m__m
        val runtimeDirector2: RuntimeDirector? = runtimeDirector
        if (runtimeDirector2 != null && runtimeDirector2.isRedirect(
                10
            )
        ) {
            runtimeDirector2.invocationDispatch(
                10,
                this,
                text, changeHeight
            )
            return
        }
        if (TextUtils.isEmpty(text)) return
        tvNotice?.text = text
        if (changeHeight) {
            // Posting delays the check until the view has laid out the new text, because lineCount
            // is only meaningful after layout.
            tvNotice?.post(object : Runnable {
                @JvmField
                var m__m: RuntimeDirector? = null

                override fun run() {
                    val runtimeDirector1: RuntimeDirector? = m__m
                    if (runtimeDirector1 != null && runtimeDirector1.isRedirect(
                            0
                        )
                    ) {
                        runtimeDirector1.invocationDispatch(
                            0,
                            this,
                            *ArrayHelper.EMPTY
                        )
                        return
                    }
                    if (tvNotice?.lineCount!! >= 2) {
                        // Multiplying before dividing keeps integer precision: a layout height of
                        // 1001 gives 9009 / 10 = 900.
                        bgHeight = ScreenUtils.getLayoutHeight(context) * 9 / 10
                    }
                }
            })
        }
        // Rewrites the notice once, on the next layout pass, with the output of
        // StringUtils.autoSplitText.
        tvNotice?.viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            @JvmField
            var m__m: RuntimeDirector? = null

            override fun onGlobalLayout() {
                val runtimeDirector1: RuntimeDirector? = m__m
                if (runtimeDirector1 != null && runtimeDirector1.isRedirect(
                        0
                    )
                ) {
                    runtimeDirector1.invocationDispatch(
                        0,
                        this,
                        *ArrayHelper.EMPTY
                    )
                    return
                }
                // The listener removes itself before setting the text; because new text causes
                // another layout pass, leaving it registered would rewrite the text again on every
                // pass.
                tvNotice?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                tvNotice?.text = StringUtils.autoSplitText(tvNotice)
            }
        })
    }

    /**
     * exts are only used when the call is redirected; the local body ignores them and builds a new
     * view tree on each call.
     */
    override fun getContentView(vararg exts: Any?): View {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(
                11
            )
        ) {
            runtimeDirector.invocationDispatch(
                11, this,
                exts
            ) as View
        } else {
            val linearLayout = LinearLayout(context)
            linearLayout.orientation = LinearLayout.VERTICAL
            // LayoutParams here resolves to the inherited ViewGroup.LayoutParams, which holds the
            // MATCH_PARENT constant.
            val layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            // set layout params
            layoutParams.leftMargin = getPx(40)
            // The same 40-unit margin on both sides, plus a 10-unit top gap, is converted through
            // getPx before use.
            layoutParams.rightMargin = getPx(40)
            layoutParams.topMargin = getPx(10)
            linearLayout.layoutParams = layoutParams
            // create text view here.
            tvNotice = TextView(context)
            val textParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            tvNotice!!.layoutParams = textParams
            tvNotice!!.setTextColor(-10066330)
            // COMPLEX_UNIT_PX makes the TextView use the getPx result as an exact pixel size, with
            // no further scaling.
            tvNotice!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_22).toFloat())
            linearLayout.addView(tvNotice)
            // create input layout here.
            val inputHint: String? = MDKTools.getString("captcha_mail_empty")
            // The input type combines text class with the email variation, so the keyboard offers
            // an email layout.
            emailInput = InputLayout(context, 2, inputHint).also {
                it.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
            }
            emailInput?.setFinishInputListener(object : TimeEditorActionListener() {
                @JvmField
                var m__m: RuntimeDirector? = null

                override fun onSingleEditorAction(tv: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    val runtimeDirector1: RuntimeDirector? = m__m
                    return if (runtimeDirector1 != null && runtimeDirector1.isRedirect(
                            0
                        )
                    ) {
                        runtimeDirector1.invocationDispatch(
                            0,
                            this,
                            tv,
                            actionId, event
                        ) as Boolean
                    } else {
                        // Returning false after notifying the Action marks the editor action as
                        // not consumed.
                        action?.inputFinish(emailInput?.getText())
                        false
                    }
                }
            })
            // The params are edited in place before addView, and the cast throws if InputLayout
            // has not set LinearLayout.LayoutParams on itself.
            val inputParams = emailInput?.layoutParams as LinearLayout.LayoutParams
            inputParams.topMargin = getPx(32)
            // The code control is coloured with the interact-press colour and made clickable; its
            // clicks are forwarded to Action.sendCode.
            emailInput?.tvCode?.setTextColor(UIConfigCenter.Colors.TEXT_INTERACT_PRESS)
            emailInput?.tvCode?.isClickable = true
            emailInput?.setCodeClickListener(object : TimeClickListener() {
                @JvmField
                var m__m: RuntimeDirector? = null

                override fun onSingleClick(v: View?) {
                    val runtimeDirector1: RuntimeDirector? = m__m
                    if (runtimeDirector1 != null && runtimeDirector1.isRedirect(
                            0
                        )
                    ) {
                        runtimeDirector1.invocationDispatch(
                            0,
                            this,
                            v
                        )
                        return
                    }
                    action?.sendCode()
                }
            })
            linearLayout.addView(emailInput)
            // create button here.
            btMainStyle = MainStyleButton(context)
            // The button height is 78 design units, converted by ScreenUtils.getDesignPx rather
            // than getPx.
            val btParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.getDesignPx(context, 78f))
            btParams.topMargin = getPx(40)
            btMainStyle?.layoutParams = btParams
            linearLayout.addView(btMainStyle)
            btMainStyle?.text = MDKTools.getString("register_login")
            return linearLayout
        }
    }

    /**
     * Held in the companion, so a single director applies to every instance of this layout at
     * once.
     */
    companion object {
        // Redirects calls when a runtime patch is installed.
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}

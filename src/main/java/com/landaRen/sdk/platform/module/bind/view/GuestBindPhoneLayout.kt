/*
 * Builds a phone-binding form for guest accounts, with a notice line, a phone field, a captcha
 * field that has a countdown button, and a bind button. Each user action puts the phone and
 * captcha into a JSONObject and sends it through getInvocation under a "Login.PhoneBind" name. A
 * successful captcha request starts the countdown. Whether the captcha button can be clicked
 * depends on the phone having exactly 11 characters and on no countdown running. Both input fields
 * stay null until getContentView runs, so the public methods do nothing before then.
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
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.Tools
import com.landaRen.support.view.TimeClickListener
import com.landaRen.support.view.TimeEditorActionListener
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.IElementsManager
import com.landaren.combo.plugin.ui.ReplaceableUIManager

import org.json.JSONObject

class GuestBindPhoneLayout(context: Context,
                           notice :String="",
                           back: Boolean=false,
                           bottom: Boolean=true,
                           buttonText :String="") :
        SimpleLayout(context, false, back, true, -2,notice,bottom,buttonText) {

    interface ActionListener {
        fun onCaptcha(mobile: String)
        fun onEnterGame(mobile: String, captcha: String)
    }

    /**
     * Captcha input with a countdown button (tvCode); it is assigned in getContentView, after the
     * phone field's listeners are registered.
     */
    private var mLlCode: InputLayout? = null
    private var mLlphone: InputLayout? = null

    /**
     * Moves focus to the captcha field, starts a countdown of count seconds, then hides the
     * keyboard; the cast needs this layout to be built with an Activity context, or it throws
     * ClassCastException.
     */
    fun startTiming(count: Int = 60) {
        if (mLlCode != null) {
            mLlCode!!.requestFocus()
        }
        if (mLlCode != null) {
            mLlCode!!.startTiming(count)
        }
        Tools.hideKeyboard(context as Activity)
    }

    /**
     * Clears only the captcha text; a running countdown keeps going.
     */
    fun resetCaptcha() {
        if (mLlCode != null) {
            mLlCode!!.text = ""
        }
    }

    /**
     * Fills the phone field first, then the captcha field, which may be null, and then focuses the
     * captcha field so the user can edit or confirm it.
     */
    fun setPhoneAndCode(phone: String, code: String?) {
        if (mLlphone != null) {
            mLlphone!!.text = phone
        }
        if (mLlCode != null) {
            mLlCode!!.text = code
        }
        if (mLlCode != null) {
            mLlCode!!.requestFocus()
        }
    }

    override fun getContentView(vararg exts:Any?): View? {
        val ll = LinearLayout(context)
        ll.orientation = LinearLayout.VERTICAL
        ll.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val valuerTv = TextView(context)
        valuerTv.setTextColor(UIConfigCenter.Colors.TITLE_TEXT)
        valuerTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_32).toFloat())

        val text = MDKTools.getString("guest_bind_phone_notice")
        valuerTv.text = text
        ll.addView(valuerTv)


        mLlphone = InputLayout(context, 1, MDKTools.getString("input_phone_number_bind"), 6)

        // When the keyboard action fires on the phone field, a captcha is requested only if the
        // text is exactly 11 characters; returning false lets the default editor handling
        // continue.
        mLlphone!!.setFinishInputListener(object : TimeEditorActionListener() {
            override fun onSingleEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {

                val body = JSONObject()
                if ((v?.text?.length) == 11) {
                    body.put("phone", mLlphone?.text)
                    getInvocation("Login.PhoneBind.GetCaptchaButton").invoke(body, object : INormalCallback {
                        override fun onSuccess(message: String) {

                            // The reply message is read as the countdown length: "45" gives 45
                            // seconds, while "" or "ok" throws NumberFormatException, which is
                            // caught, so the countdown stays at 60.
                            var second = 60
                            try {
                                second = message.toInt()
                            } catch (e: Exception) {

                            }
                            startTiming(second)
                        }
                        // A failed request is ignored, so no countdown starts and the button keeps
                        // its current state.
                        override fun onFailed(code: Int, e: Exception) {

                        }
                    })
                }

                return false
            }

        })

        (mLlphone?.layoutParams as (LinearLayout.LayoutParams)).topMargin = getPx(24)
        mLlphone?.setInputListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The lambda reads mLlCode only when text changes, and by then getContentView has
                // already assigned it.
                val isOnTime: Boolean = mLlCode?.isOnTime()!!
                // While a countdown runs, the button is left alone so it stays unclickable until
                // the timer finishes.
                if (isOnTime) {
                    return
                }
                // Only an exact length of 11 enables the button: 10 or 12 characters give the
                // default colour and no clicks.
                if (!TextUtils.isEmpty(s) && s.length == 11) {
                    mLlCode?.tvCode?.setTextColor(UIConfigCenter.Colors.TEXT_INTERACT_PRESS)
                    mLlCode?.tvCode?.isClickable = true
                } else {
                    mLlCode?.tvCode?.setTextColor(UIConfigCenter.Colors.TEXT_INTERACT_DEFAULT)
                    mLlCode?.tvCode?.isClickable = false
                }

            }
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        })
        ll.addView(mLlphone)
        mLlCode = InputLayout(context, 2, MDKTools.getString("passport_input_code_number"))
        ll.addView(mLlCode)
        (mLlCode?.layoutParams as (LinearLayout.LayoutParams)).topMargin = ScreenUtils.getDesignPx(context,16f)
        // Relayout is requested because the top margin was changed after addView.
        mLlCode?.requestLayout()

        // 获取验证码
        mLlCode?.setCodeClickListener(object : TimeClickListener() {
            // Sends the current phone without a length check; this relies on the button being
            // clickable only when the phone has 11 characters.
            override fun onSingleClick(v: View?) {
                val body = JSONObject()
                body.put("phone", mLlphone?.text)
                getInvocation("Login.PhoneBind.GetCaptchaButton").invoke(body, object : INormalCallback{
                    override fun onSuccess(message: String) {

                        var second = 60
                        try {
                            second = message.toInt()
                        } catch (e: Exception) {

                        }
                        startTiming(second)
                    }

                    override fun onFailed(code: Int, e: Exception) {

                    }

                })

            }
        })
        // 验证码输入完成时绑定
        mLlCode?.setFinishInputListener(object :TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Binding fires automatically only at exactly 6 captcha characters; the null
                // callback means this layout gets no result back.
                if (mLlCode?.text?.length == 6) {
                    var body=JSONObject()
                    body.put("phone",mLlphone?.text)
                    body.put("captcha",mLlCode?.text)
                    getInvocation("Login.PhoneBind.BindButton").invoke(body, null)
                }

                return false
            }
        })
        mLlCode?.setTimeFinishListener(object :InputLayout.OnTimeFinishListener{
            override fun onFinish() {
                // After the countdown ends, the button is re-enabled only if the phone is still 11
                // characters; the text colour is not changed here.
                if (!TextUtils.isEmpty(mLlphone?.text) && mLlphone?.text?.length == 11) {
                    mLlCode?.tvCode?.isClickable = true
                }

            }
        })
        // Starts unclickable until the phone watcher sees 11 characters.
        mLlCode?.tvCode?.isClickable = false


        var bindButton= MainStyleButton(context)
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getDesignPx(context,78f))
        layoutParams.topMargin=getPx(24)
        bindButton.layoutParams=layoutParams
        bindButton.setOnClickListener(object : View.OnClickListener{
            // Unlike the editor action, this sends whatever the fields hold, with no length
            // checks.
            override fun onClick(v: View?) {

                var body=JSONObject()
                body.put("phone",mLlphone?.text)
                body.put("captcha",mLlCode?.text)
                getInvocation("Login.PhoneBind.BindButton").invoke(body, null)
            }
        })
        bindButton.text=MDKTools.getString("bind")
        ll.addView(bindButton)

        setCloseOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Closing is passed to the "Login.PhoneBind.CloseButton" invocation with an empty
                // body rather than being handled by this view.
                getInvocation("Login.PhoneBind.CloseButton").invoke(JSONObject(), null)
            }
        })
        return  ll
    }


    override fun getElementsManager(): IElementsManager? {
        // Looks up elements under "Login.PhoneBind", the same prefix that every invocation name in
        // this layout uses.
        return ReplaceableUIManager.getInterfaceEvent("Login.PhoneBind").elementsManager()
    }


}

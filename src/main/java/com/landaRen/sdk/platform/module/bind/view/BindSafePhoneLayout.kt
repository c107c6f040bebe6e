/*
 * Builds the body of a bind-phone screen: a title, a phone input, a captcha input with a countdown
 * send-code link, and an enter-game button, stacked vertically. The two InputLayout fields are
 * created in getContentView and shared by every listener and by startTiming and setPhoneAndCode,
 * so those methods change nothing until getContentView has run. User actions are not handled here;
 * each one is packed into a JSONObject and passed to getInvocation under a "Login.SafePhone.*"
 * key. A successful captcha request calls startTiming to begin the countdown.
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

@Suppress(
    "NOTHING_TO_INLINE", "LocalVariableName", "SpellCheckingInspection",
    "PrivatePropertyName", "LongMethod", "LargeClass", "ComplexMethod", "LongParameterList"
)
/**
 * Passes back, notice, bottom and buttonText to SimpleLayout along with fixed flags.
 */
class BindSafePhoneLayout constructor(
    context: Context, notice: String = "", back: Boolean = false,
    bottom: Boolean = true, buttonText: String = ""
) : SimpleLayout(context, false, back, false, -2, notice, bottom, buttonText) {


    /**
     * Creates both input fields, wires their listeners and returns the vertical container; exts is
     * not read.
     */
    override fun getContentView(vararg exts: Any?): View {
        //内容布局
        val mLlContent = LinearLayout(context)
        mLlContent.orientation = LinearLayout.VERTICAL
        mLlContent.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )

        //手机绑定
        val tvSafePhoneTitle = TextView(context)
        tvSafePhoneTitle.setTextColor(UIConfigCenter.Colors.TITLE_TEXT)
        tvSafePhoneTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_32).toFloat())
        tvSafePhoneTitle.text = MDKTools.getString("login_bind_mobile")
        mLlContent.addView(tvSafePhoneTitle)

        //手机布局
        mLlphone = InputLayout(
            context, 1,
            MDKTools.getString("input_phone_number_bind"), 6
        )
        // Pressing the editor action key on the phone field requests a captcha, the same as
        // clicking the code link. It returns false so the action is not reported as consumed.
        mLlphone!!.setFinishInputListener(object : TimeEditorActionListener() {
            public override fun onSingleEditorAction(
                v: TextView?, actionId: Int,
                event: KeyEvent?
            ): Boolean {
                // This check reads mLlCode, which is assigned further down, so it only works once
                // the whole view is built. With 10 characters nothing happens; with 11 characters
                // and no countdown running, a request is sent.
                if (v != null && v.text != null && v.text.length == 11 && !mLlCode?.isOnTime!!) {
                    val callback = JSONObject()
                    callback.put("phone", mLlphone?.text)
                    getInvocation("Login.SafePhone.GetCaptchaButton").invoke(
                        callback,
                        object : INormalCallback {
                            override fun onSuccess(message: String) {
                                // A failed request leaves the link and countdown as they were.
                                startTiming()
                            }

                            override fun onFailed(code: Int, e: Exception) {
                            }
                        })
                }
                return false
            }
        })
        // The cast only succeeds if InputLayout sets LinearLayout.LayoutParams on itself, because
        // it has no parent yet.
        val marginInputPhone = mLlphone?.layoutParams as LinearLayout.LayoutParams
        marginInputPhone.topMargin = getPx(24)
        // 手机号输入
        mLlphone?.setInputListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // While the countdown runs, typing must not re-enable or recolour the link.
                if (mLlCode?.isOnTime!!) {
                    return
                }
                //检测输入框数字是否合乎规范
                if (!TextUtils.isEmpty(s) && s.length == 11) {
                    mLlCode?.tvCode?.setTextColor(UIConfigCenter.Colors.TEXT_INTERACT_PRESS)
                    mLlCode?.tvCode?.isClickable = true
                } else {
                    mLlCode?.tvCode?.setTextColor(UIConfigCenter.Colors.TEXT_INTERACT_DEFAULT)
                    mLlCode?.tvCode?.isClickable = false
                }
            }
        })
        mLlContent.addView(mLlphone)

        //验证码布局
        mLlCode = InputLayout(
            context, 2,
            MDKTools.getString("passport_input_code_number")
        )

        //验证码
        mLlContent.addView(mLlCode)
        (mLlCode?.layoutParams as LinearLayout.LayoutParams).topMargin =
            ScreenUtils.getDesignPx(context, 20f)
        // The margin is changed after addView, so a layout pass is requested for it to apply.
        mLlCode?.requestLayout()


        // 设置获取验证码事件
        mLlCode?.setCodeClickListener(object : TimeClickListener() {
            // There is no length check here. The link is clickable only while the phone text has
            // 11 characters, which the watcher and the timer-finish listener enforce.
            override fun onSingleClick(v: View?) {

                val callback = JSONObject()
                callback.put("phone", mLlphone?.text)
                getInvocation("Login.SafePhone.GetCaptchaButton").invoke(
                    callback,
                    object : INormalCallback {
                        override fun onSuccess(message: String) {
                            startTiming()
                        }

                        override fun onFailed(code: Int, e: Exception) {
                        }
                    })
            }
        })
        // 输入验证码回车事件
        mLlCode?.setFinishInputListener(object : TextView.OnEditorActionListener {
            // Pressing the action key with a 6-character captcha submits the phone and captcha
            // with no callback. The result is handled by whatever answers the invocation.
            override fun onEditorAction(view: TextView?, i: Int, event: KeyEvent?): Boolean {
                // 验证码长度到6位
                if (mLlCode?.text != null && mLlCode?.text?.length == 6) {
                    val captcha = JSONObject()
                    captcha.put("phone", mLlphone?.text)
                    captcha.put("captcha", mLlCode?.text)
                    getInvocation("Login.SafePhone.VerifyButton").invoke(
                        captcha,
                        null
                    )
                }
                return false
            }
        })
        // When the countdown ends, the link becomes clickable again only if the phone field still
        // holds 11 characters. Its colour is not changed here.
        mLlCode?.setTimeFinishListener(object : InputLayout.OnTimeFinishListener {
            override fun onFinish() {
                if (!TextUtils.isEmpty(mLlphone?.text)) {
                    if (mLlphone?.text?.length == 11) {
                        mLlCode?.tvCode?.isClickable = true
                    }
                }
            }
        })
        // The link starts disabled until the phone watcher sees 11 characters.
        mLlCode?.tvCode?.isClickable = false

        val btEnterGame = MainStyleButton(context)
        val marginBtEnterGame = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            ScreenUtils.getDesignPx(context, 78f)
        )
        marginBtEnterGame.topMargin = getPx(24)
        btEnterGame.layoutParams = marginBtEnterGame
        // The button submits the current phone and captcha text without the 6-character check that
        // the action key uses.
        btEnterGame.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val captcha = JSONObject()
                captcha.put("phone", mLlphone?.text)
                captcha.put("captcha", mLlCode?.text)
                getInvocation("Login.SafePhone.VerifyButton").invoke(
                    captcha,
                    null
                )
            }
        })
        btEnterGame.setText(MDKTools.getString("enter_game"))
        mLlContent.addView(btEnterGame)
        // The close and back buttons each send an empty JSON object to their own invocation key.
        setCloseOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val empty = JSONObject()
                getInvocation("Login.SafePhone.CloseButton").invoke(
                    empty,
                    null
                )
            }
        })
        setBackOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val empty = JSONObject()
                getInvocation("Login.SafePhone.BackButton").invoke(
                    empty,
                    null
                )
            }
        })

        return mLlContent
    }

    /**
     * 开始倒计时
     */
    fun startTiming() {
        // Focuses the captcha field, starts its countdown and hides the keyboard. The context must
        // be an Activity, or the cast throws.
        mLlCode?.requestFocus()
        mLlCode?.startTiming()
        Tools.hideKeyboard((context as Activity))
    }

    private var mLlphone: InputLayout? = null

    private var mLlCode: InputLayout? = null

    /**
     * Fills both fields and moves focus to the captcha. A null code is passed straight to setText.
     */
    fun setPhoneAndCode(phone: String, code: String?) {
        mLlphone?.setText(phone)
        mLlCode?.setText(code)
        mLlCode?.requestFocus()
    }

    /**
     * Looks up the replaceable element set registered under the same "Login.SafePhone" key used by
     * the invocations.
     */
    override fun getElementsManager(): IElementsManager =
        ReplaceableUIManager.getInterfaceEvent("Login.SafePhone")
            .elementsManager()

    /**
     * Pairs a captcha request, which takes the mobile number, with an enter-game action, which
     * takes the mobile number and the captcha.
     */
    interface ActionListener {
        fun onCaptcha(mobile: String)
        fun onEnterGame(mobile: String, captcha: String)
    }
}

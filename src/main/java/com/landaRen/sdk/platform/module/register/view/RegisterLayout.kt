/*
 * Builds a vertical sign-up form whose fields depend on isEmail: a phone number with an SMS code,
 * or an email with a password. getContentView stacks the first input, the second input, an
 * agreement view and a submit button, and passes captcha requests and submissions to the host's
 * action. The two phone inputs share state: the phone text turns the code button on or off, and a
 * running countdown on the code field blocks new captcha requests. The host is expected to call
 * startTiming after a code has been sent.
 */
package com.landaRen.sdk.platform.module.register.view

import android.app.Activity
import android.content.Context
import android.text.InputType
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.torvinor.support.base.UIConfigCenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.InputLayout
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.sdk.platform.common.view.UserAgreementView
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.Tools
import com.landaRen.support.view.TimeClickListener
import com.landaRen.support.view.TimeEditorActionListener
import com.landaren.combo.support.ToastUtils

/**
 * Registration layout: phone number with captcha, or email with password.
 */
@Deprecated(message = "请用PhoneRegisterLayout")
class RegisterLayout(context: Context, private val isEmail: Boolean = false) :
    SimpleLayout(context, false, true, false, -2, *arrayOf(isEmail)) {
    /**
     * Both lateinit properties are assigned in getContentView, so reading them before the view is
     * built throws UninitializedPropertyAccessException.
     */
    lateinit var resource: Map<String, String>
    lateinit var userAgreement: UserAgreementView

    /**
     * Host callback for the form. getCaptcha has an empty default, so an email-only host does not
     * need to override it, while login and otherWay must be implemented.
     */
    abstract class Action {
        open fun getCaptcha(phone: String?) {
        }

        /**
         * first is the phone or email text and second is the code or password text, read straight
         * from the two inputs.
         */
        abstract fun login(first: String?, second: String?)

        abstract fun otherWay()
    }

    var action: Action? = null
    private var mFirstInput: InputLayout? = null
    private var mSecondInput: InputLayout? = null

    override fun getContentView(vararg exts: Any): View {
        // The first extra handed to SimpleLayout is the isEmail flag
        val isEmail = exts[0] as Boolean
        val linearLayout = LinearLayout(context)

        linearLayout.orientation = LinearLayout.VERTICAL
        linearLayout.layoutParams =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        // Text resources are looked up by this class's fully qualified name.
        resource = MDKConfig.getInstance().getCurrentGameResource(javaClass.name)
        // The first input must be created before the second, and its text listener checks for a
        // null mSecondInput because the second field does not exist yet at that point.
        linearLayout.addView(createFirstInput(isEmail))
        linearLayout.addView(createSecondInput(isEmail))
        userAgreement = UserAgreementView(context)
        userAgreement.layoutParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        userAgreement.action = object : UserAgreementView.Action { override fun userAgreement() {}; override fun privacy() {} }
        linearLayout.addView(userAgreement)
        val button = MainStyleButton(context)
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            getPx(80)
        )
        button.setOnClickListener(object : TimeClickListener() {
            override fun onSingleClick(v: View) {
                if (!userAgreement.selected()) {
                    action?.login(mFirstInput?.getText(), mSecondInput?.getText())
                } else
                    ToastUtils.show(MDKTools.getString("read_user_agreement_first"))
            }
        })

        layoutParams.bottomMargin = ScreenUtils.getDesignPx(context, 8f)
        button.layoutParams = layoutParams
        // For example, email mode with enableEmailCaptcha set shows "next", and every other
        // combination shows "register_login".
        if (isEmail) {
            if (MDKConfig.getInstance().initConfig.enableEmailCaptcha) {
                button.text = MDKTools.getString("next")
            } else {
                button.text = MDKTools.getString("register_login")
            }
        } else {
            button.text = MDKTools.getString("register_login")
        }

        linearLayout.addView(button)
        return linearLayout
    }

    /**
     * Starts the captcha countdown, focuses the code input and hides the keyboard.
     */
    fun startTiming() {
        mSecondInput?.startTiming()
        mSecondInput?.requestFocus()
        // The context must be an Activity here, or the cast throws ClassCastException.
        Tools.hideKeyboard(context as Activity)
    }

    private fun createFirstInput(isEmail: Boolean): InputLayout {
        if (isEmail.not()) {
            mFirstInput = InputLayout(
                context,
                1,
                MDKTools.getString("input_phone_number_bind"),
                6
            )
            mFirstInput?.setFinishInputListener(object : TimeEditorActionListener() {
                override fun onSingleEditorAction(
                    v: TextView?,
                    actionId: Int,
                    event: KeyEvent?
                ): Boolean {
                    // A captcha is requested from the keyboard action only for exactly 11
                    // characters and only when no countdown is running; isOnTime() != true also
                    // covers a null second input.
                    if (v?.text?.length == 11 && mSecondInput?.isOnTime() != true) {
                        action?.getCaptcha(mFirstInput?.getText())
                    }
                    // Returning false leaves the editor action unconsumed, so the default IME
                    // handling still runs.
                    return false
                }
            })
            mFirstInput?.let {
                setInputFilter(it, object : InputListener {
                    override fun onTextChanged(text: String) {
                        mSecondInput ?: return
                        // While the countdown runs, the code button keeps its current state, so
                        // typing cannot re-enable it early.
                        if (mSecondInput!!.isOnTime()) return
                        // For example, "1380000000" (10 chars) greys out the code button, and
                        // adding one more digit colours it and makes it clickable.
                        if (!TextUtils.isEmpty(text) && text.length == 11) {
                            mSecondInput?.tvCode?.setTextColor(UIConfigCenter.Colors.TEXT_INTERACT_PRESS)
                            mSecondInput?.tvCode?.isClickable = true
                        } else {
                            mSecondInput?.tvCode?.setTextColor(UIConfigCenter.Colors.TEXT_INTERACT_DEFAULT)
                            mSecondInput?.tvCode?.isClickable = false
                        }
                    }
                })
            }
        } else {
            mFirstInput = InputLayout(
                context,
                0,
                MDKTools.getString("input_email"),
                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            )
            // Email addresses are capped at 50 characters.
            mFirstInput?.setMaxLength(50)
        }
        return mFirstInput!!
    }

    private fun createSecondInput(isEmail: Boolean): InputLayout {
        if (!isEmail) {
            mSecondInput = InputLayout(
                context,
                2,
                MDKTools.getString("passport_input_code_number")
            )
            mSecondInput?.setFinishInputListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(view: TextView?, i: Int, keyEvent: KeyEvent?): Boolean {
                    // Submission from the keyboard happens only once the code is exactly 6
                    // characters; shorter or longer input is ignored.
                    if (mSecondInput!!.getText().length != 6)
                        return false
                    if (!userAgreement.selected()) {
                        action?.login(mFirstInput?.getText(), mSecondInput?.getText())
                    } else
                        ToastUtils.show(MDKTools.getString("read_user_agreement_first"))
                    return false
                }
            })
            mSecondInput?.setTimeFinishListener(object : InputLayout.OnTimeFinishListener {
                override fun onFinish() {
                    // When the countdown ends, the code button becomes clickable again only if the
                    // phone field still holds 11 characters. Otherwise it stays disabled until the
                    // text listener enables it.
                    if (!TextUtils.isEmpty(mFirstInput!!.getText()) && mFirstInput!!.getText().length == 11) {
                        mSecondInput?.tvCode?.isClickable = true
                    }
                }
            })
            mSecondInput?.setCodeClickListener(object : TimeClickListener() {
                override fun onSingleClick(v: View) {
                    // Tapping the code button requests a captcha for the current phone text
                    // without checking its length, and relies on clickability to gate it.
                    action?.getCaptcha(mFirstInput?.getText())
                }
            })
            // The code button starts disabled until a valid 11-character number is typed.
            mSecondInput?.tvCode?.isClickable = false
        } else {
            mSecondInput = InputLayout(
                context,
                4,
                MDKTools.getString("input_password")
            )

            mSecondInput?.setFinishInputListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(view: TextView?, i: Int, keyEvent: KeyEvent?): Boolean {
                    if (!userAgreement.selected()) {
                        action?.login(mFirstInput?.getText(), mSecondInput?.getText())
                    } else
                        ToastUtils.show(MDKTools.getString("read_user_agreement_first"))
                    return false
                }
            })
        }
        (mSecondInput!!.layoutParams as LinearLayout.LayoutParams).topMargin = ScreenUtils.getDesignPx(context, 20f)
        mSecondInput!!.requestLayout()
        return mSecondInput!!
    }
}

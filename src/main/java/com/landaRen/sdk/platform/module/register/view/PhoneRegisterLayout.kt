/*
 * Builds a phone-number registration screen inside SimpleLayout's frame, with a phone field, a
 * captcha field with a countdown, an agreement row and a register-and-login button. Each user
 * action becomes a JSONObject passed to getInvocation under a "Login.PhoneRegister.*" key instead
 * of being handled here. A successful captcha request calls startTiming, which starts the
 * countdown on the captcha field. Phone length 11 decides whether a captcha can be requested, and
 * the countdown (isOnTime) blocks repeat requests. getContentView must run first, since it creates
 * both inputs and loads resource.
 */
package com.landaRen.sdk.platform.module.register.view

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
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
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.IElementsManager
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import org.json.JSONObject

class PhoneRegisterLayout(context: Context) :
    SimpleLayout(context, false, true, false, -2, false) {

    var action: Action? = null
    /**
     * Assigned only in getContentView, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var userAgreement: UserAgreementView
    private var mFirstInput: InputLayout? = null
    private var mSecondInput: InputLayout? = null
    /**
     * Also lateinit and filled in getContentView, before the inputs are created.
     */
    lateinit var resource: Map<String, String>

    override fun getContentView(vararg exts: Any): View {
        val context = getContext()
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        content.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        resource = MDKConfig.getInstance().getCurrentGameResource("all")
        content.addView(createFirstInput())
        content.addView(createSecondInput())

        userAgreement = UserAgreementView(context)
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        userAgreement.layoutParams = params
        userAgreement.action = object : UserAgreementView.Action {
            override fun userAgreement() {
                getInvocation("Login.PhoneRegister.UserAgreement").invoke(JSONObject(), null)
            }

            override fun privacy() {
                getInvocation("Login.PhoneRegister.UserPrivacy").invoke(JSONObject(), null)
            }
        }
        content.addView(userAgreement)
        // The "checked" value is the negation of selected() as read when the icon is clicked, so
        // the handler receives the opposite of the state shown at that moment.
        userAgreement.setOnIconSelectListener {
            val data = JSONObject().apply {
                put("checked", !userAgreement.selected())
            }
            getInvocation("Login.PhoneRegister.UserAgreementCheckBox").invoke(data, null)
        }

        val button = MainStyleButton(getContext())
        val buttonParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, getPx(78)
        )
        button.setOnClickListener(object : TimeClickListener() {
            override fun onSingleClick(v: View) {
                // Both fields are sent as typed, with no length check, unlike the captcha field's
                // editor action, which requires six characters.
                val data = JSONObject().apply {
                    put("phone", mFirstInput?.getText())
                    put("captcha", mSecondInput?.getText())
                }
                getInvocation("Login.PhoneRegister.RegisterAndLoginButton").invoke(data, null)
            }
        })
        // Leaves 8 design px below the button.
        buttonParams.bottomMargin = ScreenUtils.getDesignPx(getContext(), 8F)
        button.layoutParams = buttonParams
        button.text = getText("Login.PhoneRegister.RegisterAndLoginButton")
        content.addView(button)
        setBackOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                getInvocation("Login.PhoneRegister.BackButton").invoke(JSONObject(), null)
            }
        })
        setCloseOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                getInvocation("Login.PhoneRegister.CloseButton").invoke(JSONObject(), null)
            }
        })
        return content
    }

    /**
     * Runs after a captcha request succeeds: it starts the countdown, moves focus to the captcha
     * field, then hides the keyboard. The cast requires this layout's context to be an Activity;
     * otherwise it throws ClassCastException.
     */
    fun startTiming() {
        mSecondInput?.startTiming()
        mSecondInput?.requestFocus()
        Tools.hideKeyboard(context as Activity)
    }

    private fun createFirstInput(): InputLayout {
        mFirstInput = InputLayout(
            context, 1,
            MDKTools.getString("input_phone_number_bind"), 6
        )
        // Lets the keyboard's action key on the phone field request a captcha without tapping the
        // code button.
        mFirstInput?.setFinishInputListener(object : TimeEditorActionListener() {
            override fun onSingleEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (v != null) {
                    val text = v.text
                    // Request a captcha once a full 11-digit number is entered and no countdown is running
                    if (text != null && text.length == 11 &&
                        (mSecondInput == null || !mSecondInput!!.isOnTime)
                    ) {
                        val data = JSONObject().apply {
                            put("phone", mFirstInput?.getText())
                        }
                        getInvocation("Login.PhoneRegister.GetCaptchaButton")
                            .invoke(data, object : INormalCallback {
                                override fun onSuccess(message: String) {
                                    startTiming()
                                }
                                override fun onFailed(code: Int, e: Exception) {
                                }
                            })
                    }
                }
                // Returning false leaves the editor action unconsumed, so the default handling
                // still runs.
                return false
            }
        })
        setInputFilter(
            mFirstInput,
            object : SimpleLayout.InputListener {
                // Keeps the code button in step with the phone length, except while a countdown
                // runs. In that case it returns early and leaves the button as the countdown set
                // it. For example, 10 digits gives the default colour and the button is not
                // clickable. Typing the 11th digit switches to the press colour and makes it
                // clickable. A 12th digit disables it again.
                override fun onTextChanged(text: String) {
                    if (
                        mSecondInput == null || mSecondInput!!.isOnTime
                    ) {
                        return
                    }

                    if (!TextUtils.isEmpty(text) && text.length == 11) {
                        mSecondInput?.tvCode?.setTextColor(UIConfigCenter.Colors.TEXT_INTERACT_PRESS)
                        mSecondInput?.tvCode?.setClickable(true)
                    } else {
                        mSecondInput?.tvCode?.setTextColor(UIConfigCenter.Colors.TEXT_INTERACT_DEFAULT)
                        mSecondInput?.tvCode?.setClickable(false)
                    }
                }
            })
        return mFirstInput!!
    }

    private fun createSecondInput(): InputLayout {
        mSecondInput = InputLayout(
            context, 2,
            MDKTools.getString("passport_input_code_number")
        )
        mSecondInput?.setFinishInputListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only exactly six characters submit. With five, for example, nothing is sent and
                // the event is not consumed.
                if (mSecondInput!!.text.length != 6) {
                    return false
                }
                val data = JSONObject().apply {
                    put("phone", mFirstInput?.getText())
                    put("captcha", mSecondInput?.getText())
                }
                getInvocation("Login.PhoneRegister.RegisterAndLoginButton").invoke(data, null)
                return false
            }
        })
        // When the countdown ends, the code button becomes clickable again only if the phone field
        // holds 11 characters. Its colour is not changed here, so the next text change sets it.
        mSecondInput?.setTimeFinishListener(object : InputLayout.OnTimeFinishListener {
            override fun onFinish() {
                if (!TextUtils.isEmpty(mFirstInput!!.text)
                    && mFirstInput!!.text.length == 11
                ) {
                    mSecondInput?.tvCode?.isClickable = true
                }
            }
        })
        // Has no phone-length check of its own. It relies on the button being clickable only after
        // the text listener or the countdown end has enabled it.
        mSecondInput?.setCodeClickListener(object : TimeClickListener() {
            override fun onSingleClick(v: View) {
                val data = JSONObject().apply {
                    put("phone", mFirstInput?.getText())
                }
                getInvocation("Login.PhoneRegister.GetCaptchaButton")
                    .invoke(data, object : INormalCallback {
                        override fun onSuccess(message: String) {
                            startTiming()
                        }
                        override fun onFailed(code: Int, e: Exception) {
                        }
                    })
            }
        })
        // Starts disabled, because the phone field is empty when it is created.
        mSecondInput?.tvCode?.isClickable = false
        (mSecondInput?.layoutParams as LinearLayout.LayoutParams).topMargin = ScreenUtils.getDesignPx(getContext(), 20F)
        mSecondInput?.requestLayout()
        return mSecondInput!!
    }

    /**
     * Subclasses must implement login; getCaptcha does nothing by default, so overriding it is
     * optional.
     */
    abstract class Action {
        abstract fun login(first: String, second: String)
        open fun getCaptcha(phone: String) {
        }
    }

    /**
     * Uses the same "Login.PhoneRegister" prefix as every invocation key in this layout.
     */
    override fun getElementsManager(): IElementsManager {
        return ReplaceableUIManager.getInterfaceEvent("Login.PhoneRegister").elementsManager()
    }
}

/*
 * Builds the phone login page in code and sends every tap to the matching element that
 * LoginManager registered under "Login.PhoneLogin". The inputs travel as JSON, and the element's
 * invocation does the work. Labels, the agreement box's state and the visibility of the two login
 * entries are read from those elements when the page is built. Afterwards the update listener
 * pushes changes to the checkbox and the captcha button back onto the views.
 */
package com.landaRen.sdk.platform.module.login

import android.content.Intent
import android.graphics.Color
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.module.login.view.BaseInterfaceActivity
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.torvinor.support.base.UIConfigCenter
import org.json.JSONObject

/** The page of "Login.PhoneLogin": the phone and its captcha, the agreement box, and the ways out. */
class NewPhoneLoginActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseInterfaceActivity(LoginManager.PHONE_LOGIN, sdkActivity, intent) {

    private val event = ReplaceableUIManager.getInterfaceEvent(LoginManager.PHONE_LOGIN)
    val phoneInput = EditText(sdkActivity)
    val captchaInput = EditText(sdkActivity)
    val agreementCheck = CheckBox(sdkActivity)
    val captchaButton = Button(sdkActivity)

    init {
        val layout = LinearLayout(sdkActivity)
        layout.orientation = LinearLayout.VERTICAL
        layout.setBackgroundColor(Color.WHITE)
        layout.addView(button("CloseButton", "X"))
        phoneInput.hint = MDKTools.getString("input_phone_number_bind")
        phoneInput.inputType = InputType.TYPE_CLASS_PHONE
        layout.addView(phoneInput)
        captchaInput.hint = MDKTools.getString("passport_input_code_number")
        captchaInput.inputType = InputType.TYPE_CLASS_NUMBER
        layout.addView(captchaInput)
        captchaButton.text = text("GetCaptchaButton")
        // Only the phone is sent; LoginManager's handler adds the checkbox element's state when it
        // asks the presenter for a captcha.
        captchaButton.setOnClickListener { invoke("GetCaptchaButton", JSONObject().put("phone", phoneInput.text.toString())) }
        layout.addView(captchaButton)
        agreementCheck.text = StringUtils.safeFormat(
            MDKTools.getString("user_agreement_notice"),
            MDKTools.getString("user_agreement_notice_ua"),
            MDKTools.getString("user_agreement_notice_privacy")
        )
        agreementCheck.setTextColor(UIConfigCenter.Colors.BODY_TEXT)
        // Starts from the element's stored state, not unchecked, so the page matches what the
        // handlers will read.
        agreementCheck.isChecked = event.elementsManager().getElement("${LoginManager.PHONE_LOGIN}.UserAgreementCheckBox").isChecked
        // Sends the new value. LoginManager's handler writes it into the element, and the captcha
        // and login actions read it from there.
        agreementCheck.setOnClickListener { invoke("UserAgreementCheckBox", JSONObject().put("checked", agreementCheck.isChecked)) }
        layout.addView(agreementCheck)
        layout.addView(Button(sdkActivity).apply {
            text = text("LoginButton")
            setOnClickListener {
                // Phone and captcha go exactly as typed; nothing is checked on this page.
                invoke("LoginButton", JSONObject().put("phone", phoneInput.text.toString()).put("captcha", captchaInput.text.toString()))
            }
        })
        layout.addView(button("AccountLoginButton", MDKTools.getString("input_account")))
        layout.addView(button("TapTapButton", "TapTap"))
        // The text and visibility of these two entries come from LoginManager.registerEntries and
        // are read only once, here.
        for (entry in listOf("MiYouSheLoginButton", "FlashLoginButton")) {
            val element = event.elementsManager().getElement("${LoginManager.PHONE_LOGIN}.$entry")
            layout.addView(button(entry, element.text).apply { visibility = if (element.visible) View.VISIBLE else View.GONE })
        }
        sdkActivity.setContentView(layout)
        // Only the checkbox and captcha button follow updates. For example,
        // LoginManager.resetCaptcha sets the button text back to "input_get_code" through this
        // listener.
        event.registerUpdateListener { elements ->
            elements.forEach {
                when (it.id) {
                    "${LoginManager.PHONE_LOGIN}.UserAgreementCheckBox" -> agreementCheck.isChecked = it.isChecked
                    "${LoginManager.PHONE_LOGIN}.GetCaptchaButton" -> captchaButton.text = it.text
                }
            }
        }
    }

    private fun text(name: String) = event.elementsManager().getElement("${LoginManager.PHONE_LOGIN}.$name").text

    /**
     * The element's invocation gets the data and a null second argument.
     */
    private fun invoke(name: String, data: JSONObject) =
        event.elementsManager().getElement("${LoginManager.PHONE_LOGIN}.$name").invocation.invoke(data, null)

    /**
     * Clickable TextViews with a fixed label; only the two entry buttons take their label from an
     * element.
     */
    private fun button(name: String, label: String) = TextView(sdkActivity).apply {
        text = label
        setPadding(16, 12, 16, 12)
        setOnClickListener { invoke(name, JSONObject()) }
    }
}

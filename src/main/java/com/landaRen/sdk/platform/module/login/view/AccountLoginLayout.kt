/*
 * Builds the screen in code as one vertical column of plain views. Each tap forwards either to the
 * OnClickListener given to setClickListener or to an element of "Login.AccountLogin". The
 * agreement box starts from its element's checked state and reports every tap back to that
 * element. The other links call the listener, which stays null until set, so taps before then do
 * nothing. The two entry links take their text and visibility from their elements once, at
 * construction. Callers fill and read the fields through setUserInfo, setAgreementCheck and
 * isUserAgreementChecked.
 */
package com.landaRen.sdk.platform.module.login.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.view.Gravity
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.taptap.sdk.AccessToken
import com.taptap.sdk.LoginResponse
import com.torvinor.support.base.UIConfigCenter
import org.json.JSONObject

/**
 * The account and password screen: the two fields, the agreement box (as its element of "Login.AccountLogin"
 * is), the login button, and the ways out (register, forgotten password, guest, phone, TapTap, and the app-auth
 * and one-key entries when their elements show); back only when a page lies behind.
 */
class AccountLoginLayout @JvmOverloads constructor(context: Context, hasBack: Boolean = true) : LinearLayout(context) {

    /**
     * Lists what the host does for each tap; every call goes through a null-safe listener.
     */
    interface OnClickListener {
        fun register()

        fun forgetPwd()

        /**
         * Receives the raw text of both fields; nothing here trims it or looks at the agreement
         * box.
         */
        fun enterGame(user: String, pwd: String)

        fun onGuest()

        fun onPhone()

        /**
         * Receives the result of AccessToken.signIn(), which the link calls before the listener is
         * reached, so the sign-in runs even with no listener set.
         */
        fun onTapTap(response: LoginResponse)

        fun onUserAgreementClick()

        fun onUserPrivacyClick()
    }

    private var listener: OnClickListener? = null
    /**
     * Looked up once, when the layout is built; the checked state and entry texts below are read
     * from it at that time.
     */
    private val elements = ReplaceableUIManager.getInterfaceEvent("Login.AccountLogin").elementsManager()
    val accountInput = EditText(context)
    val passwordInput = EditText(context)
    val agreementCheck = CheckBox(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        setBackgroundColor(Color.WHITE)
        // The back link only asks the hosting Activity to go back; in a context that is not an
        // Activity it does nothing.
        if (hasBack) addView(link(MDKTools.getString("back")) { (context as? Activity)?.onBackPressed() })
        accountInput.hint = MDKTools.getString("input_account")
        addView(accountInput)
        passwordInput.hint = MDKTools.getString("input_password")
        // The text class with the password variation masks the typed characters.
        passwordInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        addView(passwordInput)
        // The notice template gets the agreement and privacy names as its two arguments; the taps
        // on those names are separate links below.
        agreementCheck.text = StringUtils.safeFormat(
            MDKTools.getString("user_agreement_notice"),
            MDKTools.getString("user_agreement_notice_ua"),
            MDKTools.getString("user_agreement_notice_privacy")
        )
        agreementCheck.setTextColor(UIConfigCenter.Colors.BODY_TEXT)
        // Starts in the element's checked state rather than unchecked.
        agreementCheck.isChecked = elements.getElement("Login.AccountLogin.UserAgreementCheckBox").isChecked
        // By the time the click listener runs, the box has already toggled, so "checked" carries
        // the new state; the element is invoked with no callback.
        agreementCheck.setOnClickListener { invoke("UserAgreementCheckBox", JSONObject().put("checked", agreementCheck.isChecked)) }
        addView(agreementCheck)
        addView(row(
            link(MDKTools.getString("user_agreement_notice_ua")) { listener?.onUserAgreementClick() },
            link(MDKTools.getString("user_agreement_notice_privacy")) { listener?.onUserPrivacyClick() }
        ))
        addView(Button(context).apply {
            text = MDKTools.getString("login")
            setOnClickListener { listener?.enterGame(accountInput.text.toString(), passwordInput.text.toString()) }
        })
        addView(row(
            link(MDKTools.getString("register_login")) { listener?.register() },
            link(MDKTools.getString("forget_pwd")) { listener?.forgetPwd() }
        ))
        addView(row(
            link(MDKTools.getString("guest_login_tips")) { listener?.onGuest() },
            link(MDKTools.getString("input_phone_number_bind")) { listener?.onPhone() },
            link("TapTap") { listener?.onTapTap(AccessToken.signIn()) }
        ))
        // Both entries act through their elements' invocations, not through the listener.
        addView(row(entry("MiYouSheLoginButton"), entry("FlashLoginButton")))
    }

    /**
     * Passing null clears the listener, after which every listener tap does nothing.
     */
    fun setClickListener(listener: OnClickListener?) {
        this.listener = listener
    }

    fun setAgreementCheck(checked: Boolean) {
        agreementCheck.isChecked = checked
    }

    fun isUserAgreementChecked(): Boolean = agreementCheck.isChecked

    fun setUserInfo(username: String?, password: String?) {
        accountInput.setText(username.orEmpty())
        passwordInput.setText(password.orEmpty())
    }

    /**
     * Invokes the named element with a null callback, so nothing is reported back to this view.
     */
    private fun invoke(name: String, data: JSONObject) = elements.getElement("Login.AccountLogin.$name").invocation.invoke(data, null)

    /** An entry to another way of logging in, as its element shows it. */
    private fun entry(name: String) = elements.getElement("Login.AccountLogin.$name").let { element ->
        link(element.text) { invoke(name, JSONObject()) }.apply { visibility = if (element.visible) VISIBLE else GONE }
    }

    /**
     * Rows lay their links out side by side, LinearLayout's default orientation.
     */
    private fun row(vararg views: TextView) = LinearLayout(context).apply { views.forEach { addView(it) } }

    /**
     * setPadding takes pixels, not dp, so the link's spacing varies with screen density.
     */
    private fun link(label: String, action: () -> Unit) = TextView(context).apply {
        text = label
        setTextColor(Color.rgb(0x1E, 0x6F, 0xD9))
        setPadding(16, 12, 16, 12)
        setOnClickListener { action() }
    }
}

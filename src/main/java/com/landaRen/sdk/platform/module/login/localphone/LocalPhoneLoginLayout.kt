/*
 * Builds a one-tap phone login panel: a slogan and phone number line, a main login button, an
 * agreement checkbox with tappable links, and a link to log in another way. getContentView
 * assembles these pieces top to bottom by calling the four builder methods in order. Each tap is
 * forwarded to a named element of the "Login.FlashLogin" elements manager through its invocation.
 * The builders leave the check icon in the userAgreementCheck field for the agreement getters and
 * setters. Every method first asks the shared static m__m whether its own index is redirected; if
 * so, the call goes to invocationDispatch and the local body is skipped.
 */
package com.landaRen.sdk.platform.module.login.localphone

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.sdk.platform.common.view.UserAgreementView
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.view.TimeClickListener
import com.landaren.combo.plugin.ui.IElementsManager
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

import org.json.JSONException
import org.json.JSONObject

/**
 * The content height is WRAP_CONTENT, so the panel grows to fit the stacked rows that
 * getContentView returns.
 */
class LocalPhoneLoginLayout(context: Context, back: Boolean) :
    SimpleLayout(context, back, ViewGroup.LayoutParams.WRAP_CONTENT) {

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * Assigned only in initUserAgreementLayout. Calling setAgreementCheck or
     * isUserAgreementChecked before getContentView has built the layout throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var userAgreementCheck: ImageView

    private var listener: OnActionListener? = null
    /**
     * Stays null until createLoginButton runs.
     */
    private var loginButton: MainStyleButton? = null

    /**
     * Sets only the view's selected state. Unlike a tap on the icon, it does not notify the
     * UserAgreementCheckBox element.
     */
    fun setAgreementCheck(checkStatus: Boolean) {
        val hotRunner = m__m
        // The same guard, with index 0 through 9, opens every method. Each method has its own
        // index, and a redirected method returns whatever invocationDispatch yields, cast to its
        // return type.
        if (hotRunner != null && hotRunner.isRedirect(0)) {
            hotRunner.invocationDispatch(0, this, checkStatus);
            return
        }

        userAgreementCheck.isSelected = checkStatus
    }

    /**
     * The agreement state lives only in the ImageView's selected flag; no separate boolean is
     * kept.
     */
    fun isUserAgreementChecked(): Boolean {
        val hotRunner = m__m
        if (hotRunner != null && hotRunner.isRedirect(1)) {
            return hotRunner.invocationDispatch(1,
                this,
                *ArrayHelper.EMPTY) as Boolean;
        }

        return userAgreementCheck.isSelected
    }

    fun setActionListener(listener: OnActionListener?) {
        val hotRunner = m__m
        if (hotRunner != null && hotRunner.isRedirect(2)) {
            hotRunner.invocationDispatch(2,
                this,
                listener);
            return
        }

        this.listener = listener
    }

    /**
     * Returning true for a gesture with two or more pointers marks it as handled, so no child view
     * sees it. Single-pointer events follow the normal dispatch path.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val hotRunner = m__m
        if (hotRunner != null && hotRunner.isRedirect(3)) {
            return hotRunner.invocationDispatch(3,
                this,
                ev) as Boolean;
        }

        // Multi-touch events are swallowed
        return if (ev.pointerCount > 1) {
            true
        } else {
            super.dispatchTouchEvent(ev)
        }
    }

    /**
     * The close and back handlers are installed here, before any child is built. Each tap resolves
     * its element by name at tap time.
     */
    override fun getContentView(): View? {
        val hotRunner = m__m
        if (hotRunner != null && hotRunner.isRedirect(4)) {
            return hotRunner.invocationDispatch(4,
                this,
                *ArrayHelper.EMPTY) as View?;
        }

        setCloseOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                elementsManager.getElement("Login.FlashLogin.CloseButton")
                        .getInvocation().invoke(JSONObject(), null)
            }
        })
        setBackOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                elementsManager.getElement("Login.FlashLogin.BackButton")
                        .getInvocation().invoke(JSONObject(), null)
            }
        })
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
            gravity = Gravity.CENTER_HORIZONTAL
        }

        // The call order fixes the vertical order of the rows. initUserAgreementLayout must run
        // before anything reads userAgreementCheck.
        createTips(context, root)

        createLoginButton(context, root)

        initUserAgreementLayout(context, root)

        createOtherLoginView(context, root)

        return root;
    }

    private fun createTips(context: Context, parent: LinearLayout) {
        val hotRunner = m__m
        if (hotRunner != null && hotRunner.isRedirect(5)) {
            hotRunner.invocationDispatch(5,
                this,
                context,
                parent);
            return
        }

        TextView(context).apply {
            // Text sizes and margins go through getPx, so 24 and 40 are passed as design units
            // rather than raw pixels.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(24).toFloat())
            setTextColor(UIConfigCenter.Colors.CIPHER_TEXT)
            layoutParams =
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                    setMargins(0, getPx(16), 0, 0)
                }
            gravity = Gravity.CENTER
            text = elementsManager.getElement("Login.FlashLogin.SloganText").getText()
        }.also {
            parent.addView(it)
        }
        TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(40).toFloat())
            setTextColor(UIConfigCenter.Colors.TITLE_TEXT)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            layoutParams =
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                    setMargins(0, getPx(4), 0, 0)
                }
            gravity = Gravity.CENTER
            text = elementsManager.getElement("Login.FlashLogin.PhoneText").getText()
        }.also {
            parent.addView(it)
        }
    }

    private fun createLoginButton(context: Context, parent: LinearLayout) {
        val hotRunner = m__m
        if (hotRunner != null && hotRunner.isRedirect(6)) {
            hotRunner.invocationDispatch(6,
                this,
                context,
                parent);
            return
        }

        // The button is 88 design units tall with 16-unit margins above and below, and it fills
        // the row's width.
        loginButton = MainStyleButton(context).apply {

            layoutParams =
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        getPx(88)).apply {
                    setMargins(0, getPx(16), 0, getPx(16))
                }
            text = elementsManager.getElement("Login.FlashLogin.FlashLoginButton")
                    .getText()
            setTextSize(ScreenUtils.getDesignPx(context, Text.SIZE_28).toFloat())
            gravity = Gravity.CENTER
            setOnClickListener(object : TimeClickListener() {

                override fun onSingleClick(v: View) {
                    // The back and close views are each given 500 ms before the login element is
                    // invoked. onSingleClick is the TimeClickListener callback, not a raw onClick.
                    freezeBackView(500L)
                    freezeCloseView(500L)
                    elementsManager.getElement("Login.FlashLogin.FlashLoginButton")
                            .getInvocation().invoke(JSONObject(), null)
                }
            })
        }

        parent.addView(loginButton)
    }


    private fun initUserAgreementLayout(context: Context, parent: LinearLayout) {
        val hotRunner = m__m
        if (hotRunner != null && hotRunner.isRedirect(7)) {
            hotRunner.invocationDispatch(7,
                this,
                context,
                parent);
            return
        }

        val userAgreementLayout = LinearLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
            orientation = LinearLayout.HORIZONTAL
        }

        // The icon is created without a drawable. Its image is set later, in the posted block at
        // the end of this method.
        userAgreementCheck = ImageView(context)
        userAgreementCheck.apply {
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                    gravity = Gravity.TOP
                }
            setPadding(0, getPx(1), getPx(4), getPx(16))

            // Each tap flips the selected state and sends {"checked": true or false} to the
            // checkbox element. A JSONException from building that object is ignored, so the
            // toggle still takes effect.
            setOnClickListener {
                userAgreementCheck.isSelected = !userAgreementCheck.isSelected
                try {
                    val json = JSONObject()
                    json.put("checked", userAgreementCheck.isSelected)
                    elementsManager.getElement("Login.FlashLogin.UserAgreementCheckBox")
                        .getInvocation().invoke(json, null)
                } catch (e: JSONException) {

                }
            }

            // The initial state comes from the element's isChecked(), not from any earlier
            // setAgreementCheck call.
            isSelected =
                elementsManager.getElement("Login.FlashLogin.UserAgreementCheckBox")
                        .isChecked()
        }.also {
            userAgreementLayout.addView(it)
        }

        val textView = TextView(context)

        // Missing labels become empty strings so the format call and indexOf below get non-null
        // values. An empty label makes indexOf return 0 and yields an empty span at the start.
        val aText = elementsManager.getElement("Login.FlashLogin.UserAgreement").getText()
                ?: ""

        val bText =
            elementsManager.getElement("Login.FlashLogin.UserPrivacy").getText() ?: ""

        val cText =
            elementsManager.getElement("Login.FlashLogin.TelecomProtocol").getText() ?: ""

        val message =
            elementsManager.getElement("Login.FlashLogin.UserAgreementTip").getText()

        // The tip template receives the three labels as arguments. Each label's position is then
        // found in the formatted result.
        val userAgreementTips = StringUtils.safeFormat(message, aText, bText, cText)

        val ss = SpannableString(userAgreementTips)

        // Each link span starts at the first occurrence of its label. For a tip "Agree to Terms
        // and Privacy" with aText "Terms", the span covers 9 to 14. A label that does not occur
        // gives index -1, and setSpan then throws. The catch swallows that, and every span after
        // the failing one is skipped.
        try {
            ss.setSpan(object : UserAgreementView.TextClick() {
                override fun onClick(widget: View) {
                    elementsManager.getElement("Login.FlashLogin.UserAgreement")
                            .getInvocation().invoke(JSONObject(), null)
                }
            }, userAgreementTips.indexOf(aText),
                    userAgreementTips.indexOf(aText) + aText.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            // The end offset for the second and third links uses the length of MDKTools.getString
            // of the label, while the first link uses the label's own length.
            ss.setSpan(object : UserAgreementView.TextClick() {
                override fun onClick(widget: View) {
                    elementsManager.getElement("Login.FlashLogin.UserPrivacy")
                            .getInvocation().invoke(JSONObject(), null)
                }
            }, userAgreementTips.indexOf(bText),
                    userAgreementTips.indexOf(bText) + MDKTools.getString(bText).length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            ss.setSpan(object : UserAgreementView.TextClick() {
                override fun onClick(widget: View) {
                    elementsManager.getElement("Login.FlashLogin.TelecomProtocol")
                            .getInvocation().invoke(JSONObject(), null)
                }
            }, userAgreementTips.indexOf(cText),
                    userAgreementTips.indexOf(cText) + MDKTools.getString(cText).length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        } catch (e: Throwable) {

        }


        textView.apply {
            layoutParams =
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                    gravity = Gravity.TOP
                }
            setPadding(0, 0, 0, 0)
            includeFontPadding = false
            this.setTextColor(UIConfigCenter.Colors.BODY_TEXT)
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_24).toFloat())
            text = ss
            // LinkMovementMethod is what delivers taps to the clickable spans. The transparent
            // highlight hides the selection tint a tapped link would otherwise show.
            this.highlightColor = ContextCompat.getColor(context, android.R.color.transparent)
            this.movementMethod = LinkMovementMethod.getInstance()
            this.gravity = Gravity.TOP
        }.also {
            userAgreementLayout.addView(it)
        }
        parent.addView(userAgreementLayout)

        // Size the check icon to the height of one line of the agreement text
        userAgreementCheck.post {
            // The block runs after layout, when measuredHeight and lineCount are known. Max(1, …)
            // avoids dividing by zero when lineCount is still 0. For example, 90 px over 3 lines
            // gives a 30 px square for both the default and pressed icons.
            val lineHeight = textView.measuredHeight / Math.max(1, (textView.lineCount))
            userAgreementCheck.setImageDrawable(DrawableUtils.newSelectedDrawable(
                    DrawableUtils.getDrawable(context,
                            Icon.getIconPath("sdk/img/radiobtn_default.png"),
                            lineHeight.toFloat(),
                            lineHeight.toFloat()),
                    DrawableUtils.getDrawable(context,
                            Icon.getIconPath("sdk/img/radiobtn_pressed.png"),
                            lineHeight.toFloat(),
                            lineHeight.toFloat())
            ))
        }
    }

    /**
     * Adds the entry for logging in with another account.
     */
    private fun createOtherLoginView(context: Context, parent: LinearLayout) {
        val hotRunner = m__m
        if (hotRunner != null && hotRunner.isRedirect(8)) {
            hotRunner.invocationDispatch(8,
                this,
                context,
                parent);
            return
        }

        // This row has a 40-unit top margin and no gravity of its own. It is centred by the root's
        // CENTER_HORIZONTAL gravity.
        TextView(context).apply {
            layoutParams =
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                    setMargins(0, getPx(40), 0, 0)
                }
            text = elementsManager.getElement("Login.FlashLogin.LoginOtherAccountButton")
                    .getText()
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
            setTextColor(UIConfigCenter.Colors.TEXT_INTERACT_PRESS)
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    elementsManager.getElement("Login.FlashLogin.LoginOtherAccountButton")
                            .getInvocation().invoke(JSONObject(), null)
                }
            })
        }.also {
            parent.addView(it)
        }

    }

    /**
     * Every elementsManager access in this class calls this getter. The manager is therefore
     * looked up again from ReplaceableUIManager for "Login.FlashLogin" on each tap, not cached.
     */
    override fun getElementsManager(): IElementsManager {
        val hotRunner = m__m
        if (hotRunner != null && hotRunner.isRedirect(9)) {
            return hotRunner.invocationDispatch(9,
                this,
                *ArrayHelper.EMPTY) as IElementsManager;
        }

        return ReplaceableUIManager.getInterfaceEvent("Login.FlashLogin")
                .elementsManager()
    }

    /**
     * Declares callbacks for agreement, privacy and operator links, login with the agreement
     * state, other login, back and close.
     */
    interface OnActionListener {
        fun onUserAgreementClick()
        fun onUserPrivacyClick()
        fun onOperatorAgreementClick()
        fun loginClick(isAgreeChecked: Boolean)
        fun otherLoginClick()
        fun onBack()
        fun onClose()
    }
}

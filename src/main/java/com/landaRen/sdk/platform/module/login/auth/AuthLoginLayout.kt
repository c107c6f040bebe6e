/*
 * A login panel built on SimpleLayout that stacks a direct sign-in button, a user-agreement
 * checkbox with two clickable links, and an "other account" entry in one vertical column. Each
 * click is forwarded to an element looked up by key from the elements manager, and most are
 * ignored while isClickEnable is false. Callers toggle that flag around work in progress and drive
 * the button's text through showLoading and stopLoading. Every method first asks the hotfix
 * director whether its own index (0 to 11) is redirected and, if so, hands its arguments over and
 * skips its own body.
 */
package com.landaRen.sdk.platform.module.login.auth

import android.animation.ValueAnimator
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.LeftImageButton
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

class AuthLoginLayout constructor(context: Context) : SimpleLayout(context, false, ViewGroup.LayoutParams.WRAP_CONTENT) {

    /**
     * m__m is read fresh at the top of every method, so a director assigned at any time takes
     * effect on the next call.
     */
    companion object {
        // Hotfix redirect hook, set by the hotfix runtime
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * Assigned only inside initUserAgreementLayout, so calling setAgreementCheck or
     * isUserAgreementChecked before getContentView has built the view throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var userAgreementCheck: ImageView
    private var listener: OnActionListener? = null

    /**
     * Stays null until createAuthLoginButton runs, so the loading methods' safe calls do nothing
     * before the view is built.
     */
    private var authButton: LeftImageButton? = null

    /**
     * 是否可点击
     */
    private var isClickEnable = true

    /**
     * 设置用户协议状态
     */
    fun setAgreementCheck(checkStatus: Boolean) {
        // A redirected call returns right after dispatch, so the local body never runs for that
        // index.
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, checkStatus)
            return
        }
        userAgreementCheck.isSelected = checkStatus
    }

    /**
     * 获取用户协议勾选状态
     */
    fun isUserAgreementChecked(): Boolean {
        val director = m__m
        if (director != null && director.isRedirect(1)) {
            return director.invocationDispatch(1, this, *ArrayHelper.EMPTY) as Boolean
        }
        return userAgreementCheck.isSelected
    }

    // 禁用按钮可点击性（例如 正在处理时）
    fun disableAllClicks() {
        val director = m__m
        if (director != null && director.isRedirect(2)) {
            director.invocationDispatch(2, this, *ArrayHelper.EMPTY)
            return
        }
        // While false, the close button, sign-in button, other-login text and both agreement links
        // ignore taps; the checkbox toggle is not gated by this flag.
        isClickEnable = false
    }

    // 启用按钮可点击性（例如 登录完毕或登录失败时）
    fun enableAllClicks() {
        val director = m__m
        if (director != null && director.isRedirect(3)) {
            director.invocationDispatch(3, this, *ArrayHelper.EMPTY)
            return
        }
        isClickEnable = true
    }

    // 显示loading....
    fun showLoading(loadingText: String) {
        val director = m__m
        if (director != null && director.isRedirect(4)) {
            director.invocationDispatch(4, this, loadingText)
            return
        }
        // Text without a trailing ellipsis is shown as-is, with no animation started here.
        if (!loadingText.endsWith("...")) {
            authButton?.text = loadingText
            return
        }
        // Four copies of the text serve as animation frames; the first three get a hidden tail and
        // the fourth shows all three dots.
        val str1 = SpannableString(loadingText)
        val str2 = SpannableString(loadingText)
        val str3 = SpannableString(loadingText)
        val str4 = SpannableString(loadingText)
        // Alpha is zero in this ARGB value, so covered characters keep their width but are
        // invisible, which stops the text from shifting between frames.
        val color = ForegroundColorSpan(0x00FFFFFF)

        // For "Logging in..." (length 13), lastIndexOf is 10, so str1 hides 10..13 (no dots
        // visible), str2 hides 11..13 (one dot), and str3 hides 12..13 (two dots).
        val lastIndexOf = loadingText.lastIndexOf("...")
        try {
            str1.setSpan(color, lastIndexOf, loadingText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            str2.setSpan(color, lastIndexOf + 1, loadingText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            str3.setSpan(color, lastIndexOf + 2, loadingText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        } catch (ignore: Throwable) {
        }


        val animText = listOf(str1, str2, str3, str4)

        // Any earlier animator is detached and cancelled first so two animators never write to the
        // button at once.
        loadingAnim?.removeAllUpdateListeners()
        loadingAnim?.cancel()
        // Values run from 0 to 4 over 1600 ms and repeat without end; the modulo below folds the
        // final value 4 back to frame 0.
        loadingAnim = ValueAnimator.ofInt(0, 4).setDuration(1600)
        loadingAnim?.repeatCount = ValueAnimator.INFINITE
        loadingAnim?.addUpdateListener { animation ->
            val op = (animation.animatedValue as Int) % animText.size
            authButton?.text = animText[op]
        }
        loadingAnim?.start()
    }

    private var loadingAnim: ValueAnimator? = null

    // 绑定不同情况下登陆失败/验证失败/其他信息
    fun stopLoading(content: String? = "") {
        val director = m__m
        if (director != null && director.isRedirect(5)) {
            director.invocationDispatch(5, this, content)
            return
        }
        // With null or empty content, the button keeps whatever frame the animation last set.
        loadingAnim?.removeAllUpdateListeners()
        loadingAnim?.cancel()
        if (!content.isNullOrEmpty()) {
            authButton?.text = content
        }
    }

    fun setActionListener(listener: OnActionListener?) {
        val director = m__m
        if (director != null && director.isRedirect(6)) {
            director.invocationDispatch(6, this, listener)
            return
        }
        this.listener = listener
    }

    override fun getContentView(): View? {
        val director = m__m
        if (director != null && director.isRedirect(7)) {
            return director.invocationDispatch(7, this, *ArrayHelper.EMPTY) as View?
        }
        // 关闭按钮
        setCloseOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The close action is passed to the element's invocation with an empty JSON
                // object.
                if (isClickEnable) {
                    elementsManager.getElement("Login.MiYouSheLogin.CloseButton").invocation.invoke(JSONObject(), null)
                }
            }
        })

        // Children are added in order: sign-in button, agreement row, then other-login text.
        val rootLayout = LinearLayout(context)
        rootLayout.orientation = LinearLayout.VERTICAL
        val lp = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        rootLayout.gravity = Gravity.CENTER_HORIZONTAL
        rootLayout.layoutParams = lp

        // 添加米游社按钮
        createAuthLoginButton(context, rootLayout)

        //添加用户协议
        initUserAgreementLayout(context, rootLayout)

        // 添加其他登录方式按钮
        createOtherLoginView(context, rootLayout)

        return rootLayout
    }


    /**
     * 创建直接登录按钮
     * @param context Context
     * @param parent LinearLayout
     */
    private fun createAuthLoginButton(context: Context, parent: LinearLayout) {
        val director = m__m
        if (director != null && director.isRedirect(8)) {
            director.invocationDispatch(8, this, context, parent)
            return
        }
        // A new button is created and stored on every call, replacing any earlier reference.
        authButton = LeftImageButton(context)
        // The button fills the width and is 88 design px tall.
        val params = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getPx(88))
        //"margin-top": "16px",
        params.setMargins(0, getPx(16), 0, 0)
        authButton?.layoutParams = params
        authButton?.text = elementsManager.getElement("Login.MiYouSheLogin.MiYouSheLoginButton").text
        authButton?.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(getContext(), Text.SIZE_28).toFloat())

        val iconImage = DrawableUtils.getDrawable(
            context, Icon.getIconPath("sdk/img/login_method_mibbs_default.png"), getPx(44).toFloat(), getPx(44).toFloat()
        )
        // setCompoundDrawables draws using the drawable's bounds, so they are set to its own
        // minimum size before attaching.
        iconImage.setBounds(0, 0, iconImage.minimumWidth, iconImage.minimumHeight)
        authButton?.setCompoundDrawables(iconImage, null, null, null)
        authButton?.compoundDrawablePadding = getPx(8)
        authButton?.gravity = Gravity.CENTER
        // The element invocation, not the action listener, receives the tap.
        authButton?.setOnClickListener(object : TimeClickListener() {
            override fun onSingleClick(v: View) {
                if (isClickEnable) {
                    elementsManager.getElement("Login.MiYouSheLogin.MiYouSheLoginButton").invocation.invoke(JSONObject(), null)
                }
            }
        })

        parent.addView(authButton)
    }

    /**
     * 添加“以其他账号登录”按钮
     */
    private fun createOtherLoginView(context: Context, parent: LinearLayout) {
        val director = m__m
        if (director != null && director.isRedirect(9)) {
            director.invocationDispatch(9, this, context, parent)
            return
        }
        // The "other account" entry is a plain text view rather than a button, centered by the
        // parent's horizontal gravity.
        val tv = TextView(context)
        val lp = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        //margin-top 24
        lp.setMargins(0, getPx(24), 0, 0)
        tv.layoutParams = lp
        tv.text = elementsManager.getElement("Login.MiYouSheLogin.LoginOtherAccountButton").text
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
        tv.setTextColor(UIConfigCenter.Colors.TEXT_INTERACT_PRESS)
        tv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (isClickEnable) {
                    elementsManager.getElement("Login.MiYouSheLogin.LoginOtherAccountButton").invocation.invoke(JSONObject(), null)
                }
            }
        })
        parent.addView(tv)
    }

    /**
     * 添加用户协议
     * @param context Context
     * @param parent LinearLayout
     */
    private fun initUserAgreementLayout(context: Context, parent: LinearLayout) {
        val director = m__m
        if (director != null && director.isRedirect(10)) {
            director.invocationDispatch(10, this, context, parent)
            return
        }
        // 协议布局
        val userAgreementLayout = LinearLayout(context)
        val layoutParam = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        layoutParam.setMargins(0, getPx(8), 0, 0)
        userAgreementLayout.layoutParams = layoutParam
        userAgreementLayout.orientation = LinearLayout.HORIZONTAL

        // 选框
        userAgreementCheck = ImageView(context)
        val tipImgLayoutParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

        // The 16 px top and bottom padding matches the hint text's padding, which the icon sizing
        // in the posted runnable relies on.
        userAgreementCheck.setPadding(0, getPx(16), getPx(6), getPx(16))
        userAgreementCheck.layoutParams = tipImgLayoutParams
        tipImgLayoutParams.gravity = Gravity.CENTER_VERTICAL
        userAgreementCheck.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The selection flips first, and the new value is sent as {"checked": value} to
                // the checkbox element.
                userAgreementCheck.isSelected = !userAgreementCheck.isSelected
                try {
                    val param = JSONObject()
                    param.put("checked", userAgreementCheck.isSelected)
                    elementsManager.getElement("Login.MiYouSheLogin.UserAgreementCheckBox").invocation.invoke(param, null)
                } catch (e: JSONException) {
                }
            }
        })
        // The initial checked state comes from the element, not from any stored field.
        userAgreementCheck.isSelected = elementsManager.getElement("Login.MiYouSheLogin.UserAgreementCheckBox").isChecked
        userAgreementLayout.addView(userAgreementCheck)

        // 文字布局
        val agreementStr = elementsManager.getElement("Login.MiYouSheLogin.UserAgreement").text ?: ""
        val privacyStr = elementsManager.getElement("Login.MiYouSheLogin.UserPrivacy").text ?: ""
        // The hint is built from the tip text with the agreement and privacy names, and each name
        // becomes a link at its first occurrence.
        val hintStr = StringUtils.safeFormat(elementsManager.getElement("Login.MiYouSheLogin.UserAgreementTip").text, agreementStr, privacyStr)
        val span = SpannableString(hintStr)
        // If a name is absent, indexOf returns -1 and setSpan throws; the catch then leaves the
        // remaining text unlinked, so a missing agreement name also skips the privacy link.
        try {

            // 处理文字点击事件
            span.setSpan(
                object : UserAgreementView.TextClick() {
                    override fun onClick(widget: View) {
                        if (isClickEnable) {
                            elementsManager.getElement("Login.MiYouSheLogin.UserAgreement").invocation.invoke(JSONObject(), null)
                        }
                    }
                },
                hintStr.indexOf(agreementStr), hintStr.indexOf(agreementStr) + agreementStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            span.setSpan(
                object : UserAgreementView.TextClick() {
                    override fun onClick(widget: View) {
                        if (isClickEnable) {

                            elementsManager.getElement("Login.MiYouSheLogin.UserPrivacy").invocation.invoke(JSONObject(), null)
                        }
                    }
                },
                hintStr.indexOf(privacyStr), hintStr.indexOf(privacyStr) + MDKTools.getString(privacyStr).length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } catch (ignore: Throwable) {
        }
        val hint = TextView(context)
        val msgLayoutParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        msgLayoutParams.gravity = Gravity.CENTER_VERTICAL

        hint.setPadding(0, getPx(16), 0, getPx(16))
        hint.setTextColor(UIConfigCenter.Colors.BODY_TEXT)
        hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
        hint.layoutParams = msgLayoutParams
        hint.text = span
        // A transparent highlight stops the tapped link from flashing a background color, and
        // LinkMovementMethod is required for the click spans to receive taps.
        hint.highlightColor = ContextCompat.getColor(context, android.R.color.transparent)
        hint.movementMethod = LinkMovementMethod.getInstance()
        userAgreementLayout.addView(hint)
        parent.addView(userAgreementLayout)
        // Posting defers the work until after layout, when measuredHeight and lineCount are known.
        userAgreementCheck.post(object : Runnable {
            override fun run() {
                // The icon size is one text line's height. For example, a measured height of 112
                // px minus 32 px of padding, over 2 lines, gives 40 px; coerceAtLeast stops a
                // division by zero when there are no lines.
                val h = (hint.measuredHeight - getPx(32)) / (hint.lineCount.coerceAtLeast(1))
                userAgreementCheck.setImageDrawable(
                    DrawableUtils.newSelectedDrawable(
                        DrawableUtils.getDrawable(context, Icon.getIconPath("sdk/img/radiobtn_default.png"), h.toFloat(), h.toFloat()),
                        DrawableUtils.getDrawable(context, Icon.getIconPath("sdk/img/radiobtn_pressed.png"), h.toFloat(), h.toFloat())
                    )
                )
            }
        })
    }

    /**
     *
     * @return IElementsManager element manager 默认使用MIYOUSHE 这里不判断如有其他个性化需求需自己处理
     */
    override fun getElementsManager(): IElementsManager {
        // Because elementsManager is a property backed by this getter, each access calls this
        // method again and fetches the manager for the login interface key anew.
        val director = m__m
        if (director != null && director.isRedirect(11)) {
            return director.invocationDispatch(11, this, *ArrayHelper.EMPTY) as IElementsManager
        }
        return ReplaceableUIManager.getInterfaceEvent("Login.MiYouSheLogin").elementsManager()
    }

    /**
     * The callback contract held by the listener field through setActionListener.
     */
    interface OnActionListener {
        /**
         * 关闭回调
         */
        fun onClose()

        /**
         * 点击米游社授权登录
         */
        fun authLoginClick(isAgreeChecked: Boolean)

        /**
         * 点击其他方式登录
         */
        fun otherLoginClick()

        /**
         * 点击打开用户协议
         */
        fun onUserAgreementClick()

        /**
         * 点击打开隐私政策
         */
        fun onUserPrivacyClick()
    }
}

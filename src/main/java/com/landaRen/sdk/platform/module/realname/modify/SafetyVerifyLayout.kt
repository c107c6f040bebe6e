/*
 * Builds a full-screen dialog in which the user confirms identity with a captcha sent to the
 * account's phone or email. The init block builds the card, its back button and its content, then
 * binds a Props set for the starting mode through configViews. Props bundles a mode's send and
 * confirm actions with its texts. The click listeners in this package read it and report back
 * through VerifyCallback subclasses, which finish the hosting Activity with a result. Switching
 * mode builds new Props and rebinds the same views instead of recreating them.
 */
package com.landaRen.sdk.platform.module.realname.modify

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.InputLayout
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameService.VerifyCallback
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.view.ViewUtils
import com.landaren.combo.font.ComboFontManager

import kotlin.math.roundToInt

/**
 * Must be created with an Activity, because the callbacks cast context back to Activity to set
 * results and finish. mCaptchaInput and switchButton are public so those listeners can reach them.
 */
@SuppressLint("ViewConstructor")
@Deprecated(message = "使用plugin ui重构")
class SafetyVerifyLayout(
    context: Activity,
    @JvmField val config: VerifyConfig
) : FrameLayout(context) {

    /**
     * Set by contentView and null until then, so configViews must run after contentView, as init
     * does.
     */
    var mCaptchaInput: InputLayout? = null
    /**
     * Lazy, so it is created on first use in contentView and then rebound by every configViews
     * call.
     */
    private val mEnterGameButton by lazy {
        MainStyleButton(context)
    }
    /**
     * Only set when a switch is possible. Otherwise it stays null and the ?. calls in configViews
     * skip it.
     */
    var switchButton: TextView? = null
    /**
     * Subtitle naming the target address; its text is replaced on every mode switch.
     */
    private val mVerifyModeHintView by lazy {
        ViewUtils.createTextViewPX(
            context, getPx(Text.SIZE_28), UIConfigCenter.Colors.SUBTITLE_TEXT, ""
        )
    }

    /**
     * Order matters: the card is attached, the back and content views are added, and then
     * configViews binds Props, which needs mCaptchaInput and switchButton to exist.
     */
    init {
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        )
        // Translucent tint over the whole screen around the centred card.
        setBackgroundColor(Color.parseColor("#55000000"))

        LinearLayout(context).apply {
            layoutParams = LayoutParams(
                ScreenUtils.getLayoutWidth(context),
                LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
            orientation = LinearLayout.VERTICAL
            background = DrawableUtils.createNinePatch(
                context, Icon.getIconPath("sdk/img/m_alert_bg_primary_default.png")
            )
            this@SafetyVerifyLayout.addView(this)
        }.run {
            addView(backView())
            addView(contentView())
            configViews(
                if (config.mobile == "") {
                    constructProps(context, "email", config)
                } else {
                    constructProps(context, "phone", config)
                }
            )
        }

        // The font is applied last so that the whole view tree exists. Any failure is only logged
        // and the default fonts stay.
        val fontPath = ComboFontManager.getFontEntirePath(context)
        if (!TextUtils.isEmpty(fontPath)) {
            try {
                ComboFontManager.applyFont(this, fontPath, ComboFontManager.createTypeface(context))
            } catch (e: Exception) {
                LogUtils.d(e.message)
            }
        }
    }

    private fun contentView() = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(0, 0, 0, dp2Px(10))
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        ).apply {
            this.gravity = Gravity.CENTER_HORIZONTAL
            this.leftMargin = dp2Px(32)
            this.rightMargin = dp2Px(32)
            this.bottomMargin = dp2Px(24)
        }

        addView(TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_32).toFloat())
            setTextColor(UIConfigCenter.Colors.TITLE_TEXT)
            text = MDKTools.getString("second_real_name_verify_hint")
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        })
        addView(mVerifyModeHintView.apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(0, dp2Px(8), 0, dp2Px(16))
            }
        })

        mCaptchaInput = InputLayout(context, 2).apply {
            tvCode?.setTextColor(UIConfigCenter.Colors.TEXT_INTERACT_PRESS)
        }
        addView(mCaptchaInput)

        // 提交按钮
        mEnterGameButton.apply {
            text = MDKTools.getString("ensure")
            // The params object is assigned first and given margins afterwards; it is the same
            // instance, so the margins still take effect.
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp2Px(40)
            ).run {
                layoutParams = this
                setMargins(0, dp2Px(16), 0, 0)
                // this@apply is the button, so addView resolves to the content LinearLayout, the
                // outer receiver.
                addView(this@apply)
            }
            setPadding(0, 0, 0, 0)
        }

        // Called last so the switch and other-way links sit below the submit button.
        createVerifyWays(this)
    }

    /**
     * Picks a layout from two flags: a switch is possible (both addresses set), and other
     * verification is enabled. For example, with mobile and email both set and other verification
     * on, it adds a RelativeLayout with the switch on the left and the other-way link on the
     * right. With neither flag it adds nothing.
     */
    private fun createVerifyWays(parent: LinearLayout) {
        if (!hasSwitchVerify() && !MDKTools.hasModifyRealNameOtherVerify()) {
            // 都不存在
            return
        }
        val textInteractPress = UIConfigCenter.Colors.TEXT_INTERACT_PRESS
        var verifyOtherBtn: TextView? = null
        if (hasSwitchVerify() && !MDKTools.hasModifyRealNameOtherVerify()) {
            // 只有手机和邮箱切换，居中
            switchButton = createCenterBtn(textInteractPress).apply {
                parent.addView(this)
            }
        } else if (!hasSwitchVerify() && MDKTools.hasModifyRealNameOtherVerify()) {
            // 只有其他方式验证，居中
            verifyOtherBtn = createCenterBtn(textInteractPress).apply {
                parent.addView(this)
            }
        } else if (hasSwitchVerify() && MDKTools.hasModifyRealNameOtherVerify()) {
            // 两个同时存在，左右布局
            parent.addView(RelativeLayout(context).apply {
                layoutParams = RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
                )
                switchButton = createSideBtn(textInteractPress, RelativeLayout.ALIGN_PARENT_LEFT).apply {
                    addView(this)
                }
                verifyOtherBtn = createSideBtn(textInteractPress, RelativeLayout.ALIGN_PARENT_RIGHT).apply {
                    addView(this)
                }
            })
        }

        // Only the other-way link is completed here; switchButton gets its text and listener later
        // in configViews. Both calls use ?., so nothing happens when the link was not created.
        verifyOtherBtn?.text = MDKTools.getString("verify_other")
        verifyOtherBtn?.setOnClickListener(VerifyOtherClickListener(this))
    }

    /**
     * Centred link with 12dp top padding, clickable even before a listener is attached.
     */
    private fun createCenterBtn(textColor: Int) = TextView(context).apply {
        LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER_HORIZONTAL
        }.run {
            layoutParams = this
            includeFontPadding = true
            setPadding(0, dp2Px(12), 0, 0)
            setTextColor(textColor)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
            isClickable = true
        }
    }

    /**
     * Same style as createCenterBtn, but pinned to the RelativeLayout edge given by side, an
     * ALIGN_PARENT_* rule.
     */
    private fun createSideBtn(textColor: Int, side: Int) = TextView(context).apply {
        RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            addRule(side)
        }.run {
            layoutParams = this
            includeFontPadding = true
            setPadding(0, dp2Px(12), 0, 0)
            setTextColor(textColor)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
            isClickable = true
        }
    }

    /**
     * True only when both mobile and email in the config are non-empty; TextUtils.isEmpty treats
     * null as empty.
     */
    private fun hasSwitchVerify() =
        !TextUtils.isEmpty(config.mobile) && !TextUtils.isEmpty(config.email)

    /**
     * Rebinds every mode-dependent view. It is called once from init and again on each switch, and
     * each call replaces the previous listeners and texts.
     */
    private fun configViews(props: Props) {
        if (props.type == "email") {
            // Reports a different tracking event for email mode and phone mode.
            MDKInternalTracker.traceRealName(2, 9)
        } else {
            MDKInternalTracker.traceRealName(2, 2)
        }
        mEnterGameButton.setOnClickListener(
            EnsureClickListener(this, props)
        )

        mCaptchaInput?.setInputHint(props.inputLayoutHint)
        // setOnClickListener makes a view clickable, so the current clickable state is saved here
        // and restored afterwards, defaulting to true when the views are absent. This keeps a
        // disabled code button disabled.
        val isClickable = mCaptchaInput?.run { tvCode?.run { isClickable } ?: true } ?: true
        mCaptchaInput?.run { tvCode?.setOnClickListener(CaptchaClickListener(this@SafetyVerifyLayout, props)) }
        mCaptchaInput?.tvCode?.isClickable = isClickable
        mVerifyModeHintView.text = props.verifyModeHint
        switchButton?.text = props.switchHint
        // Toggles the mode: email goes to "mobile" and anything else goes to "email".
        // constructProps treats any type other than email as phone, and configViews then rebinds
        // everything, this listener included.
        switchButton?.setOnClickListener {
            val newType = if (props.type == "email") "mobile" else "email"
            val newProps = constructProps(context as Activity, newType, config)
            configViews(newProps)
        }
    }

    /**
     * Called by CaptchaVerifyCallback after a code is sent.
     */
    fun startTime() {
        mCaptchaInput?.startTiming()
    }

    /**
     * Shared base for the captcha callbacks: an expired ticket ends the Activity with
     * RESULT_CANCELED, and subclasses supply onSuccess and onFailed.
     */
    abstract class ExpiredVerifyCallback(
        protected val layout: SafetyVerifyLayout
    ) : VerifyCallback {
        override fun onTicketExpired() {
            (layout.context as Activity).run {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }
    }

    /**
     * One mode's behaviour: the send and confirm actions plus the texts shown for that mode.
     * CaptchaVerifyCallback shows captchaSuccessHint and EnsureClickListener shows
     * emptyCaptchaHint.
     */
    internal data class Props(
        val type: String,
        val captchaClickListener: (VerifyCallback) -> Unit,
        val ensureClickListener: (String, VerifyCallback) -> Unit,
        val verifyModeHint: String,
        val emptyCaptchaHint: String,
        val inputLayoutHint: String,
        val captchaSuccessHint: String,
        val switchHint: String,
    )

    /**
     * Top-left back button; a tap finishes the Activity without calling setResult.
     */
    private fun backView() = FrameLayout(context).apply {
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            leftMargin = dp2Px(10)
            topMargin = dp2Px(10)
        }
        addView(ImageView(context).apply {
            setImageDrawable(
                DrawableUtils.newClickedDrawable(
                    DrawableUtils.getDrawable(
                        context,
                        Icon.getIconPath("sdk/img/nav_back_default.png"),
                        dp2Px(48), dp2Px(48)
                    ),
                    DrawableUtils.getDrawable(
                        context,
                        Icon.getIconPath("sdk/img/nav_back_pressed.png"),
                        dp2Px(48), dp2Px(48)
                    )
                )
            )
            scaleType = ImageView.ScaleType.CENTER
            layoutParams = LayoutParams(dp2Px(48), dp2Px(48)).apply {
                this.gravity = Gravity.CENTER
            }
        })
        setOnClickListener { (context as Activity).finish() }
    }

    /**
     * Rounds to the nearest pixel: at density 2.75, dp2Px(10) gives 27.5, which rounds to 28.
     */
    private fun dp2Px(dps: Int) =
        (context.resources.displayMetrics.density * dps).roundToInt()

    /**
     * Text sizes go through ScreenUtils.getDesignPx instead of dp2Px.
     */
    private fun getPx(sp: Int) =
        ScreenUtils.getDesignPx(context, sp)

    /**
     * Reads the address shown in hints from config.entity.account, while the starting mode and the
     * switch check use config.mobile and config.email. Any type other than "email" builds phone
     * Props, and only the email success hint includes the address.
     */
    private fun constructProps(
        context: Activity,
        type: String,
        config: VerifyConfig
    ) = with(config.entity.account) {
        when (type) {
            "email" -> {
                Props(
                    type,
                    EmailCaptchaAction(config),
                    EmailEnsureAction(config),
                    MDKTools.getString("tips_prefix_verify_email") + email,
                    MDKTools.getString("captcha_mail_empty"),
                    MDKTools.getString("input_mail_code"),
                    StringUtils.safeFormat(MDKTools.getString("send_mail_success"), email),
                    MDKTools.getString("verify_phone")
                )
            }
            else -> {
                Props(
                    type,
                    PhoneCaptchaAction(config),
                    PhoneEnsureAction(config),
                    MDKTools.getString("tips_prefix_verify_mobile") + mobile,
                    MDKTools.getString("captcha_empty"),
                    MDKTools.getString("passport_input_code_number"),
                    MDKTools.getString("captcha_success"),
                    MDKTools.getString("verify_email")
                )
            }
        }
    }
}

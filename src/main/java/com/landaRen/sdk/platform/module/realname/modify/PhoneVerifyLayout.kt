/*
 * Shows a translucent full-screen overlay with a centered card where the user confirms, by captcha
 * sent to their phone, a step in changing real-name details. The constructor builds the back
 * button and the content column first, then `configViews` sets texts and listeners. That order is
 * required because `mCaptchaInput` and `switchButton` are only assigned while the content is being
 * built. Each user action is turned into a JSONObject plus an optional callback and passed to an
 * invocation looked up by element ID under the "Login.ModifyRealNamePhoneVerify" interface. Each
 * method first asks the static `m__m` director whether its own index is redirected, and if so
 * returns the dispatched result instead of running its body.
 */
package com.landaRen.sdk.platform.module.realname.modify

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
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
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.view.TimeClickListener
import com.landaRen.support.view.ViewUtils
import com.landaren.combo.font.ComboFontManager
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.IElementsManager
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

import kotlin.math.roundToInt

import org.json.JSONObject

/**
 * `config` supplies `mobile` and `email`, which decide whether the email switch appears, and
 * `entity.account`, whose mobile number is shown in the hint.
 */
internal class PhoneVerifyLayout(
    context: Activity,
    private val config: VerifyConfig,
) : FrameLayout(context) {

    companion object {
        // Hotfix hook: when set, calls are redirected to patched code
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * Assigned inside `contentView` and null before that. `configViews` and `startTime` reach it
     * through safe calls, so they do nothing if it was never built.
     */
    var mCaptchaInput: InputLayout? = null
    /**
     * Set only when `hasSwitchVerify` is true, in `createVerifyWays`. Otherwise it stays null and
     * `configViews` skips its text and listener.
     */
    var switchButton: TextView? = null
    /**
     * Created lazily on first access in `contentView`. `configViews` later attaches the click
     * listener to that same instance.
     */
    private val mEnterGameButton by lazy { MainStyleButton(context) }
    /**
     * Starts with empty text. `configViews` fills it with the mobile-number hint after the view is
     * built.
     */
    private val mVerifyModeHintView by lazy {
        val view = ViewUtils.createTextViewPX(
            context,
            getPx(Text.SIZE_28),
            UIConfigCenter.Colors.SUBTITLE_TEXT,
            ""
        )
        view
    }

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // The translucent black background covers the whole parent behind the card, dimming
        // whatever is underneath.
        setBackgroundColor(Color.parseColor("#55000000"))
        // The card's width comes from `ScreenUtils.getLayoutWidth` and it is centered in the
        // overlay; the back row sits above the content column.
        addView(LinearLayout(context).apply {
            layoutParams = LayoutParams(
                ScreenUtils.getLayoutWidth(context),
                LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
            orientation = LinearLayout.VERTICAL
            setBackgroundDrawable(
                DrawableUtils.createNinePatch(
                    context,
                    Icon.getIconPath("sdk/img/m_alert_bg_primary_default.png")
                )
            )

            addView(backView())
            addView(contentView())
        })

        // Must run after both `addView` calls, because the views it configures are created there.
        configViews()
        val entirePath = ComboFontManager.getFontEntirePath(context)
        // A custom font is applied only when a path is available. Any exception while applying it
        // is logged at debug level and ignored, so the layout still shows with default fonts.
        if (!TextUtils.isEmpty(entirePath)) {
            try {
                ComboFontManager.applyFont(this, entirePath, ComboFontManager.createTypeface(context))
            } catch (e: Exception) {
                LogUtils.d(e.message)
            }
        }
    }

    /**
     * Builds the vertical column in this order: title, mode hint, captcha input, confirm button,
     * then the optional alternative-verification links.
     */
    private fun contentView(): View {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
            return runtimeDirector.invocationDispatch(6, this, *ArrayHelper.EMPTY) as View
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL

            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            ).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                // Margins go through `dp2Px`. For example, 32 at density 2.0 gives 64 px on each
                // side.
                leftMargin = dp2Px(32)
                rightMargin = dp2Px(32)
                bottomMargin = dp2Px(24)
            }

            TextView(context).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_32).toFloat())
                setTextColor(UIConfigCenter.Colors.TITLE_TEXT)
                text = MDKTools.getString("second_real_name_verify_hint")
                val au: ViewGroup.LayoutParams =
                    LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT
                    )
                layoutParams = au
                addView(this)
            }

            mVerifyModeHintView.apply {
                val au: ViewGroup.LayoutParams =
                    LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT
                    ).apply {
                        setMargins(0, dp2Px(8), 0, dp2Px(16))
                    }
                layoutParams = au
                gravity = Gravity.LEFT
                addView(mVerifyModeHintView)
            }

            // The input is stored in `mCaptchaInput` before being added, so `configViews` and
            // `startTime` can reach it later.
            InputLayout(context, 2).let {
                mCaptchaInput = it
                it.tvCode?.apply {
                    setTextColor(UIConfigCenter.Colors.TEXT_INTERACT_PRESS)
                }
                addView(mCaptchaInput)
            }

            mEnterGameButton.apply {
                text = MDKTools.getString("ensure")
                val au =
                    LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        ScreenUtils.getDesignPx(context, 80f)
                    )
                layoutParams = au
                // The params object was already assigned on the line above. Setting its margins
                // here still takes effect, because the margins are read when the view is laid out.
                au.setMargins(0, dp2Px(16), 0, dp2Px(12))
                addView(mEnterGameButton)
            }

            // Appends the alternative-verification links, if any, below the confirm button.
            createVerifyWays(this)
        }
    }

    /**
     * Chooses among four cases. Neither option: nothing is added. Email switch only: a centered
     * `switchButton`. Other verification only: a centered link. Both: a row with the switch on the
     * left and the other link on the right.
     */
    private fun createVerifyWays(rootLL: LinearLayout) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(7)) {
            runtimeDirector.invocationDispatch(7, this, rootLL)
            return
        }
        if (!hasSwitchVerify() && !MDKTools.hasModifyRealNameOtherVerify()) {
            return
        }
        var otherVerify: TextView? = null

        if (hasSwitchVerify() && !MDKTools.hasModifyRealNameOtherVerify()) {
            switchButton = createCenterBtn()
            rootLL.addView(switchButton)
        } else if (!hasSwitchVerify() && MDKTools.hasModifyRealNameOtherVerify()) {
            otherVerify = createCenterBtn()
            rootLL.addView(otherVerify)
        } else if (hasSwitchVerify() && MDKTools.hasModifyRealNameOtherVerify()) {
            // The `RelativeLayout` lets the two side buttons sit at opposite edges of one row.
            rootLL.addView(
                RelativeLayout(context).apply {
                    layoutParams = RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT
                    )
                    addView(
                        createSideBtn(RelativeLayout.ALIGN_PARENT_LEFT).also {
                            switchButton = it
                        }
                    )

                    otherVerify = createSideBtn(RelativeLayout.ALIGN_PARENT_RIGHT)
                    addView(otherVerify)
                }
            )
        }

        // `otherVerify` stays null in the switch-only case, so these safe calls add no text or
        // listener there.
        otherVerify?.text =
            MDKTools.getString("verify_other")
        otherVerify?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                getInvocation("Login.ModifyRealNamePhoneVerify.OtherVerifyButton").invoke(
                    JSONObject(),
                    null
                )
            }
        })

    }

    /**
     * Used when a single link is shown, centered horizontally in the parent `LinearLayout`.
     */
    private fun createCenterBtn(): TextView {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(8)) {
            runtimeDirector.invocationDispatch(
                8,
                this,
                *ArrayHelper.EMPTY
            ) as TextView
        } else TextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER_HORIZONTAL
            }
            setIncludeFontPadding(true)
            setTextColor(UIConfigCenter.Colors.TEXT_INTERACT_PRESS)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
            setClickable(true)
        }
    }

    /**
     * `sideType` is passed straight to `addRule`, so it must be a `RelativeLayout` verb such as
     * `ALIGN_PARENT_LEFT` or `ALIGN_PARENT_RIGHT`.
     */
    private fun createSideBtn(sideType: Int): TextView {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(9)) {
            runtimeDirector.invocationDispatch(
                9,
                this,
                sideType
            ) as TextView
        } else TextView(context).apply {
            layoutParams = RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(sideType)
            }
            setIncludeFontPadding(true)
            setTextColor(UIConfigCenter.Colors.TEXT_INTERACT_PRESS)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
            setClickable(true)
        }

    }

    /**
     * True only when both the mobile and the email in `config` are non-empty. For example, a
     * mobile with an empty email gives false, so no email switch is offered.
     */
    private fun hasSwitchVerify(): Boolean {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(10)) {
            runtimeDirector.invocationDispatch(
                10,
                this,
                *ArrayHelper.EMPTY
            ) as Boolean
        } else !TextUtils.isEmpty(config.mobile) && !TextUtils.isEmpty(
            config.email
        )
    }

    /**
     * Connects each control to its element invocation and fills in the texts. It depends on the
     * views already built by `contentView`.
     */
    private fun configViews() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(11)) {
            runtimeDirector.invocationDispatch(11, this, *ArrayHelper.EMPTY)
            return
        }

        mEnterGameButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val json = JSONObject().apply {
                    // The entered captcha text is sent under the key "captcha" to the verify
                    // invocation.
                    put("captcha", mCaptchaInput?.getText()!!)
                }
                getInvocation("Login.ModifyRealNamePhoneVerify.VerifyButton").invoke(json, null)
            }

        })

        mCaptchaInput?.apply {
            setInputHint(MDKTools.getString("passport_input_code_number"))
        }
        // Android's `setOnClickListener` makes a view clickable. The prior state is saved here and
        // restored below, so attaching the listener does not change whether the code button can be
        // pressed.
        val canGetCode = mCaptchaInput?.tvCode?.isClickable ?: true
        mCaptchaInput?.tvCode?.apply {
            setOnClickListener(object : TimeClickListener() {
                override fun onSingleClick(v: View) {
                    getInvocation("Login.ModifyRealNamePhoneVerify.GetCaptchaButton").invoke(
                        JSONObject(),
                        object : INormalCallback {
                            override fun onFailed(code: Int, e: java.lang.Exception) {
                            }

                            // The countdown starts only when the captcha request reports success.
                            // On failure nothing happens and the button stays as it was.
                            override fun onSuccess(message: String) {
                                startTime()
                            }
                        })
                }

            })
        }
        mCaptchaInput?.tvCode?.isClickable = canGetCode

        // The hint uses the account's mobile from `config.entity`, not `config.mobile`.
        val account = config.entity.account
        mVerifyModeHintView.text =
            MDKTools.getString("tips_prefix_verify_mobile") + account.mobile

        switchButton?.text =
            MDKTools.getString("verify_email")
        switchButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                getInvocation("Login.ModifyRealNamePhoneVerify.EmailVerifyButton").invoke(
                    JSONObject(),
                    null
                )
            }
        })
    }


    /**
     * Starts the input's countdown. It is called after a successful captcha request and can also
     * be called from outside this class.
     */
    fun startTime() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(12)) {
            runtimeDirector.invocationDispatch(12, this, *ArrayHelper.EMPTY)
        } else {
            mCaptchaInput?.startTiming()
        }
    }


    /**
     * Builds the top-left back control: a frame padded by 10 units via `dp2Px`, holding a
     * 48-design-px image that shows a normal and a pressed state. The listener is on the frame, so
     * the padding area also responds to clicks.
     */
    private fun backView(): View {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(13)) {
            runtimeDirector.invocationDispatch(13, this, *ArrayHelper.EMPTY) as View
        } else FrameLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            setPadding(dp2Px(10), dp2Px(10), 0, 0)
            ImageView(context).apply {
                setImageDrawable(
                    DrawableUtils.newClickedDrawable(
                        DrawableUtils.getDrawable(
                            context,
                            Icon.getIconPath("sdk/img/nav_back_default.png"),
                            ScreenUtils.getDesignPx(context, 48f),
                            ScreenUtils.getDesignPx(context, 48f)
                        ),
                        DrawableUtils.getDrawable(
                            context,
                            Icon.getIconPath("sdk/img/nav_back_pressed.png"),
                            ScreenUtils.getDesignPx(context, 48f),
                            ScreenUtils.getDesignPx(context, 48f)
                        )
                    ) as Drawable
                )
                setScaleType(ImageView.ScaleType.CENTER)
                layoutParams = LayoutParams(
                    ScreenUtils.getDesignPx(context, 48f),
                    ScreenUtils.getDesignPx(context, 48f)
                ).apply {
                    gravity = Gravity.CENTER
                }
                addView(this)
            }
            this.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    getInvocation("Login.ModifyRealNamePhoneVerify.BackButton").invoke(
                        JSONObject(),
                        null
                    )
                }
            })
        }

    }

    /**
     * Multiplies by the screen density and rounds. For example, 24 at density 3.0 gives 72, and 10
     * at density 1.5 gives 15.
     */
    private fun dp2Px(dps: Int): Int {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(14)) {
            runtimeDirector.invocationDispatch(
                14,
                this,
                dps
            ) as Int
        } else (dps * resources.displayMetrics.density).roundToInt()
    }


    /**
     * Passes the value to `ScreenUtils.getDesignPx`, the same scaling used for the 48 and 80 sizes
     * elsewhere. Despite the parameter name, the value is not treated as Android sp.
     */
    private fun getPx(sp: Int): Int {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(15)) {
            runtimeDirector.invocationDispatch(
                15,
                this,
                sp
            ) as Int
        } else ScreenUtils.getDesignPx(context, sp)
    }


    /**
     * Looks the manager up again on every call instead of caching it, so each invocation reflects
     * the current registration for "Login.ModifyRealNamePhoneVerify".
     */
    fun getElementsManager(): IElementsManager {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(16)) {
            runtimeDirector.invocationDispatch(
                16,
                this,
                *ArrayHelper.EMPTY
            ) as IElementsManager
        } else ReplaceableUIManager.getInterfaceEvent("Login.ModifyRealNamePhoneVerify")
            .elementsManager()
    }


    /**
     * Returns a function taking the event payload and an optional callback. When redirected, the
     * dispatched result is cast unchecked to that function type.
     */
    @Suppress("UNCHECKED_CAST")
    fun getInvocation(elementID: String): (JSONObject, INormalCallback?) -> Unit {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(17)) {
            return runtimeDirector.invocationDispatch(
                17,
                this,
                elementID
            ) as (JSONObject, INormalCallback?) -> Unit
        }
        // Resolves the element by its ID, e.g. "Login.ModifyRealNamePhoneVerify.BackButton", and
        // returns that element's invocation.
        return getElementsManager().getElement(elementID).getInvocation()
    }


}

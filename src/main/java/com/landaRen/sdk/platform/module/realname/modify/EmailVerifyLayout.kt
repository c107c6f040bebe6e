/*
 * Builds a full-screen dimmed overlay with a centered card that asks the user to confirm a
 * real-name change with an email captcha. The init block builds the back row and the content
 * column, then wires the listeners in configViews, then applies a custom font. Every click (back,
 * get code, confirm, switch to phone, other verify) is passed to getInvocation. That call looks up
 * an element with that ID under "Login.ModifyRealNameEmailVerify" in ReplaceableUIManager and runs
 * its invocation with a JSONObject, so this view does no verification itself. The captcha
 * countdown starts only after the get-code invocation reports success, or when startTime is called
 * from outside.
 */
package com.landaRen.sdk.platform.module.realname.modify

import android.app.Activity
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter.Colors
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
import org.json.JSONObject
import kotlin.math.roundToInt

/**
 * Full-screen overlay view; config supplies the mobile and email that decide the extra verify
 * entries, and configViews requires config.entity.account to be non-null.
 */
internal class EmailVerifyLayout(
    activity: Activity,
    private val config: VerifyConfig
) : FrameLayout(activity) {
    /**
     * Created lazily; contentView adds it to the column and configViews attaches the confirm
     * action.
     */
    private val mEnterGameButton by lazy { MainStyleButton(activity) }
    /**
     * Stays null until contentView runs, so every use goes through safe calls.
     */
    var mCaptchaInput: InputLayout? = null
    private val mVerifyModeHintView by lazy { ViewUtils.createTextViewPX(activity, getPx(Text.SIZE_28), Colors.SUBTITLE_TEXT, "") }
    /**
     * Set only when both mobile and email are present; otherwise it stays null and configViews
     * skips it.
     */
    var switchButton: TextView? = null

    init {
        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        // Semi-transparent black backdrop behind the card.
        setBackgroundColor(Color.parseColor("#55000000"))

        addView(LinearLayout(context).apply {
            // The card takes the width from ScreenUtils.getLayoutWidth and is centered in the
            // overlay.
            layoutParams = LayoutParams(
                ScreenUtils.getLayoutWidth(context),
                LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
            orientation = LinearLayout.VERTICAL
            background = DrawableUtils.createNinePatch(context, Icon.getIconPath("sdk/img/m_alert_bg_primary_default.png"))

            addView(backView())
            addView(contentView())
        })
        // Must run after contentView, because it reads mCaptchaInput and switchButton, which
        // contentView assigns.
        configViews()
        // The font is applied to the whole finished tree; if applying fails, the error is logged
        // and the default font stays.
        ComboFontManager.getFontEntirePath(context).let {
            if (!TextUtils.isEmpty(it)) {
                try {
                    ComboFontManager.applyFont(this, it, ComboFontManager.createTypeface(activity))
                } catch (e: Exception) {
                    LogUtils.d(e.message)
                }
            }
        }
    }

    private fun contentView(): View {
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                leftMargin = dp2Px(32)
                rightMargin = dp2Px(32)
                bottomMargin = dp2Px(24)
            }
            addView(TextView(context).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_32).toFloat())
                setTextColor(Colors.TITLE_TEXT)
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
                gravity = Gravity.LEFT
            })
            mCaptchaInput = InputLayout(context, 2).apply {
                tvCode?.setTextColor(Colors.TEXT_INTERACT_PRESS)
            }
            addView(mCaptchaInput)
            addView(mEnterGameButton.apply {
                text = MDKTools.getString("ensure")
                layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    ScreenUtils.getDesignPx(context, 80f)).apply {
                    setMargins(0, dp2Px(16), 0, dp2Px(12))
                }
            })
            // Called last, so any verify entries sit below the confirm button.
            createVerifyWays(this)
        }
    }

    // Adds the phone-verify switch and/or the "other verify" entry, depending on what is available
    private fun createVerifyWays(parent: LinearLayout) {
        // When neither the phone switch nor the other-verify entry is available, nothing is added
        // and vTextOtherVerify stays null.
        if (!hasSwitchVerify() && !MDKTools.hasModifyRealNameOtherVerify()) {
            return
        }

        var vTextOtherVerify: TextView? = null

        // Only one entry is available here, so it is shown as a single centered text button.
        if (hasSwitchVerify() && !MDKTools.hasModifyRealNameOtherVerify()) {
            switchButton = createCenterBtn()
            parent.addView(switchButton)
        } else if (!hasSwitchVerify() && MDKTools.hasModifyRealNameOtherVerify()) {
            vTextOtherVerify = createCenterBtn()
            parent.addView(vTextOtherVerify)
        } else if (hasSwitchVerify() && MDKTools.hasModifyRealNameOtherVerify()) {
            // Both entries are available: the phone switch is pinned left and the other-verify
            // entry right, in one full-width row.
            parent.addView(RelativeLayout(context).apply {
                layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                this@EmailVerifyLayout.switchButton = createSideBtn(RelativeLayout.ALIGN_PARENT_LEFT)
                addView(this@EmailVerifyLayout.switchButton)

                vTextOtherVerify = createSideBtn(RelativeLayout.ALIGN_PARENT_RIGHT)
                addView(vTextOtherVerify)
            })
        }

        // Safe calls make these lines do nothing when no other-verify entry was created.
        vTextOtherVerify?.text = MDKTools.getString("verify_other")
        vTextOtherVerify?.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View) {
                // Sends an empty payload with no callback, so no result comes back to this view.
                getInvocation("Login.ModifyRealNameEmailVerify.OtherVerifyButton").invoke(JSONObject(), null)
            }
        })
    }

    private fun createCenterBtn(): TextView = TextView(context).apply {
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply { gravity = Gravity.CENTER_HORIZONTAL }
        setIncludeFontPadding(true)
        setTextColor(Colors.TEXT_INTERACT_PRESS)
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
        isClickable = true
    }

    /**
     * verb is a RelativeLayout rule, such as ALIGN_PARENT_LEFT, that sets which side the button
     * sits on.
     */
    private fun createSideBtn(verb: Int): TextView = TextView(context).apply {
        layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ).apply { addRule(verb) }
        setIncludeFontPadding(true)
        setTextColor(Colors.TEXT_INTERACT_PRESS)
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
        isClickable = true
    }

    /**
     * True only when both values are non-empty; for example, an empty mobile gives false, so no
     * phone switch is offered.
     */
    private fun hasSwitchVerify() = !TextUtils.isEmpty(config.mobile) && !TextUtils.isEmpty(config.email)

    private fun configViews() {
        mEnterGameButton.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View) {
                val jsonData = JSONObject()
                // The captcha text is sent as typed under the key "captcha", with no local format
                // check.
                jsonData.put("captcha", mCaptchaInput?.text!!)
                getInvocation("Login.ModifyRealNameEmailVerify.VerifyButton").invoke(jsonData, null)
            }
        })

        mCaptchaInput?.setInputHint(MDKTools.getString("input_mail_code"))
        // On Android, setOnClickListener makes the view clickable, so the earlier state is saved
        // here and restored after the listener is attached.
        val canGetCode = mCaptchaInput?.tvCode?.isClickable ?: true
        mCaptchaInput?.apply {
            tvCode?.setOnClickListener(object : TimeClickListener() {
                override fun onSingleClick(v: View) {
                    getInvocation("Login.ModifyRealNameEmailVerify.GetCaptchaButton").invoke(JSONObject(), object : INormalCallback {
                        override fun onSuccess(message: String) {
                            // The countdown starts only on success; onFailed does nothing, so the
                            // code button stays available after a failure.
                            startTime()
                        }

                        override fun onFailed(code: Int, e: Exception) {
                        }
                    })
                }
            })
        }
        // Restores the clickability saved before the listener was set.
        mCaptchaInput?.tvCode?.isClickable = canGetCode

        val entity = config.entity.account!!
        // The hint is the prefix string followed directly by the account's email.
        mVerifyModeHintView.text = "${MDKTools.getString("tips_prefix_verify_email")}${entity.email}"

        // Does nothing when createVerifyWays created no phone switch.
        switchButton?.text = MDKTools.getString("verify_phone")
        switchButton?.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View) {
                getInvocation("Login.ModifyRealNameEmailVerify.PhoneVerifyButton").invoke(JSONObject(), null)
            }
        })
    }

    /**
     * Lets outside code start the captcha countdown, for example after a code was sent by another
     * path.
     */
    internal fun startTime() {
        mCaptchaInput?.startTiming()
    }

    private fun backView(): View = FrameLayout(context).apply {
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // Padding only on the left and top puts the back icon near the card's top-left corner.
        setPadding(dp2Px(10), dp2Px(10), 0, 0)
        addView(ImageView(context).apply {
            // A press-state drawable built from the default and pressed back icons, both sized to
            // 48 design px.
            setImageDrawable(
                DrawableUtils.newClickedDrawable(
                    DrawableUtils.getDrawable(
                        context,
                        Icon.getIconPath("sdk/img/nav_back_default.png"),
                        getPx(48),
                        getPx(48)
                    ), DrawableUtils.getDrawable(
                        context,
                        Icon.getIconPath("sdk/img/nav_back_pressed.png"), getPx(48), getPx(48)
                    )
                )
            )
            scaleType = ImageView.ScaleType.CENTER
            layoutParams =
                LayoutParams(getPx(48), getPx(48)).apply { gravity = Gravity.CENTER }
        })
        // The listener is on the whole frame, so taps on its padding also count as back.
        setOnClickListener(object : OnClickListener {
            override fun onClick(view: View?) {
                getInvocation("Login.ModifyRealNameEmailVerify.BackButton").invoke(JSONObject(), null)
            }
        })
    }

    /**
     * Converts by screen density and rounds: 32 dp at density 2.0 gives 64 px, and 10 dp at 2.625
     * gives 26.25, which rounds to 26.
     */
    private fun dp2Px(dps: Int): Int {
        return (dps * resources.displayMetrics.density).roundToInt()
    }

    /**
     * Scales by ScreenUtils design size rather than density, so sizes from getPx and dp2Px can
     * differ on the same screen.
     */
    private fun getPx(dps: Int): Int {
        return ScreenUtils.getDesignPx(context, dps)
    }

    fun getElementsManager(): IElementsManager {
        // Looked up again on every call; nothing is cached in this view.
        return ReplaceableUIManager.getInterfaceEvent("Login.ModifyRealNameEmailVerify").elementsManager()
    }

    /**
     * Returns the element's invocation function; callers pass a JSON payload and an optional
     * callback for the result.
     */
    fun getInvocation(elementID: String): (JSONObject, INormalCallback?) -> Unit {
        return getElementsManager().getElement(elementID).invocation
    }
}

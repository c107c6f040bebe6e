/*
 * Shows a dimmed, full-screen dialog in which the user confirms a real-name change by entering a
 * captcha sent to the account's email or mobile. The init block builds a back row and a content
 * column, then configViews wires the captcha input and confirm button from a Props bundle that
 * constructProps fills for one verification type. The switch link calls configViews again with the
 * other type. Captcha requests and checks go through ModifyRealNameService with config.ticket, and
 * every outcome ends the host Activity with a result code, so context must be an Activity.
 */
package com.landaRen.sdk.platform.module.shiren.modify

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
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
import com.torvinor.support.base.UIConfigCenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.InputLayout
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameService
import com.landaRen.sdk.platform.module.realname.modify.SafetyVerifyManager
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.view.TimeClickListener
import com.landaRen.support.view.ViewUtils
import com.landaren.combo.font.ComboFontManager
import com.landaren.combo.support.ToastUtils
import kotlin.math.roundToInt

/**
 * Takes the hosting Activity as context. The config supplies the ticket, the mobile and email that
 * choose the modes, and the account entity whose address and name go to the captcha requests.
 */
class ModifyVerifyLayout(context: Activity, private val config: ModifyVerifyActivity.VerifyConfig) :
    FrameLayout(context) {

    /**
     * Created in contentView, which init runs before configViews, so the listeners wired in
     * configViews find it already set.
     */
    var mCaptchaInput: InputLayout? = null

    /**
     * Set only when both mobile and email are present. Otherwise it stays null and the safe calls
     * in configViews skip the switch wiring.
     */
    var switchButton: TextView? = null

    /**
     * Lazy, so contentView (layout) and configViews (click handling) work on the same instance.
     */
    private val mEnterGameButton: MainStyleButton by lazy {
        MainStyleButton(context)
    }

    /**
     * Starts empty; configViews fills it with the current mode's verifyModeHint on each call.
     */
    private val mVerifyModeHintView: TextView by lazy {
        ViewUtils.createTextViewPX(
            context,
            getPx(Text.SIZE_28), UIConfigCenter.Colors.SUBTITLE_TEXT, ""
        )
    }

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // The semi-transparent black fill covers the whole screen behind the centred card.
        setBackgroundColor(Color.parseColor("#55000000"))

        val layout = LinearLayout(context)
        // The card width comes from ScreenUtils.getLayoutWidth, and its height wraps its content.
        val contentLayoutParams = LayoutParams(ScreenUtils.getLayoutWidth(context), LayoutParams.WRAP_CONTENT)
        contentLayoutParams.gravity = Gravity.CENTER
        layout.layoutParams = contentLayoutParams
        layout.orientation = LinearLayout.VERTICAL
        layout.background = DrawableUtils.createNinePatch(
            context,
            Icon.getIconPath("sdk/img/m_alert_bg_primary_default.png")
        )
        addView(layout)
        // The back row must be added before the content so that it sits above it in the vertical
        // card.
        layout.addView(backView())
        layout.addView(contentView())
        // Only an exactly empty mobile string starts in email mode; any other value starts with
        // the "phone" props, which constructProps builds in its mobile branch.
        configViews(if (config.mobile == "") constructProps(context, "email", config) else constructProps(context, "phone", config))
        // The font is applied last so it reaches every child built above. A failure is only
        // logged, and the default typeface stays in place.
        val font = ComboFontManager.getFontEntirePath(context)
        if (!TextUtils.isEmpty(font)) {
            try {
                ComboFontManager.applyFont(this, font, ComboFontManager.createTypeface(context))
            } catch (e: Exception) {
                LogUtils.d(e.message)
            }
        }
    }


    /**
     * Builds the card body: title, mode hint, captcha input, confirm button, then the optional
     * verification links from createVerifyWays.
     */
    private fun contentView(): View {
        val contentView = LinearLayout(context)
        contentView.orientation = LinearLayout.VERTICAL
        val mainLayoutParams =  LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        mainLayoutParams.gravity = Gravity.CENTER_HORIZONTAL
        // Margins are in dp, so at density 2.0 the side margins are 64 px and the bottom margin is
        // 48 px.
        mainLayoutParams.setMargins(dp2Px(32), 0, dp2Px(32), dp2Px(24))
        contentView.layoutParams = mainLayoutParams
        TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_32).toFloat())
            setTextColor(UIConfigCenter.Colors.TITLE_TEXT)
            text = MDKTools.getString("second_real_name_verify_hint")
            layoutParams = LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
            )
            contentView.addView(this)
        }

        val modeLayoutParams =  LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        modeLayoutParams.setMargins(0, dp2Px(8), 0, 0)

        mVerifyModeHintView. apply {
            layoutParams = modeLayoutParams
        }
        contentView.addView(mVerifyModeHintView)
        // The top margin is applied only when InputLayout already holds LinearLayout params;
        // otherwise the as? cast yields null and no margin is set.
        mCaptchaInput = InputLayout(context, 2).apply {
            tvCode?.setTextColor(UIConfigCenter.Colors.TEXT_INTERACT_PRESS)
            val captchaLp =
                layoutParams as? LinearLayout.LayoutParams
            captchaLp?.setMargins(
                0,
                dp2Px(16),
                0, 0
            )
        }
        contentView.addView(mCaptchaInput)
        mEnterGameButton.apply {
            text = MDKTools.getString("ensure")
            val mEnterGameLayoutParams = LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, ScreenUtils.getDesignPx(context, 80f)
            )
            setLayoutParams(mEnterGameLayoutParams)
            // Mutating the params after setLayoutParams still works, because they are read at
            // layout time. The bottom value of 12 is raw pixels, not dp.
            mEnterGameLayoutParams.setMargins(0, dp2Px(16), 0, 12)
        }.apply {
            contentView.addView(this)
        }

        createVerifyWays(contentView)
        return contentView
    }

    /**
     * Chooses the footer links. With neither option there are none. With only one option it gets a
     * single centred link. With both, the switch link sits on the left and the verify-other link
     * on the right of one row.
     */
    private fun createVerifyWays(parent: LinearLayout){
        if(!this.hasSwitchVerify() && !MDKTools.hasModifyRealNameOtherVerify()){
            return
        }
        val color =  UIConfigCenter.Colors.TEXT_INTERACT_PRESS
        var verifyOtherButton:TextView? = null
        when {
            this.hasSwitchVerify() && !MDKTools.hasModifyRealNameOtherVerify() ->{
                this.createCenterBtn(color).let {
                    this.switchButton = it
                    parent.addView(it)
                }
            }
            !this.hasSwitchVerify() &&  MDKTools.hasModifyRealNameOtherVerify() ->{
                verifyOtherButton =  this.createCenterBtn(color)
                parent.addView(verifyOtherButton)
            }
            this.hasSwitchVerify() &&  MDKTools.hasModifyRealNameOtherVerify() ->{
                RelativeLayout(context).apply {
                    layoutParams = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT)
                    this@ModifyVerifyLayout.createSideBtn(color,RelativeLayout.ALIGN_PARENT_LEFT).let {
                        this@ModifyVerifyLayout.switchButton = it
                        this.addView(it)}
                    this@ModifyVerifyLayout.createSideBtn(color,RelativeLayout.ALIGN_PARENT_RIGHT).let {
                        verifyOtherButton =  it
                        this.addView(it)}
                }.also {parent.addView(it)}
            }
        }
        // The text and the listener are applied only when the verify-other link was created in one
        // of the branches above.
        verifyOtherButton?.text = MDKTools.getString("verify_other")
        verifyOtherButton?.setOnClickListener {
            // Success closes with RESULT_OK. An invalid ticket closes with result code 101 and
            // puts the message in the "verify_other_msg" extra for the caller.
            SafetyVerifyManager.openVerifyOtherWeb(config.ticket,object : SafetyVerifyManager.VerifyOtherCallback{
                override fun onSuccess() {
                    (context as Activity).setResult(Activity.RESULT_OK)
                    (context as Activity).finish()
                }

                override fun onTicketInvalid(message: String?) {
                    Intent().let {
                        it.putExtra("verify_other_msg",message)
                        (context as Activity).setResult(101, it)
                        (context as Activity ).finish()
                    }
                }
            })
        }
    }

    /**
     * Gives the link centred LinearLayout params; the caller sets the text and the click action.
     */
    private fun createCenterBtn(color:Int): TextView{
        val  verifyOtherMobile = TextView(context)
        verifyOtherMobile.apply {
            layoutParams =  LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER_HORIZONTAL
            }
            includeFontPadding = true
            setTextColor(color)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
            isClickable = true
        }
        return verifyOtherMobile
    }

    /**
     * sideType is a RelativeLayout rule such as ALIGN_PARENT_LEFT that pins the link to one edge
     * of the row.
     */
    private fun createSideBtn(color:Int,sideType:Int): TextView{
        val  verifyOtherMobile = TextView(context)
        verifyOtherMobile.apply {
            layoutParams =  RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                addRule(sideType)
            }
            includeFontPadding = true
            setTextColor(color)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
            isClickable = true
        }
        return verifyOtherMobile
    }

    /**
     * True only when both mobile and email are non-null and non-empty, which enables switching
     * between the two modes.
     */
    private fun hasSwitchVerify(): Boolean{
        return !TextUtils.isEmpty(config.mobile) && !TextUtils.isEmpty(config.email)
    }

    /**
     * Can run several times, once at start and again on each switch. Each call replaces the
     * earlier click listeners and records a trace event for the mode being shown.
     */
    private fun configViews(props: Props) {
        if (props.type == "email") {
            MDKInternalTracker.traceRealName(3, 9)
        } else {
            MDKInternalTracker.traceRealName(3, 2)
        }
        mEnterGameButton.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View?) {
                // An empty entry shows the mode's toast and sends nothing to the service.
                if (TextUtils.isEmpty(mCaptchaInput?.text)) {
                    ToastUtils.show(props.emptyCaptchaHint)
                    return
                }
                props.ensureClickListener(
                    mCaptchaInput?.text!!, object : ExpiredVerifyCallback() {
                        override fun onSuccess() {
                            (context as Activity).setResult(Activity.RESULT_OK)
                            (context as Activity).finish()
                        }

                        // Does nothing, so the dialog stays open for another attempt.
                        override fun onFailed() {
                        }
                    }
                )
            }
        })
        mCaptchaInput?.setInputHint(props.inputLayoutHint)
        // The captcha link's clickable state is read before setting the listener, because
        // View.setOnClickListener makes a view clickable. Restoring it afterwards keeps a running
        // countdown from being re-enabled by a mode switch.
        var canClick = mCaptchaInput?.tvCode?.isClickable ?: true
        mCaptchaInput?.tvCode?.setOnClickListener(object : TimeClickListener() {
            override fun onSingleClick(v: View) {
                props.captchaClickListener(
                    object : ExpiredVerifyCallback() {
                        override fun onSuccess() {
                            ToastUtils.show(props.captchaSuccessHint)
                            // The countdown starts only after the service reports that the captcha
                            // was sent.
                            startTime()
                        }

                        override fun onFailed() {

                        }
                    }
                )
            }
        })
        mCaptchaInput?.tvCode?.isClickable = canClick
        mVerifyModeHintView.text = props.verifyModeHint
        switchButton?.text = props.switchHint
        switchButton?.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View?) {
                // Any type other than "email" switches to email. So the initial "phone" and the
                // later "mobile" both toggle to email, and "email" toggles to "mobile".
                val type =
                    if (props.type == "email") "mobile" else "email"
                configViews(constructProps(context as Activity, type, config))
            }
        })
    }

    /**
     * Internal, so other code in the module can start the input's resend countdown.
     */
    internal fun startTime() {
        mCaptchaInput?.startTiming()
    }

    /**
     * Base for the service callbacks: an expired ticket always closes with RESULT_CANCELED.
     * Subclasses supply onSuccess and onFailed.
     */
    abstract inner class ExpiredVerifyCallback : ModifyRealNameService.VerifyCallback {
        override fun onTicketExpired() {
            (context as Activity).apply {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }
    }

    /**
     * Builds a top-left 24 dp back icon with a pressed state. Tapping its container finishes the
     * Activity without setting a result, so the caller gets the default RESULT_CANCELED.
     */
    private fun backView(): View {
        val mTopContainer = FrameLayout(context)
        val mTopLayoutParams = LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        ).apply {
            setMargins(dp2Px(10), dp2Px(10), 0, 0)
        }
        mTopContainer.layoutParams = mTopLayoutParams
        val iconLayoutParam = FrameLayout.LayoutParams(
            dp2Px(24), dp2Px(24)
        ).apply {
            gravity = Gravity.CENTER
        }
        ImageView(context).apply {
            setImageDrawable(
                DrawableUtils.newClickedDrawable(
                    DrawableUtils.getDrawable(
                        context,
                        Icon.getIconPath("sdk/img/nav_back_default.png"), dp2Px(24), dp2Px(24)
                    ),
                    DrawableUtils.getDrawable(
                        context,
                        Icon.getIconPath("sdk/img/nav_back_pressed.png"), dp2Px(24), dp2Px(24)
                    )
                )
            )
            scaleType = ImageView.ScaleType.CENTER
            layoutParams = iconLayoutParam
        }.apply {
            mTopContainer.addView(this)
        }
        mTopContainer.setOnClickListener { (context as Activity).finish() }
        return mTopContainer
    }

    /**
     * Rounds density × dp, so 24 dp at density 2.75 gives 66 px.
     */
    private fun dp2Px(dps: Int): Int {
        return (resources.displayMetrics.density * dps).roundToInt()
    }

    /**
     * Converts a design-size value from Text to pixels for this screen through ScreenUtils.
     */
    private fun getPx(i: Int): Int {
        return ScreenUtils.getDesignPx(context, i)
    }

    /**
     * Holds everything that differs between email and mobile mode, so configViews can wire either
     * mode the same way.
     */
    private data class Props(
        val type: String,
        val captchaClickListener: (ModifyRealNameService.VerifyCallback) -> Unit,
        val ensureClickListener: (String, ModifyRealNameService.VerifyCallback) -> Unit,
        val verifyModeHint: String,
        val emptyCaptchaHint: String,
        val inputLayoutHint: String,
        val captchaSuccessHint: String,
        val switchHint: String
    )

    /**
     * "email" builds the email props; any other string builds the mobile props. Both send
     * config.ticket with the account's address and name when requesting a captcha, and only the
     * email success toast includes the address.
     */
    private fun constructProps(context: Activity, type: String, config: ModifyVerifyActivity.VerifyConfig): Props {
        val account = config.entity.account
        return when(type){
            "email" ->Props(
                type = type,
                captchaClickListener = {
                    ModifyRealNameService.emailCaptcha(
                        config.ticket,
                        config.entity.account.email,
                        config.entity.account.name,
                        it
                    )
                },
                ensureClickListener = { captcha, callback ->
                    ModifyRealNameService.verifyEmailCaptcha(
                        config.ticket,
                        captcha,
                        callback
                    )
                },
                verifyModeHint = MDKTools.getString("tips_prefix_verify_email") + account.email,
                emptyCaptchaHint = MDKTools.getString("captcha_mail_empty"),
                inputLayoutHint = MDKTools.getString("input_mail_code"),
                captchaSuccessHint = StringUtils.safeFormat(
                    MDKTools.getString("send_mail_success"),
                    account.email
                ),
                switchHint = MDKTools.getString("verify_phone")
            )
            else -> {
                // Mobile mode: unlike email, its success hint is a fixed string without the
                // number.
                Props(
                    type = type,
                    captchaClickListener = {
                        ModifyRealNameService.phoneCaptcha(
                            config.ticket,
                            config.entity.account.mobile,
                            config.entity.account.name,
                            it
                        )
                    },
                    ensureClickListener  = { captcha, callback ->
                        ModifyRealNameService.verifyMobileCaptcha(
                            config.ticket,
                            captcha,
                            callback
                        )
                    },
                    verifyModeHint = MDKTools.getString("tips_prefix_verify_mobile") + account.mobile,
                    emptyCaptchaHint = MDKTools.getString("captcha_empty"),
                    inputLayoutHint = MDKTools.getString("passport_input_code_number"),
                    captchaSuccessHint = MDKTools.getString("captcha_success"),
                    switchHint = MDKTools.getString("verify_email")
                )
            }
        }
    }
}

/*
 * Builds a vertical payment picker with one row per requested channel (Alipay, WeChat, Huabei),
 * dividers between the rows and a pay button at the bottom. The constructor builds each row
 * through createItem, which stores that row's radio image in ivAlipay, ivWechat or ivHuaBei. Those
 * three fields are the shared selection state: the saved "pay_way" preference, row taps, setAliPay
 * and the pay button all read or write them. Tapping the button puts it into loading and passes
 * the chosen channel code to payClick, and resetPayState switches the button back.
 */
package com.landaRen.sdk.platform.module.pay.view

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.sdk.platform.entity.CheckPayWayEntity
import com.landaRen.support.bg.RoundCorner
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.Tools
import com.landaRen.support.view.ViewUtils
import com.landaren.combo.font.ComboFontManager
import com.landaren.combo.info.SDKInfo

/**
 * payWays holds channel codes: 1 Alipay, 2 WeChat, 3 Huabei. Rows always appear in that order,
 * whatever order the array uses, because each code is checked with contains in turn.
 */
class PayWayLayout(context: Context, payWays: IntArray, payWayEntity: CheckPayWayEntity) :
    LinearLayout(context) {
    /**
     * Each field is set by createItem and stays null when its channel is missing from payWays,
     * which is why every access uses a safe call.
     */
    var ivWechat: ImageView? = null
    var ivAlipay: ImageView? = null
    var ivHuaBei: ImageView? = null

    /**
     * Fixed ids let the RelativeLayout rules in createItem refer to sibling views. Every row
     * reuses the same three ids, which works because each row's rules resolve only within that
     * row's own RelativeLayout.
     */
    companion object {
        const val ID_ICON = 1
        const val ID_PAY_TEXT = 2
        const val ID_CHECKBOX = 3
    }

    init {
        orientation = VERTICAL
        // Only the Alipay row reads the entity's checked flag, and a true flag later overrides the
        // saved preference.
        var aliPaySelected = false
        if (payWays.contains(1)) {
            aliPaySelected = payWayEntity.getAliPayChecked()
            // Only the Alipay row gets a recommend flag (a non-empty marketing key) and marketing
            // text. The other rows use the defaults, so they show neither.
            addView(
                createItem(
                    Icon.getIconPath("sdk/img/payment_alipay_default.png"),
                    MDKTools.getString("pay_ali"),
                    !TextUtils.isEmpty(payWayEntity.getAliPayMarketingKey()),
                    payWayEntity.getAliPayMarketingContent()
                )
            )
            addView(createLine(true))
        }
        if (payWays.contains(2)) {
            addView(
                createItem(
                    Icon.getIconPath("sdk/img/payment_wechat_default.png"),
                    MDKTools.getString("pay_wechat")
                )
            )
            addView(createLine(true))
        }
        if (payWays.contains(3)) {
            addView(
                createItem(
                    Icon.getIconPath("sdk/img/payment_huabei_default.png"),
                    MDKTools.getString("pay_huabei")
                )
            )
            addView(createLine(true))
        } else {
            // When Huabei is absent, this drops the divider after the last row added. For example,
            // payWays [1, 2] gives an Alipay row, a divider, a WeChat row, then the button. When
            // Huabei is present, its trailing divider stays.
            removeViewAt(
                childCount - 1
            )
        }
        addView(createBtn())

        // 1 = Alipay, 2 = WeChat, any other saved value except -1 selects Huabei
        var savedWay = PreferenceTools.getInt(context, "pay_way")
        if (aliPaySelected) {
            savedWay = 1
        }
        if (savedWay == 2) {
            ivWechat?.isSelected = true
            ivAlipay?.isSelected = false
            ivHuaBei?.isSelected = false
        } else if (savedWay != -1 && savedWay != 1) {
            ivWechat?.isSelected = false
            ivAlipay?.isSelected = false
            ivHuaBei?.isSelected = true
        } else {
            ivWechat?.isSelected = false
            ivHuaBei?.isSelected = false
            ivAlipay?.isSelected = true
        }
        // A configured font path takes precedence and is applied to this whole view tree; any
        // exception is only logged, leaving the default fonts. Italic button text is applied only
        // when there is no path and SDKInfo.isNap() is true.
        if (!TextUtils.isEmpty(MDKConfig.getInstance().fontsPath)) {
            try {
                ComboFontManager.applyFont(
                    this,
                    MDKConfig.getInstance().fontsPath,
                    ComboFontManager.createTypeface(getContext())
                )

            } catch (e: Exception) {
                LogUtils.d(e.message)
            }
        } else if (SDKInfo.isNap()) {
            Tools.changeButtonTextItalic(this)
        }

    }

    /**
     * Assigned by createBtn while init runs, so it is set before any caller can reach
     * resetPayState.
     */
    lateinit var btnPay: PayLoadingBtn

    fun resetPayState() {
        btnPay.showPay()
    }

    /**
     * Selects Alipay and also saves 1 under "pay_way", so the next layout built starts on Alipay.
     * Row taps, by contrast, change the selection without saving it.
     */
    fun setAliPay() {
        ivWechat?.isSelected = false
        ivAlipay?.isSelected = true
        ivHuaBei?.isSelected = false
        PreferenceTools.saveInt(
            context.applicationContext,
            "pay_way",
            1
        )
    }

    /**
     * Builds one row 88 units high: an icon, a label, an optional tag or marketing text, and a
     * right-aligned radio image. The field that receives the radio, and what a tap selects, both
     * depend on comparing icon with the WeChat and Alipay icon paths; any other path counts as
     * Huabei.
     */
    private fun createItem(
        icon: String,
        text: String,
        isRecommend: Boolean = false,
        marketingText: String = ""
    ): View {
        val rootView = RelativeLayout(context)
        rootView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, getPx(
                88
            )
        )
        val ivIcon = ImageView(context)
        ivIcon.setImageDrawable(
            DrawableUtils.getDrawable(
                context, icon, getPx(
                    44
                ), getPx(
                    44
                )
            )
        )
        var params = RelativeLayout.LayoutParams(getPx(
            44
        ), getPx(
            44
        ))
        ivIcon.layoutParams = params
        ivIcon.id = ID_ICON
        params.addRule(RelativeLayout.CENTER_VERTICAL)
        rootView.addView(ivIcon)
        val tvText = ViewUtils.createTextViewPX(
            context, getPx(
                Text.SIZE_28
            ), UIConfigCenter.Colors.TITLE_TEXT, text
        )
        params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT)
        tvText.layoutParams = params
        tvText.id = ID_PAY_TEXT
        // The label sits 18 units right of the icon and, like the icon, is centred vertically in
        // the row.
        params.addRule(RelativeLayout.RIGHT_OF, ID_ICON)
        params.setMargins(
            getPx(
                18
            ), 0, 0, 0
        )
        params.addRule(RelativeLayout.CENTER_VERTICAL)
        rootView.addView(tvText)

        when {
            // The recommend tag appears only when marketingText is empty. Non-empty marketing text
            // wins even when isRecommend is true.
            isRecommend && TextUtils.isEmpty(marketingText) -> {
                val dr = RoundCorner(
                    UIConfigCenter.Colors.TAG_BG,
                    getPx(
                        6
                    )
                )
                val tvRecommend = TextView(context)
                tvRecommend.setBackgroundDrawable(dr)
                params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT)
                tvRecommend.layoutParams = params
                tvRecommend.text = "推荐"
                tvRecommend.setPadding(
                    getPx(
                        8
                    ), 0, getPx(
                        8
                    ), 0
                )
                tvRecommend.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(
                    Text.SIZE_20
                ).toFloat())
                tvRecommend.setTextColor(Color.parseColor("#ffffff"))
                tvRecommend.gravity = Gravity.CENTER
                // The tag follows the label with an 8-unit gap and uses fixed white text on a
                // rounded background.
                params.addRule(RelativeLayout.RIGHT_OF, ID_PAY_TEXT)
                params.addRule(RelativeLayout.CENTER_VERTICAL)
                params.marginStart = getPx(8)
                rootView.addView(tvRecommend)
            }
            !TextUtils.isEmpty(marketingText) -> {
                val tvMarking = ViewUtils.createTextViewPX(
                    context, getPx(
                        Text.SIZE_24
                    ), UIConfigCenter.Colors.WARNING_TEXT, marketingText
                )
                params = RelativeLayout.LayoutParams(
                    getPx(192),
                    getPx(28)
                )
                // LEFT_OF points at the checkbox, which is added later. RelativeLayout resolves
                // rules at layout time, so the order of addView calls doesn't matter here.
                params.addRule(RelativeLayout.LEFT_OF, ID_CHECKBOX)
                params.setMargins(
                    0,
                    0,
                    getPx(22),
                    0
                )
                params.addRule(RelativeLayout.CENTER_VERTICAL)
                tvMarking.layoutParams = params
                tvMarking.includeFontPadding = false
                // The text is held to one line, 192 units wide and 28 high, cut off with an
                // ellipsis at the end and right-aligned toward the radio.
                tvMarking.isSingleLine = true
                tvMarking.ellipsize = TextUtils.TruncateAt.END
                tvMarking.gravity = Gravity.RIGHT
                rootView.addView(tvMarking)
            }
            else -> {
                // nothing
            }
        }

        val ivCheckbox = ImageView(context)
        params = RelativeLayout.LayoutParams(
            getPx(
                40
            ), getPx(
                40
            )
        )
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        params.addRule(RelativeLayout.CENTER_VERTICAL)
        ivCheckbox.layoutParams = params
        ivCheckbox.id = ID_CHECKBOX
        // newSelectedDrawable pairs the default and pressed radio images. The row's isSelected
        // state, set in init, in setAliPay and in the click handlers, switches between them.
        ivCheckbox.setImageDrawable(
            DrawableUtils.newSelectedDrawable(
                DrawableUtils.getDrawable(
                    context,
                    Icon.getIconPath("sdk/img/radiobtn_default.png"),
                    getPx(
                        40
                    ),
                    getPx(
                        40
                    )
                ),
                DrawableUtils.getDrawable(
                    context,
                    Icon.getIconPath("sdk/img/radiobtn_pressed.png"),
                    getPx(
                        40
                    ),
                    getPx(
                        40
                    )
                )
            )
        )
        rootView.addView(ivCheckbox)
        when (icon) {
            Icon.getIconPath("sdk/img/payment_wechat_default.png") -> {
                ivWechat = ivCheckbox
            }
            Icon.getIconPath("sdk/img/payment_alipay_default.png") -> {
                ivAlipay = ivCheckbox
            }
            else -> {
                ivHuaBei = ivCheckbox
            }
        }
        // Tapping anywhere on the row makes its radio the only selected one. Rows absent from this
        // layout have null fields, so their assignments are skipped.
        rootView.setOnClickListener {
            when (icon) {
                Icon.getIconPath("sdk/img/payment_wechat_default.png") -> {
                    ivWechat?.isSelected = true
                    ivAlipay?.isSelected = false
                    ivHuaBei?.isSelected = false
                }
                Icon.getIconPath("sdk/img/payment_alipay_default.png") -> {
                    ivWechat?.isSelected = false
                    ivAlipay?.isSelected = true
                    ivHuaBei?.isSelected = false
                }
                else -> {
                    ivWechat?.isSelected = false
                    ivAlipay?.isSelected = false
                    ivHuaBei?.isSelected = true
                }
            }
        }


        return rootView
    }

    /**
     * Draws a divider 1 unit high. With margin set, it is inset 55 units from the left; every call
     * in this class passes true.
     */
    private fun createLine(margin: Boolean = false): View {
        val line = TextView(context)
        line.setBackgroundColor(UIConfigCenter.Colors.VERTICAL_LINE)
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getPx(1))
        line.layoutParams = params
        if (margin) {
            params.setMargins(getPx(55), 0, 0, 0)
        }
        return line
    }

    private fun createBtn(): View {
        btnPay = PayLoadingBtn(context)
        val h = getPx(80)
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h)
        // The button is 80 units high, with 32 units of space above it and 8 below.
        params.setMargins(0, getPx(32), 0, getPx(8))
        btnPay.layoutParams = params
        // The code is chosen by checking WeChat before Alipay. If neither is selected, it sends 3
        // (Huabei).
        btnPay.setOnClickListener {
            btnPay.showLoading()
            payClick.invoke(
                if (ivWechat?.isSelected == true) {
                    2
                } else if (ivAlipay?.isSelected == true) {
                    1
                } else {
                    3
                }
            )
        }

        return btnPay
    }

    /**
     * Receives the channel code when the button is tapped. The default does nothing, so a caller
     * must replace it before the button has any effect beyond showing loading.
     */
    var payClick: (Int) -> Unit = { }

    /**
     * Every size in this layout is passed here as a design value and converted through
     * ScreenUtils.getDesignPx.
     */
    private fun getPx(px: Int): Int {
        return ScreenUtils.getDesignPx(context, px)
    }
}

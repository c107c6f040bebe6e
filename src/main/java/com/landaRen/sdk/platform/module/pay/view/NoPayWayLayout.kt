/*
 * Builds a vertical payment-choice panel: a hint line followed by one tappable button for each
 * supported pay way code, always in the order 1, 2, 3. Each button is a full-width RelativeLayout
 * holding a centered icon-and-label row. A tap maps the button's label back to its code and passes
 * that code to payClick. The host assigns payClick and can call lockBtn to toggle clicks on every
 * button that was created. After the buttons exist, a configured font path triggers a font pass
 * over the whole view tree, and any failure there is only logged.
 */
package com.landaRen.sdk.platform.module.pay.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.support.bg.RoundCorner
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.view.ViewUtils
import com.landaren.combo.font.ComboFontManager

// Pay way codes: 1 = Alipay, 2 = WeChat, 3 = Huabei
class NoPayWayLayout(context: Context, payWays: IntArray) :
    LinearLayout(context) {
    /**
     * Receives 1, 2 or 3 from a button tap. The default does nothing, so taps are ignored until a
     * caller assigns it.
     */
    var payClick: (Int) -> Unit = {}

    /**
     * Null-safe calls let this work for any subset of created buttons. Only clickability changes;
     * the pressed and normal backgrounds stay as they are.
     */
    fun lockBtn(locked: Boolean) {
        aliPayView?.isClickable = !locked
        wxPayView?.isClickable = !locked
        huabeiPayView?.isClickable = !locked
    }

    /**
     * Each field stays null when its code is absent from payWays.
     */
    var aliPayView: RelativeLayout? = null
    var wxPayView: RelativeLayout? = null
    var huabeiPayView: RelativeLayout? = null
    init {
        setPadding(0, getPx(20), 0, getPx(46))
        orientation = VERTICAL
        // The grey color passed here is replaced by the title color a few lines below.
        val tips = ViewUtils.createTextViewSP(
            context,
            Text.SIZE_28 / 2,
            0xff999999.toInt(),
            MDKTools.getString("pay_choose_new_way")
        )
        val params = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        tips.layoutParams = params
        tips.setTextColor(UIConfigCenter.Colors.TITLE_TEXT)
        addView(tips)
        // The first button shown gets a top margin of 18 and each later one gets 29. For example,
        // payWays [2, 3] gives WeChat 18 and Huabei 29. Because `contains` is used, duplicate
        // codes never create duplicate buttons. An empty array, or one with only other codes,
        // leaves just the hint text.
        if (payWays.contains(1)) {
            aliPayView = createPayBtn(
                context, 0xff00a0e8.toInt(), 0xff0092d6.toInt(),
                MDKTools.getString("pay_ali"),
                Icon.getIconPath("sdk/image/mdk/normal/alipay_white_bg.png"), getPx(12), getPx(18)
            )
            addView(aliPayView)
            if (payWays.contains(2)) {
                // `false` selects the WeChat nine-patch backgrounds. Alipay and Huabei keep the
                // default `true`, so both use the Alipay backgrounds.
                wxPayView = createPayBtn(
                    context, 0xff00c800.toInt(), 0xff00b300.toInt(),
                    MDKTools.getString("pay_wechat"),
                    Icon.getIconPath("sdk/image/mdk/normal/wechat_white_bg.png"),
                    getPx(11), getPx(29), false
                )
                addView(wxPayView)
            }
            if (payWays.contains(3)) {
                huabeiPayView = createPayBtn(
                    context, 0xff00a0e8.toInt(), 0xff0092d6.toInt(),
                    MDKTools.getString("pay_huabei"),
                    Icon.getIconPath("sdk/image/mdk/normal/huabei_white_bg.png"), getPx(11), getPx(29)
                )
                addView(huabeiPayView)
            }
        } else if (payWays.contains(2)) {
            wxPayView = createPayBtn(
                context, 0xff00c800.toInt(), 0xff00b300.toInt(),
                MDKTools.getString("pay_wechat"),
                Icon.getIconPath("sdk/image/mdk/normal/wechat_white_bg.png"),
                getPx(11), getPx(18), false
            )
            addView(wxPayView)
            if (payWays.contains(3)) {
                huabeiPayView = createPayBtn(
                    context, 0xff00a0e8.toInt(), 0xff0092d6.toInt(),
                    MDKTools.getString("pay_huabei"),
                    Icon.getIconPath("sdk/image/mdk/normal/huabei_white_bg.png"), getPx(11), getPx(29)
                )
                addView(huabeiPayView)
            }
        } else if (payWays.contains(3)) {
            huabeiPayView = createPayBtn(
                context, 0xff00a0e8.toInt(), 0xff0092d6.toInt(),
                MDKTools.getString("pay_huabei"),
                Icon.getIconPath("sdk/image/mdk/normal/huabei_white_bg.png"), getPx(11), getPx(18)
            )
            addView(huabeiPayView)
        }
        val config = MDKConfig.getInstance()
        // Runs after all buttons are added, so their labels are included in the font pass.
        if (!TextUtils.isEmpty(config.getFontsPath())) {
            //注入字体
            try {
                ComboFontManager.applyFont(
                    this, config.getFontsPath(),
                    ComboFontManager.createTypeface(context)
                );
            } catch (e: Exception) {
                LogUtils.d(e.message)
            }
        }
    }

    /**
     * Creates an 80-unit-high, full-width button with top margin `mtop`. `interval` is the gap
     * between the icon and the label.
     */
    private fun createPayBtn(
        context: Context?,
        normalColor: Int,
        pressedColor: Int,
        text: String, icon: String, interval: Int, mtop: Int, isAli: Boolean = true
    ): RelativeLayout {
        val btn = RelativeLayout(context)
        val params = LayoutParams(
            LayoutParams.MATCH_PARENT,
            getPx(80)
        )
        params.setMargins(0, mtop, 0, 0)
        btn.layoutParams = params
        btn.isClickable = true
        btn.setOnClickListener() {
            // Works out the code by comparing the label with the localized strings. A label
            // matching none of them makes the tap do nothing, and if two strings were equal, the
            // WeChat branch wins because it is checked first.
            when (text) {
                MDKTools.getString("pay_wechat") -> {
                    payClick.invoke(2)
                }
                MDKTools.getString("pay_ali") -> {
                    payClick.invoke(1)
                }
                MDKTools.getString("pay_huabei") -> {
                    payClick.invoke(3)
                }
            }
        }
        val normalDrawable: Drawable?
        val pressedDrawable: Drawable?
        if (isAli) {
            normalDrawable = DrawableUtils.getNineDrawableForMainStyleButton(
                context,
                Icon.getIconPath("sdk/image/mdk/normal/btn_alipay.9.png"),
                getPx(78)
            )
            pressedDrawable = DrawableUtils.getNineDrawableForMainStyleButton(
                context,
                Icon.getIconPath("sdk/image/mdk/normal/btn_alipay_pressed.9.png"),
                getPx(78)
            )
        } else {
            normalDrawable = DrawableUtils.getNineDrawableForMainStyleButton(
                context,
                Icon.getIconPath("sdk/image/mdk/normal/btn_wechat_pay.9.png"),
                getPx(78)
            )
            pressedDrawable = DrawableUtils.getNineDrawableForMainStyleButton(
                context,
                Icon.getIconPath("sdk/image/mdk/normal/btn_wechat_pay_pressed.9.png"),
                getPx(78)
            )
        }
        // The flat colors are used only when either nine-patch fails to load. They are drawn as
        // rounded rectangles with a 4-unit corner radius, and the pressed color shows while the
        // button is pressed.
        btn.background = if (normalDrawable != null && pressedDrawable != null) {
            DrawableUtils.newClickedDrawable(
                normalDrawable,
                pressedDrawable
            )
        } else {
            DrawableUtils.newClickedDrawable(
                RoundCorner(normalColor, getPx(4)),
                RoundCorner(pressedColor, getPx(4))
            )
        }
        val content = LinearLayout(context)
        val cparam = RelativeLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        // Centers the icon-and-label row both horizontally and vertically inside the button.
        cparam.addRule(RelativeLayout.CENTER_IN_PARENT)
        content.layoutParams = cparam
        btn.addView(content)
        val imageView = ImageView(context)
        imageView.layoutParams = LinearLayout.LayoutParams(getPx(44), getPx(44))
        imageView.setImageDrawable(
            DrawableUtils.getDrawable(
                context,
                icon,
                getPx(44),
                getPx(44)
            )
        )
        content.addView(imageView)
        val textView: TextView = ViewUtils.createTextViewSP(
            context,
            Text.SIZE_28 / 2,
            Color.WHITE,
            text
        )
        val tvParam = LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        // The params object is attached before its margin and gravity are set. This still takes
        // effect because the same object is changed before any layout pass.
        textView.layoutParams = tvParam
        tvParam.setMargins(interval, 0, 0, 0)
        tvParam.gravity = Gravity.CENTER_VERTICAL
        content.addView(textView)
        // Resources are looked up under this class's fully qualified name. An optional
        // "payWayColor" entry replaces the white label color on every button.
        val config = MDKConfig.getInstance().getCurrentGameResource(NoPayWayLayout::class.java.name)
        if (config.containsKey("payWayColor")) {
            val color = StringUtils.str2Hex(config["payWayColor"]).toInt()
            textView.setTextColor(color)
        }
        return btn
    }

    /**
     * Converts design units to pixels for the current screen. Every size and margin in this layout
     * goes through it.
     */
    private fun getPx(dp: Int): Int {
        return ScreenUtils.getDesignPx(context, dp)
    }

}

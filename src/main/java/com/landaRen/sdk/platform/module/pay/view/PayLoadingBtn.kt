/*
 * A payment button that switches between an idle label and a loading state with a spinning icon
 * and a different label. The constructor builds a centered horizontal row holding a hidden icon
 * and a text label. It also sets up one endless rotation that showLoading and showPay share. The
 * background is deferred with post() so the half-circle style can use the laid-out height.
 * showLoading reveals and spins the icon and disables clicks, while showPay hides the icon, stops
 * the spin and re-enables clicks; each call resets all of this state itself.
 */
package com.landaRen.sdk.platform.module.pay.view

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.view.ViewUtils
import com.landaren.combo.font.ComboFontManager
import com.landaren.combo.info.SDKInfo

class PayLoadingBtn(context: Context) : RelativeLayout(context) {
    lateinit var ivLoading: ImageView

    lateinit var tvNotice: TextView

    /**
     * Pivots at half its own width and height, so the icon spins about its center; this one
     * instance is reused on every showLoading.
     */
    var animation: RotateAnimation =
        RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)

    init {
        // One full turn every 500 ms, at constant speed, restarting endlessly until showPay calls
        // clearAnimation.
        animation.duration = 500
        animation.fillAfter = true
        animation.interpolator = LinearInterpolator()
        animation.repeatMode = Animation.RESTART
        animation.repeatCount = Animation.INFINITE
        // Starts clickable so the idle state accepts taps; showLoading turns this off.
        isClickable = true
        // Deferred until after layout, because the half-circle nine-patch needs height, which is
        // still 0 while the constructor runs.
        post(object : Runnable {
            override fun run() {
                if (DrawableUtils.isHalfCircleMainButton(context)) {
                    // The selector pairs the default and pressed images; this variant sizes the
                    // rounded ends to the current height.
                    background = DrawableUtils.newSelector(
                        DrawableUtils.createHalfCircleNinePatch(
                            context,
                            Icon.getIconPath("sdk/img/m_btn_primary_default.png"),
                            height
                        ),
                        DrawableUtils.createHalfCircleNinePatch(
                            context,
                            Icon.getIconPath("sdk/img/m_btn_primary_pressed.png"),
                            height
                        )
                    )
                } else {
                    // The plain nine-patch variant does not depend on height.
                    background = DrawableUtils.newSelector(
                        DrawableUtils.createNinePatch(
                            context,
                            Icon.getIconPath("sdk/img/m_btn_primary_default.png")
                        ),
                        DrawableUtils.createNinePatch(
                            context,
                            Icon.getIconPath("sdk/img/m_btn_primary_pressed.png")
                        )
                    )
                }
            }
        })

        //加载中的提示文案
        val linearLayout = LinearLayout(context)
        val layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        // Centers the whole icon-plus-text row inside the button.
        layoutParams.addRule(CENTER_IN_PARENT)
        linearLayout.layoutParams = layoutParams

        //loading图标
        ivLoading = ViewUtils.createImageView(
            context,
            Icon.getIconPath("sdk/img/loading_wbg_default.png"),
            getPx(36),
            getPx(36)
        )
        var lpLoading = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        lpLoading.gravity = Gravity.CENTER_VERTICAL
        // GONE takes up no space, including the margin, so in the idle state the label is centered
        // on its own.
        ivLoading.visibility = View.GONE
        lpLoading.rightMargin = getPx(21)
        ivLoading.layoutParams = lpLoading
        linearLayout.addView(ivLoading)

        //加载中的文案
        tvNotice = ViewUtils.createTextViewPX(
            context,
            getPx(Text.SIZE_28),
            UIConfigCenter.Colors.BTN_TEXT_PRIMARY,
            " ${MDKTools.getString("go_pay")} "
        )
        var lpNotice = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        lpNotice.gravity = Gravity.CENTER_VERTICAL
        tvNotice.layoutParams = lpNotice
        linearLayout.addView(tvNotice)

        addView(linearLayout)

        // 动态字体
        if (!TextUtils.isEmpty(MDKConfig.getInstance().fontsPath)) {
            try {
                val typeface = ComboFontManager.createTypeface(context)
                ComboFontManager.applyFont(this@PayLoadingBtn, MDKConfig.getInstance().fontsPath, typeface)
            } catch (e: Exception) {
                LogUtils.d(e.message)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Runs on every attach, keeping the current typeface family and adding italic.
        if (SDKInfo.isNap) {
            tvNotice.setTypeface(tvNotice.typeface,Typeface.ITALIC)
        }
    }

    /**
     * 显示loading
     */
    fun showLoading() {
        ivLoading.visibility = View.VISIBLE
        tvNotice.text = " ${MDKTools.getString("pay_turn")} "
        // Blocks repeated taps while loading.
        isClickable = false
        ivLoading.startAnimation(animation)
    }

    /**
     * 显示去支付
     */
    fun showPay() {
        ivLoading.visibility = View.GONE
        // Hiding the icon alone would not stop the infinite rotation.
        ivLoading.clearAnimation()
        isClickable = true
        tvNotice.text = " ${MDKTools.getString("go_pay")} "
    }

    private fun getPx(value: Int): Int {
        // Converts design units to pixels for this view's context.
        return (ScreenUtils.getDesignPx(context, value))
    }
}

/*
 * Builds a transparent overlay holding one centred card that tells the user a result is being
 * awaited. The card stacks four rows vertically: a title, a spinning loading icon, a tip line and
 * a time line. Everything is built in the constructor, and the create methods run in the order
 * they are added. createTimeInfo keeps its text view in tvTime so that refreshTime can later
 * rewrite that row with a number.
 */
package com.landaRen.sdk.platform.module.shiren

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.view.ViewUtils

class WaitResultLayout(context: Context) : FrameLayout(context) {
    /**
     * Stays null until createTimeInfo assigns it during init. refreshTime writes through it, so a
     * call before then does nothing.
     */
    var tvTime: TextView? = null

    init {
        layoutParams = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        setBackgroundColor(Color.TRANSPARENT)
        // The card's width comes from ScreenUtils.getLayoutWidth and its height wraps the four
        // rows. Gravity CENTER places it in the middle of this frame.
        val llContainer = LinearLayout(context).apply {
            layoutParams = LayoutParams(
                ScreenUtils.getLayoutWidth(context),
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
            orientation = LinearLayout.VERTICAL
            background = DrawableUtils.createNinePatch(
                context,
                Icon.getIconPath("sdk/img/m_alert_bg_primary_default.png")
            )
        }
        addView(llContainer)
        // The order of these addView calls fixes the top-to-bottom order of the rows.
        llContainer.addView(createTitle())
        llContainer.addView(createLoadingImage())
        llContainer.addView(createLoadingTip())
        llContainer.addView(createTimeInfo())
    }

    /**
     * Converts a design-size value to pixels for this context. Every text size, icon size and
     * margin below goes through it.
     */
    private fun getPx(size: Int) = ScreenUtils.getDesignPx(context, size);

    private fun createTitle(): View {
        return ViewUtils.createTextViewPX(
            context,
            getPx(Text.SIZE_32),
            UIConfigCenter.Colors.TITLE_TEXT,
            MDKTools.getString("real_people_title")
        ).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = getPx(48)
                gravity = Gravity.CENTER_HORIZONTAL
            }
        };
    }

    private fun createLoadingImage(): View {
        return ImageView(context).apply {
            val url = Icon.getIconPath("sdk/img/loading_wbg_default.png")
            val imgSize = getPx(64)
            // The drawable is requested at the same pixel size as the view's square layout box.
            val drawable = DrawableUtils.getDrawable(context, url, imgSize, imgSize)
            setImageDrawable(drawable)
            //设置旋转动画
            val rotateAnimation =
                RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            // Pivots of 0.5 relative to the view make it turn about its own centre. Each full
            // 360-degree turn takes 500 ms at a constant speed with the linear interpolator. With
            // RESTART and INFINITE repeats, it keeps spinning without a pause.
            rotateAnimation.duration = 500
            rotateAnimation.fillAfter = true
            rotateAnimation.interpolator = LinearInterpolator()
            rotateAnimation.repeatMode = Animation.RESTART
            rotateAnimation.repeatCount = Animation.INFINITE
            startAnimation(rotateAnimation)
            // CENTER places the image in the middle of the view without scaling it.
            scaleType = ImageView.ScaleType.CENTER
            layoutParams = LinearLayout.LayoutParams(imgSize, imgSize).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                topMargin = getPx(40)
            }
        }
    }

    private fun createLoadingTip(): View {
        return ViewUtils.createTextViewPX(
            context,
            getPx(Text.SIZE_32),
            UIConfigCenter.Colors.TITLE_TEXT,
            MDKTools.getString("real_people_search_result")
        ).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = getPx(40)
                gravity = Gravity.CENTER_HORIZONTAL
            }
        }
    }

    private fun createTimeInfo(): View? {
        tvTime = ViewUtils.createTextViewPX(
            context,
            getPx(Text.SIZE_28),
            UIConfigCenter.Colors.BODY_TEXT,
            MDKTools.getString("real_people_wait_search_result")
        )
        // apply returns the same view that was stored in tvTime, with its layout params set.
        return tvTime?.apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = getPx(16)
                // This bottom margin is the only space between the last row and the card's lower
                // edge.
                bottomMargin = getPx(64)
                gravity = Gravity.CENTER_HORIZONTAL
            }
        }
    }

    fun refreshTime(time: Int) {
        tvTime?.run {
            // Replaces the initial wait text with the search-result string and the number in
            // brackets. For time 30 the row reads that string followed by " (30)".
            text = MDKTools.getString("real_people_search_result") + " " + "($time)"
        }
    }
}

/*
 * Stand-in for the maker's support library: ScreenUtils, sizes for the current screen. The SDK's
 * layouts are drawn on a design whose shorter screen side is 750 design px; a design size scales
 * by the ratio of the real shorter side to that. The panels are 700 design px wide and 640 (or,
 * small, 540) high.
 */
package com.landaRen.support.utils

import android.content.Context
import android.content.res.Configuration
import kotlin.math.min
import kotlin.math.roundToInt

object ScreenUtils {

    private const val DESIGN_SHORT_SIDE = 750f

    private var scale = 0f

    private fun scale(context: Context): Float {
        if (scale == 0f) {
            val metrics = context.resources.displayMetrics
            scale = min(metrics.widthPixels, metrics.heightPixels) / DESIGN_SHORT_SIDE
        }
        return scale
    }

    /** Forgets the screen's scale, so that the next call measures it again (after a rotation or resize). */
    @JvmStatic
    fun resetCache() {
        scale = 0f
    }

    @JvmStatic
    fun getDesignPx(context: Context, designPx: Float): Int = (designPx * scale(context)).roundToInt()

    @JvmStatic
    fun getDesignPx(context: Context, designPx: Int): Int = getDesignPx(context, designPx.toFloat())

    /** dp in device px. */
    @JvmStatic
    fun getPx(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density).roundToInt()

    @JvmStatic
    fun getLayoutWidth(context: Context): Int = getDesignPx(context, 700)

    @JvmStatic
    fun getLayoutHeight(context: Context): Int = getDesignPx(context, 640)

    @JvmStatic
    fun getSmallHeight(context: Context): Int = getDesignPx(context, 540)

    @JvmStatic
    fun isPortrait(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
}

package com.landaRen.sdk.platform.common.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.TypedValue
import android.widget.Button
import com.landaRen.support.utils.ScreenUtils
import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter

/** The screens' main action button: filled, rounded, darker while pressed, grey when disabled. */
open class MainStyleButton(context: Context) : Button(context) {

    /**
     * Builds the button's look in code: a rounded fill for each state, text colour and size from
     * the UI config, and text shown as given.
     */
    init {
        fun fill(color: Int) = GradientDrawable().apply {
            setColor(color)
            // Corners are rounded at 12 design px in every state.
            cornerRadius = ScreenUtils.getDesignPx(context, 12).toFloat()
        }
        background = StateListDrawable().apply {
            // A StateListDrawable uses the first state that matches. Disabled comes first, so a
            // disabled button stays grey even while pressed.
            addState(intArrayOf(-android.R.attr.state_enabled), fill(Color.parseColor("#C8C8C8")))
            addState(intArrayOf(android.R.attr.state_pressed), fill(UIConfigCenter.Colors.TEXT_INTERACT_PRESS))
            // The empty state set matches any state, so it must come last as the default fill.
            addState(intArrayOf(), fill(UIConfigCenter.Colors.TEXT_INTERACT))
        }
        setTextColor(UIConfigCenter.Colors.BTN_TEXT_PRIMARY)
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(context, Text.SIZE_32).toFloat())
        // Keeps the text's case as given instead of the Button default of all caps.
        isAllCaps = false
    }
}

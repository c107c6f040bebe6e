/*
 * Builds the tips card as a vertical stack of a close mark, the tips text and one button, colored
 * from UIConfigCenter.Colors. Nothing here sets the texts or actions, so the host fills both texts
 * and both listeners through the setters.
 */
package com.landaRen.sdk.platform.module.other.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.torvinor.support.base.UIConfigCenter.Colors

/** The tips after a guest's bind: a close button, the tips and one button. */
class GuestBindTipsLayout(context: Context) : LinearLayout(context) {

    /**
     * A plain "X" text serves as the close control; without setCloseListener a tap on it does
     * nothing.
     */
    private val close = TextView(context).apply { text = "X"; setTextColor(Colors.SUBTITLE_TEXT); gravity = Gravity.END }
    private val tips = TextView(context).apply { setTextColor(Colors.TITLE_TEXT); gravity = Gravity.CENTER }
    private val button = Button(context).apply { setTextColor(Colors.BTN_TEXT_PRIMARY); setBackgroundColor(Colors.TEXT_INTERACT) }

    init {
        orientation = VERTICAL
        setBackgroundColor(Colors.MODULE_FILL)
        addView(close)
        addView(tips)
        addView(button)
    }

    fun setTipsText(text: String) {
        tips.text = text
    }

    fun setButtonText(text: String) {
        button.text = text
    }

    /**
     * This replaces any earlier listener, and only the button reacts, not the tips text.
     */
    fun setClickListener(listener: View.OnClickListener) = button.setOnClickListener(listener)

    fun setCloseListener(listener: View.OnClickListener) = close.setOnClickListener(listener)
}

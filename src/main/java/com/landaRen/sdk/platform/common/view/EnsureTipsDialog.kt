/*
 * Shows a message with a single confirm button; the tap goes to ensureListener. setMessageCard
 * builds the shared look used by the tip dialogs: a transparent, untitled window holding a white
 * rounded card with the centred message and the buttons view below it.
 */
package com.landaRen.sdk.platform.common.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.landaRen.support.utils.ScreenUtils
import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter

/** A tip with one confirm button, which calls ensureListener. */
class EnsureTipsDialog(context: Context, message: String, ensureText: String) : Dialog(context) {

    /**
     * Read at tap time, so it can be set after construction. While it is null a tap does nothing,
     * and the dialog never dismisses itself.
     */
    var ensureListener: View.OnClickListener? = null

    init {
        setMessageCard(message, MainStyleButton(context).apply {
            text = ensureText
            setOnClickListener { v -> ensureListener?.onClick(v) }
        }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.getDesignPx(context, 80)).apply {
            topMargin = ScreenUtils.getDesignPx(context, 40)
        })
    }
}

/** The tip dialogs' look: a white card with the message, and the dialog's buttons below it. */
internal fun Dialog.setMessageCard(message: String, buttons: View, buttonsParams: LinearLayout.LayoutParams) {
    fun px(value: Int) = ScreenUtils.getDesignPx(context, value)
    // Android requires window features to be requested before content is set, so this must come
    // before setContentView below.
    requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
    // Makes the window background transparent so only the rounded card shows.
    window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    val root = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(px(40), px(40), px(40), px(32))
        background = GradientDrawable().apply { setColor(Color.WHITE); cornerRadius = px(16).toFloat() }
    }
    root.addView(TextView(context).apply {
        text = message
        gravity = Gravity.CENTER
        setTextColor(UIConfigCenter.Colors.TITLE_TEXT)
        setTextSize(TypedValue.COMPLEX_UNIT_PX, px(Text.SIZE_28).toFloat())
    })
    root.addView(buttons, buttonsParams)
    // The card is 560 design px wide, and its height follows the message and buttons.
    setContentView(root, ViewGroup.LayoutParams(px(560), ViewGroup.LayoutParams.WRAP_CONTENT))
}

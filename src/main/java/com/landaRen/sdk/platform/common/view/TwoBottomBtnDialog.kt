package com.landaRen.sdk.platform.common.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.landaRen.support.utils.ScreenUtils
import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter

/**
 * A message with two buttons at the bottom. The click gives 2 for the left button and 1 for the
 * right one; either closes the dialog.
 */
class TwoBottomBtnDialog(
    context: Context,
    private val onClick: OnClick?,
    message: String,
    leftText: String,
    rightText: String
) : Dialog(context) {

    interface OnClick {
        fun onClick(btnType: Int)
    }

    init {
        fun px(value: Int) = ScreenUtils.getDesignPx(context, value)
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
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
        val buttons = LinearLayout(context).apply { setPadding(0, px(40), 0, 0) }
        listOf(leftText to 2, rightText to 1).forEach { (label, type) ->
            buttons.addView(MainStyleButton(context).apply {
                text = label
                setOnClickListener {
                    dismiss()
                    onClick?.onClick(type)
                }
            }, LinearLayout.LayoutParams(0, px(80), 1f).apply { marginStart = px(8); marginEnd = px(8) })
        }
        root.addView(buttons)
        setContentView(root, android.view.ViewGroup.LayoutParams(px(560), -2))
    }
}

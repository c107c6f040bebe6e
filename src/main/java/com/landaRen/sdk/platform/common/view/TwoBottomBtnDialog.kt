package com.landaRen.sdk.platform.common.view

import android.app.Dialog
import android.content.Context
import android.widget.LinearLayout
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.support.utils.ScreenUtils

/**
 * A message with two buttons at the bottom. The click gives 2 for the left button and 1 for the
 * right one; either closes the dialog. A text may also be given as a key of the SDK's strings,
 * which the dialog shows as its text.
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
        val buttons = LinearLayout(context).apply { setPadding(0, px(40), 0, 0) }
        listOf(leftText to 2, rightText to 1).forEach { (label, type) ->
            buttons.addView(MainStyleButton(context).apply {
                text = MDKTools.getString(label)
                setOnClickListener {
                    dismiss()
                    onClick?.onClick(type)
                }
            }, LinearLayout.LayoutParams(0, px(80), 1f).apply { marginStart = px(8); marginEnd = px(8) })
        }
        setMessageCard(MDKTools.getString(message), buttons, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
    }
}

package com.landaRen.sdk.platform.module.login.view

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.landaRen.sdk.platform.common.utils.MDKTools

/** The notice shown while a returning player is logged in automatically: a spinner and "logging in". */
class AutoLoginNoticeNewLayout(context: Context) : LinearLayout(context) {

    val noticeText = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        setBackgroundColor(Color.argb(160, 0, 0, 0))
        addView(ProgressBar(context))
        noticeText.setTextColor(Color.WHITE)
        noticeText.text = MDKTools.getString("login_request")
        addView(noticeText)
    }
}

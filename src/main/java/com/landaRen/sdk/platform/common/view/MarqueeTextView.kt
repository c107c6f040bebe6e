package com.landaRen.sdk.platform.common.view

import android.content.Context
import android.text.TextUtils
import android.widget.TextView

/** A one-line text that scrolls when it is too long: it counts as focused so the marquee runs. */
class MarqueeTextView(context: Context) : TextView(context) {

    init {
        ellipsize = TextUtils.TruncateAt.MARQUEE
        marqueeRepeatLimit = -1
        isSelected = true
    }

    override fun isFocused(): Boolean = true
}

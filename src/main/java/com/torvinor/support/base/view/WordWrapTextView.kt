package com.torvinor.support.base.view

import android.content.Context
import android.widget.TextView

/** A TextView that breaks lines at any character, so long words without spaces wrap too. */
class WordWrapTextView(context: Context) : TextView(context) {

    init {
        breakStrategy = android.text.Layout.BREAK_STRATEGY_SIMPLE
    }
}

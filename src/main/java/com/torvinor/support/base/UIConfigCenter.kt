/*
 * Holds the colours shared by the SDK's screens as int colour values. They are parsed once, when
 * Colors is first used.
 */
package com.torvinor.support.base

import android.graphics.Color

/** The SDK's shared look: the colours its screens are drawn in. */
object UIConfigCenter {

    object Colors {
        val TITLE_TEXT = Color.parseColor("#333333")
        val SUBTITLE_TEXT = Color.parseColor("#666666")
        val BODY_TEXT = Color.parseColor("#555555")
        val CIPHER_TEXT = Color.parseColor("#999999")
        val WARNING_TEXT = Color.parseColor("#E0412B")
        val AMOUNT_TEXT = Color.parseColor("#F2A036")
        val TEXT_INTERACT = Color.parseColor("#3A8DDE")
        /**
         * Same value as TEXT_INTERACT. TEXT_INTERACT_PRESS holds the separate pressed-state value.
         */
        val TEXT_INTERACT_DEFAULT = Color.parseColor("#3A8DDE")
        val TEXT_INTERACT_PRESS = Color.parseColor("#1F5F9E")
        /**
         * Color.WHITE is already an int, so it needs no parsing.
         */
        val BTN_TEXT_PRIMARY = Color.WHITE
        val LIST_STROKE = Color.parseColor("#E5E5E5")
        val VERTICAL_LINE = Color.parseColor("#DDDDDD")
        val TAG_BG = Color.parseColor("#FFF3E0")
        val MODULE_FILL = Color.parseColor("#F5F5F5")
    }
}

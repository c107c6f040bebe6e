/*
 * Stand-in for the maker's support library: StringUtils, string helpers.
 */
package com.landaRen.support.utils

import android.text.TextUtils
import android.widget.TextView

object StringUtils {

    /** Whether any of the strings is null or empty. */
    @JvmStatic
    fun isEmpty(vararg strings: String?): Boolean = strings.any { TextUtils.isEmpty(it) }

    /** format filled with args, or format itself when the two don't match. */
    @JvmStatic
    fun safeFormat(format: String?, vararg args: Any?): String =
        try {
            String.format(format.orEmpty(), *args)
        } catch (e: Exception) {
            LogUtils.w(e)
            format.orEmpty()
        }

    /** A colour such as "#RRGGBB" or "#AARRGGBB" (an RGB one opaque) as a number. */
    @JvmStatic
    fun str2Hex(color: String?): Long {
        val hex = color.orEmpty().trim().removePrefix("#").removePrefix("0x")
        val value = hex.toLong(16)
        return if (hex.length <= 6) value or 0xFF000000L else value
    }

    /** The view's text with a line break wherever a line would overflow the view's width. */
    @JvmStatic
    fun autoSplitText(view: TextView?): String {
        if (view == null) return ""
        val text = view.text.toString()
        val width = view.width - view.paddingLeft - view.paddingRight
        if (width <= 0) return text
        val paint = view.paint
        val out = StringBuilder()
        for ((index, line) in text.split("\n").withIndex()) {
            if (index > 0) out.append('\n')
            var start = 0
            while (start < line.length) {
                var count = paint.breakText(line, start, line.length, true, width.toFloat(), null)
                if (count <= 0) count = 1
                out.append(line, start, start + count)
                start += count
                if (start < line.length) out.append('\n')
            }
        }
        return out.toString()
    }
}

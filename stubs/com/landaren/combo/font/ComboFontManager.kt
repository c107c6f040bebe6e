/*
 * Stand-in for the game-side framework's font manager: the game's fonts are files in its assets
 * under "fonts/" (the SDK asks for "fonts/zh-cn.ttf"); views get the typeface on every TextView
 * they hold.
 */
package com.landaren.combo.font

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

object ComboFontManager {

    private const val FONT_NAME = "zh-cn.ttf"

    @JvmStatic
    fun getFontParentPath(context: Context): String = "fonts/"

    @JvmStatic
    fun getFontEntirePath(context: Context): String = getFontParentPath(context) + FONT_NAME

    @JvmStatic
    fun createTypeface(context: Context): Typeface = Typeface.createFromAsset(context.assets, getFontEntirePath(context))

    /** Sets the typeface, or else the font at the asset path, on the view and each TextView within. */
    @JvmStatic
    fun applyFont(view: View, path: String?, typeface: Typeface?) {
        val font = typeface ?: path?.takeIf { it.isNotEmpty() }?.let { Typeface.createFromAsset(view.context.assets, it) } ?: return
        when (view) {
            is TextView -> view.typeface = font
            is ViewGroup -> for (i in 0 until view.childCount) applyFont(view.getChildAt(i), path, font)
        }
    }
}

/*
 * Stand-in for the game-side framework's toasts: ToastUtils shows a short Android toast on the
 * main thread, in the framework's font once updateFont has found it.
 */
package com.landaren.combo.support

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import android.widget.Toast
import com.landaRen.support.bg.RoundCorner
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.font.ComboFontManager
import com.torvinor.openapi.ComboApplication

object ToastUtils {

    private var typeface: Typeface? = null

    @JvmStatic
    fun show(msg: String?) {
        if (msg.isNullOrEmpty()) return
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post { show(msg) }
            return
        }
        val context = ComboApplication.getContext()
        val toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT)
        typeface?.let { font ->
            val padding = (12 * context.resources.displayMetrics.density).toInt()
            @Suppress("DEPRECATION")
            toast.view = TextView(context).apply {
                text = msg
                typeface = font
                setTextColor(Color.WHITE)
                setPadding(padding, padding / 2, padding, padding / 2)
                background = RoundCorner(0xCC333333.toInt(), padding)
            }
        }
        toast.show()
    }

    /** Takes the framework's font for the toasts that follow. */
    @JvmStatic
    fun updateFont(activity: Activity?) {
        if (activity == null) return
        typeface = try {
            ComboFontManager.createTypeface(activity)
        } catch (e: Exception) {
            LogUtils.w(e)
            null
        }
    }
}

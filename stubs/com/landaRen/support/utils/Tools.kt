/*
 * Stand-in for the maker's support library: Tools, the SDK's small helpers (request signing,
 * phone numbers, the keyboard, italic button text).
 */
package com.landaRen.support.utils

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object Tools {

    private val PHONE = Regex("^1\\d{10}$")

    /**
     * The request signature: HMAC-SHA256 with key over "k1=v1&k2=v2..." of the params sorted by
     * name, null values left out, as lower-case hex.
     */
    @JvmStatic
    fun sign(params: Map<String, Any?>, key: String?): String {
        val content = params.filterValues { it != null }.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(key.orEmpty().toByteArray(), "HmacSHA256"))
        return mac.doFinal(content.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    /** Whether text is a mainland mobile number: 11 digits starting with 1. */
    @JvmStatic
    fun isPhone(text: String?): Boolean = text != null && PHONE.matches(text)

    @JvmStatic
    fun hideKeyboard(activity: Activity) {
        val view = activity.currentFocus ?: activity.window?.decorView ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Sets in italics the text of every button in view's tree: a Button, or text inside a clickable view. */
    @JvmStatic
    fun changeButtonTextItalic(view: View) {
        italic(view, false)
    }

    private fun italic(view: View, inButton: Boolean) {
        val button = inButton || view is Button || view.isClickable
        if (view is TextView && button) {
            view.setTypeface(view.typeface, Typeface.ITALIC)
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) italic(view.getChildAt(i), button)
        }
    }
}

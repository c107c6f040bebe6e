/*
 * Stand-in for the maker's support library: PreferenceTools, values kept in the app's
 * SharedPreferences file "sdk_preferences". Missing values read as "", -1 and false.
 */
package com.landaRen.support.utils

import android.content.Context
import android.content.SharedPreferences

object PreferenceTools {

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("sdk_preferences", Context.MODE_PRIVATE)

    @JvmStatic
    fun getString(context: Context, key: String): String = prefs(context).getString(key, "") ?: ""

    @JvmStatic
    fun saveString(context: Context, key: String, value: String?) {
        prefs(context).edit().putString(key, value).apply()
    }

    @JvmStatic
    fun removeString(context: Context, key: String) {
        prefs(context).edit().remove(key).apply()
    }

    @JvmStatic
    fun getInt(context: Context, key: String): Int = prefs(context).getInt(key, -1)

    @JvmStatic
    fun saveInt(context: Context, key: String, value: Int) {
        prefs(context).edit().putInt(key, value).apply()
    }

    @JvmStatic
    fun getBoolean(context: Context, key: String): Boolean = prefs(context).getBoolean(key, false)

    @JvmStatic
    fun saveBoolean(context: Context, key: String, value: Boolean) {
        prefs(context).edit().putBoolean(key, value).apply()
    }
}

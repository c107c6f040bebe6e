/*
 * Stand-in for the game-side framework's check of the companion community app that app-auth login
 * opens: whether it is installed at the lowest version that supports the login.
 */
package com.landaren.combo.utils

import android.content.Context
import android.content.pm.PackageManager

object APKHelper {

    const val MYS_PACKAGE_NAME = "com.landaren.companion"
    private const val SUPPORT_VERSION = 1

    private var cachedVersion = ""

    @JvmStatic
    fun getMYSSupportVersion(): String = SUPPORT_VERSION.toString()

    /** The companion app's version code as last read, empty when it is not installed. */
    @JvmStatic
    fun getCachedMYSVersion(): String = cachedVersion

    @JvmStatic
    fun isMYSSupported(context: Context): Boolean {
        val version = try {
            @Suppress("DEPRECATION")
            context.packageManager.getPackageInfo(MYS_PACKAGE_NAME, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        cachedVersion = version?.toString().orEmpty()
        return version != null && version >= SUPPORT_VERSION
    }
}

/*
 * Stand-in for the game-side framework's tools: the framework's version, which the game states in
 * its manifest's meta-data "combo_sdk_version".
 */
package com.torvinor.framework.utils

import android.content.Context
import android.content.pm.PackageManager

object FrameworkTools {

    fun getSdkVersion(context: Context, default: String): String = try {
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.get("combo_sdk_version")?.toString() ?: default
    } catch (e: PackageManager.NameNotFoundException) {
        default
    }
}

/*
 * Stand-in for the maker's support library: ApplicationUtils, facts about the running app.
 */
package com.landaRen.support.utils

import android.content.Context
import android.content.pm.ApplicationInfo

object ApplicationUtils {

    /** Whether the app was built debuggable. */
    @JvmStatic
    fun isDebug(context: Context): Boolean =
        context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
}

/*
 * Stand-in for the maker's support library: PathUtils, the app's private data folder.
 */
package com.landaRen.support.utils

import android.content.Context

object PathUtils {

    /** The app's files folder, ending in a slash. */
    @JvmStatic
    fun getDataFilePath(context: Context): String = context.filesDir.absolutePath + "/"
}

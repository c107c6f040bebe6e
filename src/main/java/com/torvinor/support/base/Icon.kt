package com.torvinor.support.base

/** The framework's images: paths under the app's assets, as DrawableUtils reads them. */
object Icon {

    @JvmStatic
    fun getIcon(path: String): String = path
}

package com.landaRen.sdk.platform.constants

/** The SDK's images: paths under the app's assets (sdk/img/...), as DrawableUtils reads them. */
object Icon {

    @JvmStatic
    fun getIconPath(path: String): String = path
}

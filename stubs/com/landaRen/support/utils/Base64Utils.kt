/*
 * Stand-in for the maker's support library: Base64Utils, standard Base64 on one line.
 */
package com.landaRen.support.utils

import java.util.Base64

object Base64Utils {

    @JvmStatic
    fun encode(data: ByteArray): String = Base64.getEncoder().encodeToString(data)
}

package com.torvinor.support.base.utils

import android.content.Context
import android.content.pm.PackageManager
import java.security.MessageDigest

object ApkUtils {

    /** The MD5 of the app's first signing certificate, in lower-case hex; null when unknown. */
    @Suppress("DEPRECATION")
    fun getSignature(context: Context): String? = try {
        val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
        info.signatures?.firstOrNull()?.let { sig ->
            MessageDigest.getInstance("MD5").digest(sig.toByteArray()).joinToString("") { "%02x".format(it) }
        }
    } catch (e: Exception) {
        null
    }
}

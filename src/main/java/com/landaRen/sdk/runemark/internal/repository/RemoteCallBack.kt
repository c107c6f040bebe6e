/*
 * Gets either the decoded bitmap or a message with a negative code.
 */
package com.landaren.sdk.runemark.internal.repository

import android.graphics.Bitmap

interface RemoteCallBack {
    fun requestSuccess(bitmap: Bitmap)
    fun requestFailed(message: String, code: Int)
}

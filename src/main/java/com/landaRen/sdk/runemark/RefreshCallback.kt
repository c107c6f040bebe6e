package com.landaren.sdk.runemark

import android.graphics.Bitmap

/**
 * 水印刷新回调
 */
interface RefreshCallback {

    /**
     * 水印刷新成功
     * @param bitmap 返回的水印bitmap对象
     */
    fun refreshSuccess(bitmap: Bitmap)

    /**
     * 水印刷新失败
     * @param message 失败的提示语
     * @param code 错误码
     */
    fun refreshFailed(message: String, code: Int)
}

/* Stand-in for the game-side framework's watermark module interface, as the game and other modules call it. */
package com.landaren.combo.interf

import android.graphics.Bitmap
import android.view.Window

interface IWaterMarkModule {
    fun requestWatermarkWithSpecialRation(width: Int, height: Int, timeout: Int, callback: WatermarkBitmapCallBack)
    fun coverWaterMark(window: Window)
    fun removeWaterMark(window: Window)

    interface WatermarkBitmapCallBack {
        fun onSuccess(bitmap: Bitmap)
        fun onFailed(code: Int, message: String)
    }
}

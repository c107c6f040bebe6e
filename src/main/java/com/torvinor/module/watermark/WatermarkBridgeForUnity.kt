/*
 * Exposes a static entry point for Unity that asks WatermarkHandler for a watermark bitmap at the
 * given size, encodes it as PNG bytes and hands them back inside a byte-array wrapper. Failure
 * codes are narrowed to -2 or -1, with the raw code appended to the message. A "SET_WATER_MARK"
 * performance action is started before the request and ended with a DEFAULT or FAILURE tag;
 * nothing is recorded when no performance module exists.
 */
package com.torvinor.module.watermark

import android.graphics.Bitmap
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.interf.IWaterMarkModule
import java.io.ByteArrayOutputStream

object WatermarkBridgeForUnity {
    /**
     * Makes the method callable as a static method from Java.
     */
    @JvmStatic
    fun requestWatermarkWithSpecialRation(
        width: Int,
        height: Int,
        timeout: Int = 30,
        callback: WatermarkBridgeCallBack
    ) {
        val performanceModule = ComboInternal.performanceModule()
        performanceModule?.onActionStart("SET_WATER_MARK", "LOCAL")
        WatermarkHandler.requestWatermarkWithSpecialRatio(
            width = width,
            height = height,
            timeout = timeout,
            object : IWaterMarkModule.WatermarkBitmapCallBack {
                override fun onSuccess(bitmap: Bitmap) {
                    // 把Bitmap按PNG格式转换成字节数组给到Unity
                    val outputStream = ByteArrayOutputStream()
                    // PNG is lossless, so the quality value of 100 has no effect here.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                    val bitmapBytes = outputStream.toByteArray()
                    outputStream.close()

                    callback.onSuccess(
                        WatermarkByteArrayBridgeWrapper().apply {
                            setBytes(bitmapBytes)
                        }
                    )
                    ComboInternal.performanceModule()?.onActionEnd("SET_WATER_MARK", "DEFAULT")
                }

                override fun onFailed(code: Int, message: String) {
                    // Unity侧不采用统一的错误码，而是单独使用水印SDK的错误码
                    when (code) {
                        // Example: code -10006 with message "x" reaches Unity as onFailed(-2,
                        // "x|raw code:-10006").
                        Const.COMBO_WATER_MARK_CLIENT_CLOSE, -10006 -> {
                            // 水印SDK无法使用的错误统一转换成-2返回给Unity
                            callback.onFailed(
                                -2,
                                "$message|raw code:$code"
                            )
                        }

                        else -> {
                            // 其他错误统一转换成-1返回给Unity
                            callback.onFailed(
                                -1,
                                "$message|raw code:$code"
                            )
                        }
                    }
                    ComboInternal.performanceModule()?.onActionEnd("SET_WATER_MARK", "FAILURE")
                }
            }
        )
    }
}

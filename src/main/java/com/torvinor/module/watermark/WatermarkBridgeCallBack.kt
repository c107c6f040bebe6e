package com.torvinor.module.watermark

/**
 * The Unity side's callback for a special-ratio watermark: the PNG bytes, or a code and message.
 */
interface WatermarkBridgeCallBack {
    fun onSuccess(wrapper: WatermarkByteArrayBridgeWrapper)
    fun onFailed(code: Int, message: String)
}

package com.torvinor.module.watermark

/**
 * Carries the watermark's PNG bytes across the bridge to Unity.
 */
class WatermarkByteArrayBridgeWrapper {
    private var bytes: ByteArray = ByteArray(0)

    fun setBytes(bytes: ByteArray) {
        this.bytes = bytes
    }

    fun getBytes(): ByteArray = bytes
}

package com.landaren.combo.account

/**
 * What the mainland channel adds to the framework's channel: the anti-addiction check and its
 * interval, and the extra fields an order is created with.
 */
interface ICNChannelModule {

    interface IAntiAddictionCallback {
        /** stop: the player must stop now, with the message to show. */
        fun onResult(stop: Boolean, message: String, intervalMs: Long)

        fun onFailed(code: Int, message: String)
    }

    fun checkAntiAddiction(callback: IAntiAddictionCallback)

    fun antiAddictionIntervalTime(): Long

    fun extensionCreateOrderParams(): Map<String, Any>?
}

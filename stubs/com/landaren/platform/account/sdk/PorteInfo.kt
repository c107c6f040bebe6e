/*
 * Stand-in for the passport sign-in SDK's cached one-key login info: the number that
 * Porte.oneKeyLoginGetPhone last got from the carrier, with its one-time carrier token.
 */
package com.landaren.platform.account.sdk

import com.landaren.platform.account.sdk.bean.OneKeyLoginInfo

object PorteInfo {

    private var oneKeyLoginInfo: OneKeyLoginInfo? = null
    internal var carrierToken: String? = null
        private set

    fun obtainOneKeyLoginInfo(): OneKeyLoginInfo? = oneKeyLoginInfo

    internal fun keep(info: OneKeyLoginInfo, token: String) {
        oneKeyLoginInfo = info
        carrierToken = token
    }

    fun resetOneKeyLoginInfo() {
        oneKeyLoginInfo = null
        carrierToken = null
    }
}

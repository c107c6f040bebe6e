/*
 * Stand-in for the passport sign-in SDK's cached one-key login info. The stand-in gets no phone
 * number from a carrier, so nothing is cached.
 */
package com.landaren.platform.account.sdk

import com.landaren.platform.account.sdk.bean.OneKeyLoginInfo

object PorteInfo {

    private var oneKeyLoginInfo: OneKeyLoginInfo? = null

    fun obtainOneKeyLoginInfo(): OneKeyLoginInfo? = oneKeyLoginInfo

    fun resetOneKeyLoginInfo() {
        oneKeyLoginInfo = null
    }
}

/*
 * Stand-in for the passport sign-in SDK's device config: which phone makers need a longer one-key
 * login timeout. The stand-in fetches no such config, so no device is listed.
 */
package com.landaren.platform.account.sdk.config

object PorteBoxConfigManager {

    class ManufacturerResult(val inBlackList: Boolean, val timeout: Int)

    fun checkManufacturer(): ManufacturerResult? = null
}

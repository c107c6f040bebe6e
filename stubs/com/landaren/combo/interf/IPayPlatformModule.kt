/*
 * Stand-in for the game-side framework's pay platform module interface. The framework stand-in has
 * no pay platform, so nothing implements it.
 */
package com.landaren.combo.interf

import com.landaren.combo.base.IInvokeCallback

interface IPayPlatformModule {
    fun didUsePayPlatform(): Boolean

    fun startPay(
        amount: Int?, gameProductId: String?, currency: String?, productName: String?, productDesc: String?,
        expend: String?, orderId: String?, notifyUrl: String?, priceTier: String?, goodsPlat: String?,
        bizMeta: String?, callback: IInvokeCallback,
    )
}

/*
 * Carries the data for an in-game payment, an amount in fen plus product, order and pass-through
 * strings, and moves it between Android components through a Parcel. writeToParcel writes one int
 * and then eight strings, and Creator.createFromParcel reads them back in that same order, so the
 * two must be changed together. getAmountStr turns the fen amount into a yuan string with two
 * decimals for display.
 */
package com.landaRen.sdk.platform.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * 游戏内支付时需要的实体类
 *
 */
class GamePayEntity(amount: Int,
                    productName: String = "",
                    productId: String? = "",
                    productDesc: String? = "",
                    orderId: String? = "",
                    notifyUrl: String? = "",
                    expend: String? = "",
                    goodsPlat: String? = "",
                    bizMeta: String? = ""): Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GamePayEntity> = Creator()
    }

    class Creator : Parcelable.Creator<GamePayEntity> {
        /**
         * Reads must match writeToParcel's order exactly, or values land in the wrong fields;
         * productName is asserted non-null because its property type is non-null.
         */
        override fun createFromParcel(parcel: Parcel): GamePayEntity =
                GamePayEntity(
                        parcel.readInt(),
                        parcel.readString()!!,
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString())

        override fun newArray(size: Int): Array<GamePayEntity?> = arrayOfNulls(size)
    }

    /**
     * 支付金额，单位为分
     * 例如：如果此参数为449，则表示为4.49元
     */
    val amount: Int = amount

    /**
     * 商品名称
     */
    val productName: String = productName
    /**
     * 商品编号
     */
    val productId: String? = productId
    /**
     * 商品描述
     */
    val productDesc: String? = productDesc
    /**
     * cp订单号
     */
    val orderId: String? = orderId
    /**
     * 充值结果通知地址，`非必填`
     * 可以传空串
     */
    val notifyUrl: String? = notifyUrl
    /**
     * 扩展字段，透传cp的字段
     * `非必填`可以传空串
     */
    val expend: String? = expend
    /**
     * 渠道标识，`非必填`可以传空串
     */
    val goodsPlat: String? = goodsPlat
    /**
     * `非必填`可以传空串
     */
    val bizMeta: String? = bizMeta

    /**
     * Left-pads to at least three digits and inserts a dot before the last two, for example 5
     * becomes "005" and then "0.05", and 449 becomes "4.49".
     */
    fun getAmountStr(): String {
        var result = amount.toString()
        if(result.length < 3){
            result = addZero(result, 3 - result.length)
        }
        val front = result.substring(0, result.length -2)
        val back = result.substring(result.length -2)
        return "$front.$back"
    }

    /**
     * Prepends one '0' per recursion until time reaches zero, so addZero("5", 2) returns "005".
     */
    private fun addZero(str: String, time: Int): String {
        return if(time > 0) "${addZero("0$str", time-1)}" else str
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The field order here is the wire format that createFromParcel relies on.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(amount)
        parcel.writeString(productName)
        parcel.writeString(productId)
        parcel.writeString(productDesc)
        parcel.writeString(orderId)
        parcel.writeString(notifyUrl)
        parcel.writeString(expend)
        parcel.writeString(goodsPlat)
        parcel.writeString(bizMeta)
    }
}

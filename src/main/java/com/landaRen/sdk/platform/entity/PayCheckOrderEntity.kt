/*
 * Holds a parsed payment order query result, and its read-only flags classify the numeric status
 * code.
 */
package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * 支付结果查询的结果
 */
class PayCheckOrderEntity {

    var status: Int = 0

    var amount: String = ""

    @Expose
    @SerializedName("goods_num")
    var productNumber: Int = 0

    @Expose
    @SerializedName("goods_title")
    var productName: String = ""

    /**
     * Both 900 and 3 count as success, while any status that matches no getter, such as the
     * default 0, sets no flag.
     */
    val isSuccessful: Boolean
        get() = status == 900 || status == 3

    val isTimeOut: Boolean
        get() = status == 901

    val isCancel: Boolean
        get() = status == 902

    val isFailed: Boolean
        get() = status == 903

}

package com.landaren.combo.account.price

import com.landaren.combo.account.ComboLoginManager
import org.json.JSONObject

/** The product list in its second form: the framework server's v2 list. Used when the game turned it on (useV2). */
object PriceTierManager {

    @JvmField
    var useV2 = false

    fun useV2Interface(): Boolean = useV2

    fun fetchProductList(currency: String?, data: String?, callback: ComboLoginManager.IDataCallback) {
        ComboLoginManager.request("/combo/product/list", JSONObject().put("currency", currency).put("data", data).put("v2", true), callback)
    }
}

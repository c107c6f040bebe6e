package com.landaren.combo.account.price

import com.landaren.combo.account.ComboLoginManager
import org.json.JSONObject

/**
 * The product list in its second form: the framework server's v2 list, kept per currency once
 * fetched. Used when the game turned it on (useV2); the environment change clears it.
 */
object PriceTierManager {

    @JvmField
    var useV2 = false

    private val cache = HashMap<String, String>()

    fun useV2Interface(): Boolean = useV2

    fun clear() = cache.clear()

    fun fetchProductList(currency: String?, data: String?, callback: ComboLoginManager.IDataCallback) {
        val key = "$currency|$data"
        cache[key]?.let { return callback.onSuccess(it) }
        ComboLoginManager.request("/combo/product/list", JSONObject().put("currency", currency).put("data", data).put("v2", true),
            object : ComboLoginManager.IDataCallback {
                override fun onSuccess(data: String) {
                    cache[key] = data
                    callback.onSuccess(data)
                }

                override fun onFailed(code: Int, message: String) = callback.onFailed(code, message)
            })
    }
}

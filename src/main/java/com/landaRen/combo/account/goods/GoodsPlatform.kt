package com.landaren.combo.account.goods

import com.landaren.combo.account.ComboLoginManager

/** The goods platform: the goods the game sells, asked from the framework server with the game's auth key. */
object GoodsPlatform {

    fun fetchGoods(
        authKey: String?,
        authKeyVersion: String?,
        currency: String?,
        goodsIdList: String?,
        goodsTypeList: String?,
        callback: ComboLoginManager.IDataCallback
    ) {
        val body = ComboLoginManager.accountJson()
            .put("auth_key", authKey)
            .put("auth_key_version", authKeyVersion)
            .put("currency", currency)
            .put("goods_id_list", goodsIdList)
            .put("goods_type_list", goodsTypeList)
        ComboLoginManager.request("/combo/goods/list", body, callback)
    }
}

package com.landaren.combo.account

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IGameLifecycle
import com.torvinor.module.platform.PlatformApiServer
import com.torvinor.module.platform.data.SDKData
import org.json.JSONObject

/**
 * The framework account module's side of login: whether the game's login has reached the channel,
 * and the framework server's verification of a channel login (uid and token) into the game's
 * login data; with the game's role data and the framework server's order, price tier and product
 * list calls.
 */
object ComboLoginManager {

    /** Set once the game's login call has reached the channel; until then the SDK has no account. */
    @JvmField
    var loginCalled = false

    /** Set by gameInitStart, cleared again when the environment changes. */
    @JvmField
    var initStarted = false

    var accountModuleImpl: ICNChannelModule? = null
        private set

    var comboLogoutCallback: ComboLogoutCallback? = null
        private set

    interface IComboLoginVerifyCallback {
        fun onSuccess(verifyEntity: PlatformApiServer.LoginVerifyEntity)

        fun onFailed(code: Int, message: String)
    }

    interface ICreateOrderIdCallback {
        fun onSuccess(orderId: String, sign: String)

        fun onFailed(code: Int, message: String)
    }

    /** A framework server answer: its data as JSON text, or a code and message. */
    interface IDataCallback {
        fun onSuccess(data: String)

        fun onFailed(code: Int, message: String)
    }

    /** Verifies the channel's login data ({"uid", "token", "guest"}) with the framework server. */
    fun loginVerify(data: JSONObject, callback: IComboLoginVerifyCallback) {
        PlatformApiServer.loginVerify(data.toString(), callback::onSuccess, callback::onFailed)
    }

    fun setAccountModuleImpl(impl: ICNChannelModule) {
        accountModuleImpl = impl
    }

    fun setComboLogoutCallback(callback: ComboLogoutCallback) {
        comboLogoutCallback = callback
    }

    fun gameInitStart() {
        initStarted = true
    }

    /** The environment changes: the login and init state of the old one no longer holds. */
    fun loadConfigWhenSetEnvironment() {
        initStarted = false
        loginCalled = false
    }

    /** The game's role data ({"role_id", "role_level", "server_id"}); fields it leaves out stay. */
    fun resolveUserData(params: String?) {
        val json = runCatching { JSONObject(params ?: return) }.getOrNull() ?: return
        val gameData = SDKData.instance.gameData
        gameData.roleId = json.optString("role_id", gameData.roleId)
        gameData.roleLevel = json.optString("role_level", gameData.roleLevel)
        gameData.serverId = json.optString("server_id", gameData.serverId)
    }

    /** The role entered the game: the channel learns its role and server. */
    fun enterGameSuccess(params: String?) {
        resolveUserData(params)
        val gameData = SDKData.instance.gameData
        (accountModuleImpl as? IGameLifecycle)?.onGameEnter(gameData.roleId, gameData.serverId)
    }

    fun createOrderId(
        amount: Int?,
        gameProductId: String?,
        currency: String?,
        productName: String?,
        productDesc: String?,
        orderId: String?,
        notifyUrl: String?,
        priceTier: String?,
        expend: String?,
        extension: Map<String, Any>?,
        goodsPlat: String?,
        bizMeta: String?,
        callback: ICreateOrderIdCallback
    ) {
        val body = accountJson()
            .put("amount", amount ?: 0)
            .put("product_id", gameProductId)
            .put("currency", currency)
            .put("product_name", productName)
            .put("product_desc", productDesc)
            .put("game_order_id", orderId)
            .put("notify_url", notifyUrl)
            .put("price_tier", priceTier)
            .put("expend", expend)
            .put("extension", JSONObject(extension ?: emptyMap<String, Any>()))
            .put("goods_plat", goodsPlat)
            .put("biz_meta", bizMeta)
        request("/combo/order/create", body, object : IDataCallback {
            override fun onSuccess(data: String) {
                val order = JSONObject(data)
                callback.onSuccess(order.getString("order_id"), order.optString("sign"))
            }

            override fun onFailed(code: Int, message: String) = callback.onFailed(code, message)
        })
    }

    fun fetchPriceTier(params: String?, callback: IDataCallback) {
        request("/combo/price/tier", JSONObject().put("params", params), callback)
    }

    fun fetchProductList(currency: String?, data: String?, callback: IDataCallback) {
        request("/combo/product/list", JSONObject().put("currency", currency).put("data", data), callback)
    }

    /** The logged-in account for the framework server: its open id and combo token. */
    fun accountJson(): JSONObject {
        val loginData = (accountModuleImpl as? IAccountModule)?.loginData
        return JSONObject().put("open_id", loginData?.openId).put("combo_token", loginData?.channelToken)
    }

    /** Posts JSON to the framework server; the answer's data (or its code and message) comes back on the main thread. */
    fun request(path: String, body: JSONObject, callback: IDataCallback) {
        val map: Map<String, Any?> = Gson().fromJson(body.toString(), object : TypeToken<Map<String, Any?>>() {}.type)
        ComboNetClient.default().requestUrl("${System.getProperty("security.host")}$path").withRequestConfig { it.post(map) }
            .enqueue(object : ComboResponseCallback<JsonElement>() {
                override fun onSuccess(response: JsonElement?) = callback.onSuccess(response?.toString() ?: "{}")

                override fun onFailure(errCode: Int, t: Throwable) = callback.onFailed(errCode, t.message ?: "network error")
            })
    }
}

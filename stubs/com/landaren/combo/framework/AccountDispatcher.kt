/*
 * Stand-in for the game-side framework's dispatcher of the account module: a game's call by name,
 * its arguments taken from the params JSON by field name, reaches AccountModule's ...ForInvoke
 * method (found by reflection, so the framework needs no compile-time tie to the module), after
 * the registered interceptors; the result goes back to the game under the call's index.
 */
package com.landaren.combo.framework

import com.google.gson.Gson
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeCallback
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

object AccountDispatcher : IComboDispatcher {

    val interceptors = CopyOnWriteArrayList<IInvokeInterceptor>()

    private const val PARAMS = "<params>"

    /** Each call's arguments before the callback: a JSON field, or the params string itself. */
    private val calls = mapOf(
        "realInit" to emptyList(), "login" to emptyList(), "logout" to emptyList(),
        "logoutWithoutConfirm" to emptyList(), "switchRole" to emptyList(), "guestBindPhone" to emptyList(),
        "exit" to emptyList(), "openUserCenter" to emptyList(), "bindMobile" to emptyList(),
        "bindEmail" to emptyList(), "bindRealName" to emptyList(), "verifyEmail" to emptyList(),
        "enterGame" to listOf(PARAMS), "willEnterGame" to listOf(PARAMS), "getPriceTier" to listOf(PARAMS),
        "getProductList" to listOf("currency", "data"),
        "getListGoods" to listOf("auth_key", "auth_key_version", "currency", "goods_id_list", "goods_type_list"),
        "pay" to listOf("amount", "product_id", "currency", "product_name", "product_desc", "expend", "order_id",
            "notify_url", "price_tier", "goods_plat", "biz_meta"),
    )

    /** Calls without a callback: their params string only. */
    private val plainCalls = setOf("createRole", "levelUp", "setServerId")

    override fun invoke(functionName: String, params: String?, index: Int) {
        val result = DefaultInvokeCallback(index, params.orEmpty())
        val callback = object : IInvokeCallback {
            override fun callback(code: Int, message: String) {
                if (index >= 0) result.callback(code, message)
            }
        }
        if (interceptors.any { it.intercept("account", functionName, params, callback) }) return
        val module = ModulesManager.loadModule("account")
        if (functionName in plainCalls) {
            module.javaClass.getMethod("${functionName}ForInvoke", String::class.java).invoke(module, params)
            return
        }
        val names = calls[functionName] ?: return callback.callback(-1, "no such call: $functionName")
        val json = runCatching { JSONObject(params ?: "{}") }.getOrDefault(JSONObject())
        val args = names.map { name ->
            when {
                name == PARAMS -> params
                name == "amount" -> if (json.has(name)) json.getInt(name) else null
                else -> if (json.has(name)) json.getString(name) else null
            }
        }
        val types = names.map { if (it == "amount") Int::class.javaObjectType else String::class.java } + IInvokeCallback::class.java
        module.javaClass.getMethod("${functionName}ForInvoke", *types.toTypedArray()).invoke(module, *(args + callback).toTypedArray())
    }

    override fun invokeReturn(functionName: String, params: String?): String {
        val module = ModulesManager.loadModule("account")
        val value = module.javaClass.getMethod(functionName).invoke(module)
        return JSONObject().put("ret", 0).put("data", value as? String ?: Gson().toJson(value)).toString()
    }
}

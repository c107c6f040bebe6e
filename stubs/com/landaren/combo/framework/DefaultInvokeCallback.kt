/* Stand-in for the game-side framework's invoke callback: carries a call's result back to the game under its index. */
package com.landaren.combo.framework

import com.landaren.combo.MHYCombo
import org.json.JSONObject

class DefaultInvokeCallback(private val index: Int, private val data: String) {

    fun callback(code: Int, message: String) {
        val result = JSONObject().put("ret", code).put("msg", message).put("data", data)
        MHYCombo.gameCallback?.invoke(index, result.toString())
    }
}

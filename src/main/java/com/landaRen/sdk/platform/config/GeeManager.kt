/*
 * Keeps a stack of pages waiting for a human check and runs the check for the newest one. Pages
 * join with add and leave with onDestroy. startFlow sends the last-added page's challenge fields
 * to AccountService.mmtVerify and hands the answered validate and seccode back through that page's
 * onSuccess.
 */
package com.landaRen.sdk.platform.config

import android.app.Activity
import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.support.ToastUtils
import org.json.JSONObject

/**
 * Runs the human check that a page's challenge (GeeSubscriber.getGeeKey) asks for; the server
 * decides and answers the passed check, which goes to the page's onSuccess.
 */
class GeeManager private constructor() {

    private val subscribers = mutableListOf<GeeSubscriber>()

    fun configGee(activity: Activity) {}

    fun add(subscriber: GeeSubscriber) {
        subscribers.add(subscriber)
    }

    fun onDestroy(subscriber: GeeSubscriber) {
        subscribers.remove(subscriber)
    }

    /** Checks the latest subscriber's challenge. */
    fun startFlow() {
        // With no page registered the call does nothing.
        val subscriber = subscribers.lastOrNull() ?: return
        val key = subscriber.getGeeKey()
        // optString gives an empty string for a missing field, so an incomplete challenge is still
        // sent as it is.
        val params = mapOf("mmt_key" to key.optString("mmt_key"), "gt" to key.optString("gt"), "challenge" to key.optString("challenge"))
        // On a failed request the error is only logged and the page gets no onSuccess call; a
        // missing validate or seccode in the answer becomes an empty string.
        AccountService.mmtVerify(params).subscribe({ data ->
            val result = JSONObject()
                .put("geetest_challenge", key.optString("challenge"))
                .put("geetest_validate", data.get("validate")?.asString.orEmpty())
                .put("geetest_seccode", data.get("seccode")?.asString.orEmpty())
            subscriber.onSuccess(result.toString())
        }, { LogUtils.w(it) })
    }

    fun showSuccessDialog() {
        ToastUtils.show(MDKTools.getString("verify_finish"))
    }

    fun onConfigurationChanged() {}

    companion object {
        private val instance = GeeManager()

        @JvmStatic
        fun getInstance(): GeeManager = instance
    }
}

/*
 * Sends the SDK's own trace events. Every public method calls report, which builds one map and
 * passes it to MDKTools.kibanaReport. The map holds the kind under "trace", the stage as a string
 * under "stage", and any extra string pairs. Integer stages and actions become decimal strings:
 * traceLogin(2, 5) reports trace=login, stage=2, action=5.
 */
package com.landaRen.sdk.platform.module.trace

import com.landaRen.sdk.platform.common.utils.MDKTools

/** The SDK's own event trace: each event goes to the data report as its kind and numbers. */
object MDKInternalTracker {
    /**
     * Stage codes 1 to 8 for traceAccountListLogin.
     */
    const val ACCOUNT_LIST_REVEAL = 1
    const val ACCOUNT_LIST_CHOSE = 2
    const val ACCOUNT_LIST_DELETE = 3
    const val ACCOUNT_LIST_CLOSE = 4
    const val ACCOUNT_LIST_LOGIN_OTHER = 5
    const val ACCOUNT_LIST_LOGIN_REQUEST = 6
    const val ACCOUNT_LIST_LOGIN_SUCCESS = 7
    const val ACCOUNT_LIST_LOGIN_FAILED = 8

    /**
     * Names for trace(event), which reports each one as the stage of kind "event".
     */
    const val ACTIVE_REVEAL = "active_reveal"
    const val ACTIVE_CLOSE = "active_close"
    const val ACTIVE_REQUEST = "active_request"
    const val ACTIVE_REQUEST_SUCCESS = "active_request_success"
    const val ACTIVE_REQUEST_FAILED = "active_request_failed"
    const val BIND_REVEAL = "bind_reveal"
    const val BIND_CAPTCHA = "bind_captcha"
    const val BIND_CAPTCHA_SUCCESS = "bind_captcha_success"
    const val BIND_CAPTCHA_FAILED = "bind_captcha_failed"
    const val BIND_REQUEST = "bind_request"
    const val BIND_REQUEST_SUCCESS = "bind_request_success"
    const val BIND_REQUEST_FAILED = "bind_request_failed"
    const val REGISTER_REVEAL = "register_reveal"
    const val REGISTER_CAPTCHA = "register_captcha"
    const val REGISTER_CAPTCHA_SUCCESS = "register_captcha_success"
    const val REGISTER_CAPTCHA_FAILED = "register_captcha_failed"
    const val REGISTER_REQUEST = "register_request"
    const val REGISTER_REQUEST_SUCCESS = "register_request_success"
    const val REGISTER_REQUEST_FAILED = "register_request_failed"

    @JvmStatic
    fun trace(event: String) = report("event", event)

    @JvmStatic
    fun traceLogin(stage: Int, action: Int) = report("login", "$stage", "action" to "$action")

    @JvmStatic
    fun traceVerify(stage: Int, action: Int) = report("verify", "$stage", "action" to "$action")

    @JvmStatic
    fun traceRealName(stage: Int, action: Int) = report("realname", "$stage", "action" to "$action")

    @JvmStatic
    fun traceRealPeople(stage: Int) = report("realperson", "$stage")

    /**
     * A null uid is sent as an empty string, so the uid key is always present.
     */
    @JvmStatic
    @JvmOverloads
    fun traceAccountListLogin(stage: Int, uid: String? = null) = report("account_list", "$stage", "uid" to uid.orEmpty())

    /**
     * A null map adds no pairs. Each value goes through toString, so a null value is sent as the
     * text "null".
     */
    @JvmStatic
    @JvmOverloads
    fun traceOneKeyLogin(stage: Int, extra: Map<String, Any?>? = null) =
        report("one_key_login", "$stage", *extra.orEmpty().map { it.key to it.value.toString() }.toTypedArray())

    private fun report(kind: String, stage: String, vararg extra: Pair<String, String>) {
        // The extras are spread after trace and stage, so an extra that uses either key replaces
        // that value.
        MDKTools.kibanaReport(mapOf("trace" to kind, "stage" to stage, *extra))
    }
}

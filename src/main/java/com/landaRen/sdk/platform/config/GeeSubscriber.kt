package com.landaRen.sdk.platform.config

import org.json.JSONObject

/** A page that runs the human check through GeeManager. */
interface GeeSubscriber {
    /** The check's challenge: "mmt_key", "gt", "challenge". */
    fun getGeeKey(): JSONObject

    /** The passed check: "geetest_challenge", "geetest_validate", "geetest_seccode". */
    fun onSuccess(result: String?)
}

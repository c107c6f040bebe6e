package com.landaRen.sdk.platform.common.utils

import com.google.gson.JsonParser
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.support.ToastUtils
import com.landaren.combo.trace.KibanaDataReport
import com.torvinor.openapi.ComboApplication

object MDKTools {

    private var strings: Map<String, String>? = null

    /** The text for a key, from the app's assets/strings.json; the key itself when missing. */
    @JvmStatic
    fun getString(key: String?): String {
        val table = strings ?: try {
            ComboApplication.getContext().assets.open("strings.json").use { input ->
                JsonParser.parseString(input.readBytes().toString(Charsets.UTF_8)).asJsonObject
                    .entrySet().associate { it.key to it.value.asString }
            }.also { strings = it }
        } catch (e: Exception) {
            LogUtils.w(e)
            emptyMap()
        }
        return table[key] ?: key.orEmpty()
    }

    /** True before the SDK's init has stored the game's Activity. */
    @JvmStatic
    fun isActivityEmpty(): Boolean = MDKConfig.getInstance().activity == null

    /** Whether modifying the real name may be verified another way (the web page for it). */
    @JvmStatic
    fun hasModifyRealNameOtherVerify(): Boolean = MdkDomain.webVerifyOther.isNotEmpty()

    @JvmStatic
    fun kibanaReport(info: Map<String, String>) {
        KibanaDataReport.getInstance().report(info)
    }

    /** A toast while the SDK has an Activity, else a log line. */
    @JvmStatic
    fun toastOrLog(msg: String) {
        if (isActivityEmpty()) LogUtils.w(msg) else ToastUtils.show(msg)
    }
}

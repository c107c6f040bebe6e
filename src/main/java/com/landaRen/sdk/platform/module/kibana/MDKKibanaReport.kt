/*
 * Builds maps of diagnostic fields and hands them to KibanaDataReport, either as an alarm with a
 * code and message or as a plain report for payment events. Each method first asks the hotfix
 * director whether its index is redirected; if so, it forwards every argument and returns without
 * building anything. The general path merges caller extras over the module, function and login
 * lifecycle fields. The payment path turns the message map and the current account and role into
 * JSON strings.
 */
package com.landaRen.sdk.platform.module.kibana

import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaren.combo.trace.KibanaDataReport
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.platform.utilities.LifecycleIdHelper
import org.json.JSONObject

object MDKKibanaReport {
  // Set by the hotfix runtime to redirect calls to patched code
  @JvmField
  var m__m: RuntimeDirector? = null

  fun report(
    module: String,
    function: String,
    tkCode: Int = 0,
    tkMessage: String? = "",
    ext: Map<String, Any?>? = null
  ) {
    val runtimeDirector = MDKKibanaReport.m__m
    // Index 1 identifies this method to the director and payModuleKibanaReport uses 0, so the two
    // indices must stay distinct.
    if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
      runtimeDirector.invocationDispatch(
          1,
          this,
          module, function, tkCode, tkMessage, ext
      )
      return
    }
    val info = HashMap<String, Any?>()
    info["module"] = module
    info["function"] = function
    info["login_trace_id"] = LifecycleIdHelper.getLoginLifecycleId()

    // Extras go in after the fixed keys, so an ext entry named "module", "function" or
    // "login_trace_id" overwrites them.
    if (!ext.isNullOrEmpty()) {
      info.putAll(ext)
    }
    KibanaDataReport.getInstance().alarm(tkCode, tkMessage.orEmpty(), info)
  }

  const val PAY_PLATFORM_LOG = "pay_platform_log"

  @JvmField
  val PAY_LIMIT_NOTICE = "pay_limit_notice"

  @JvmField
  val PAY_CHECK_BEFORE_START = "pay_check_before_start"

  @JvmField
  val PAY_SHOW_UI = "pay_show_ui"

  @JvmField
  val PAY_CREATE_ORDER = "pay_create_order"

  @JvmField
  val PAY_THIRD_ALI = "pay_third_ali"

  @JvmField
  val PAY_THIRD_WECHAT = "pay_third_wechat"

  @JvmField
  val PAY_FINAL_CALLBACK = "pay_final_callback"

  fun payModuleKibanaReport(
    eventName: String,
    eventMsg: Map<String, Any?>?,
    eventCode: Int = -1,
    isPayPlatForm: Boolean = false
  ) {

    val runtimeDirector = MDKKibanaReport.m__m
    if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
      runtimeDirector.invocationDispatch(
          0,
          this,
          eventName, eventMsg, eventCode, isPayPlatForm
      )
      return
    }
    val info = HashMap<String, Any>().apply {
      put("module", "pay")
      put("event_name", eventName)
      put("msg", JSONObject().also { jsonObject ->
        eventMsg?.forEach { (key, value) ->
          jsonObject.put(key, value.toString())
        }
      }.toString())
      // Only this event carries tk_code, so the default -1 is never sent for other events.
      if (eventName == "pay_final_callback") {
        put("tk_code", eventCode)
      }
      if (isPayPlatForm) {
        put(PAY_PLATFORM_LOG, true)
      }

      put("account_info", JSONObject().also { jsonObject ->
        jsonObject.put("account_id", MDKAccountManager.getCurrentAccount()?.uid ?: "")
        jsonObject.put("account_type", MDKAccountManager.getCurrentAccount()?.type ?: "")
        jsonObject.put("account_name", MDKAccountManager.getCurrentAccount()?.name ?: "")
        jsonObject.put("role_id", MDKConfig.getInstance().gameConfig?.roleId ?: "")
        jsonObject.put("role_server", MDKConfig.getInstance().gameConfig?.region ?: "")
      }.toString())
    }
    KibanaDataReport.getInstance().report(info)
  }

}

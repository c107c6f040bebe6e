/*
 * Keeps two caller-supplied hooks in process-wide state: an OkHttp interceptor and a callback that
 * receives report maps. kibanaRecord builds a fixed-key map tagged with module "water-mark" and
 * hands it to the callback, doing nothing if none is registered. The interceptor is read when
 * NetRequestClient first builds genMarkClient, so it has to be set before the first mark request
 * to take effect.
 */
package com.landaren.sdk.runemark.internal.kibana

import okhttp3.Interceptor

object KibanaTrack {

    private var netReportInterceptor:Interceptor? = null

    private var comboFunc: ((Map<String, Any>) -> Unit)? = null

    fun getNetReportInterceptor():Interceptor? {
        return netReportInterceptor
    }

    fun setNetInterceptor(callerNetReportInterceptor: Interceptor) {
        netReportInterceptor = callerNetReportInterceptor
    }

    fun comboKibanaRecord(callerComboToRecord: (Map<String, Any>) -> Unit) {
        comboFunc = callerComboToRecord
    }

    internal fun kibanaRecord(
        physicsWidth:Int,
        physicsHeight:Int,
        runtimeWidth:Int,
        runtimeHeight:Int,
    ) {
        // Each call builds a new map, so the callback owns the map it receives.
        comboFunc?.let { combo ->
            combo(
                mutableMapOf<String, Any>().also { report ->
                    report["module"] = "water-mark"

                    report["physics_width"] = physicsWidth
                    report["physics_height"] = physicsHeight
                    report["runtime_width"] = runtimeWidth
                    report["runtime_height"] = runtimeHeight
                }
            )
        }
    }
}

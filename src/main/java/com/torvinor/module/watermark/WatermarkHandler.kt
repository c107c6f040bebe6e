/*
 * Runs an on-screen watermark through the RuneMark library and decides when it is shown. It
 * combines an internal switch, set by onGameInit from a bundled asset config and the current
 * environment, with a caller switch set by callerSetEnable or callerSetConfig. onGameInit must run
 * first. Until it succeeds, innerWatermarkEnable stays false, so onGameEnter and
 * requestWatermarkWithSpecialRatio never ask the library for an image. Windows are added to or
 * removed from coverage separately; cloud clients use a weakly held activity set through
 * cloudGameSetActivity.
 */
package com.torvinor.module.watermark

import android.app.Activity
import android.graphics.Bitmap
import android.view.Window
import com.torvinor.framework.toIntSafely
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.data.SDKData
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.MHYCombo
import com.landaren.combo.common.ReportInterceptor
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IWaterMarkModule
import com.landaren.combo.trace.KibanaDataReport
import com.landaren.combo.utils.JSONHelper
import com.landaren.sdk.runemark.RefreshCallback
import com.landaren.sdk.runemark.RuneMark
import com.landaren.sdk.runemark.constant.RuneMarkEnv
import com.landaren.sdk.runemark.constant.RuneMarkTokenType
import com.landaren.sdk.runemark.internal.kibana.KibanaTrack
import java.io.BufferedReader
import java.io.InputStreamReader
import java.lang.ref.WeakReference
import org.json.JSONException
import org.json.JSONObject

object WatermarkHandler {
    /**
     * Set only by onGameInit. It is true only after the environment check passes, and it is put
     * back to false if any later init step throws.
     */
    private var innerWatermarkEnable: Boolean = false
    private var callerWatermarkEnable: Boolean = false
    /**
     * Width and height given to the special-ratio preload in onGameEnter. Both are reset to 0 by
     * either caller setter.
     */
    private var callerSpecialRatioWidth: Int = 0
    private var callerSpecialRatioHeight: Int = 0

    //for cloud game
    private var cloudGameActivity: WeakReference<Activity?>? = null

    //全平台默认开启
    private var enableWebAndNotice: Boolean = true

    fun onGameInit() {
        try {
            // Reset first so a repeated init that returns early or throws leaves the watermark off
            // rather than keeping an earlier state.
            innerWatermarkEnable = false
            val context = ComboApplication.getContext()
            val asset = context.assets.open("watermark_config.json")
            val jsonText = BufferedReader(InputStreamReader(asset, Charsets.UTF_8))
                .use(BufferedReader::readText)
            val json = JSONObject(jsonText)
            val appId = json.optString("app_id")
            val envStr = json.optString("enable_envs")
            val envList: MutableList<String>? =
                JSONHelper.fromJSON(envStr, ArrayList::class.java) as? MutableList<String>
            // The current env integer is compared as a string. For example, env 3 passes only if
            // "3" is in enable_envs. If the list is missing or cannot be cast, init stops quietly
            // before any performance action is started.
            if (envList == null || (ConfigCenter.currentConfig().env.toString() !in envList)) return

            ComboInternal.performanceModule()?.onActionStart(
                "WATER_MARK_INIT",
                "LOCAL"
            )

            val env = convertComboIntToWatermarkEnv(ConfigCenter.currentConfig().env)
            if (env == null) {
                ComboLog.w("error env config:${ConfigCenter.currentConfig().env}")
                return
            }
            // Set before the library is initialised, so an exception from init falls into the
            // catch block, which turns it back off.
            innerWatermarkEnable = true

            // When the key is present, only the exact text "true" enables it. "false" or "TRUE"
            // disables web and notice coverage. When the key is absent, the value is true.
            enableWebAndNotice = if (ConfigCenter.prodConfig().config.containsKey(
                    "watermark_enable_web_notice"
                )
            ) {
                (ConfigCenter.prodConfig().config["watermark_enable_web_notice"]?.toString() == "true")
            } else {
                true
            }

            RuneMark.also {
                // The report hooks are installed before init so that records produced during init
                // already go through the interceptor and reporter.
                KibanaTrack.setNetInterceptor(ReportInterceptor())
                KibanaTrack.comboKibanaRecord { map ->
                    KibanaDataReport.instance.report(map)
                }
                it.init(appId, env)

                // channel client
                if (SDKInfo.clientType == 2) {
                    it.addWindowNeedToCoverRuneMark(SDKConfig.instance.activity.window)
                }
            }
            ComboInternal.performanceModule()?.onActionEnd(
                "WATER_MARK_INIT",
                "DEFAULT"
            )
        } catch (e: Exception) {
            innerWatermarkEnable = false
            ComboInternal.performanceModule()?.onActionEnd(
                "WATER_MARK_INIT",
                "FAILURE"
            )
            ComboLog.w("onGameInitSuccess parse config exception", e)
        }
    }

    /**
     * Maps the integer environment to a library environment. For example, 2 and 11 both give
     * PROD_OS, and 0 and 9 both give PROD. Any other value gives null, which makes onGameInit log
     * a warning and stop.
     */
    private fun convertComboIntToWatermarkEnv(comboEnv: Int): RuneMarkEnv? {
        return when (comboEnv) {
            0 -> RuneMarkEnv.PROD

            //国际化环境匹配 RuneMark 海外环境
            3 -> RuneMarkEnv.SANDBOX_OS
            2 -> RuneMarkEnv.PROD_OS
            11 -> RuneMarkEnv.PROD_OS
            7 -> RuneMarkEnv.DEV_OS

            //国内环境匹配 RuneMark 国内环境
            1 -> RuneMarkEnv.SANDBOX
            6 -> RuneMarkEnv.DEV
            9 -> RuneMarkEnv.PROD
            else -> null
        }
    }

    fun callerSetEnable(enable: String?) {
        // Both ratio fields are cleared as well. Calling this after callerSetConfig drops any
        // width and height set earlier.
        callerWatermarkEnable = false
        callerSpecialRatioWidth = 0
        callerSpecialRatioHeight = 0

        if (enable.isNullOrEmpty()) return
        if ("true" == enable) {
            callerWatermarkEnable = true
        }
    }

    fun callerSetConfig(config: String?) {
        // State is cleared before parsing. Empty or malformed JSON therefore leaves the caller
        // switch off with a 0 by 0 ratio.
        callerWatermarkEnable = false
        callerSpecialRatioWidth = 0
        callerSpecialRatioHeight = 0

        if (config.isNullOrEmpty()) return
        try {
            val jsonConfig = JSONObject(config)

            val enable = jsonConfig.optString("enable")
            // Only the exact string "true" enables it. A missing key gives an empty string, which
            // disables it.
            callerWatermarkEnable = enable == "true"

            val specialRatioWidth = jsonConfig.optString("width").toIntSafely(0)
            callerSpecialRatioWidth = specialRatioWidth


            val specialRatioHeight = jsonConfig.optString("height").toIntSafely(0)
            callerSpecialRatioHeight = specialRatioHeight

        } catch (e: JSONException) {
            ComboLog.d("callerSetConfig parse param error", e)
        }
    }

    fun cloudGameSetActivity(activity: Activity) {
        // Does nothing when the internal switch is off, so no activity is stored and no window is
        // covered.
        if (innerWatermarkEnable.not()) {
            ComboLog.d("cloudGameSetActivity but watermark enable false")
            return
        }
        this.cloudGameActivity = WeakReference(activity)
        RuneMark.addWindowNeedToCoverRuneMark(activity.window)
    }

    /**
     * This method does not check either enable flag. It always tells the library the window is
     * gone.
     */
    fun gameActivityDestroy() {
        // cloud client
        if (SDKInfo.clientType == 8) {
            val window = cloudGameActivity?.get()?.window
            // If the weakly held activity was already collected, the reference is kept as it is
            // and nothing is sent.
            if (window != null) {
                RuneMark.notifyWindowDestroy(window)
                cloudGameActivity = null
            }
        } else {
            RuneMark.notifyWindowDestroy(SDKConfig.instance.activity.window)
        }
    }

    fun onGameEnter(userId: String, region: String) {
        // Both the internal and the caller switch must be on.
        if (innerWatermarkEnable && callerWatermarkEnable) {
            //user_id:12345,server_id:abcde
            val userInfo = "u:$userId,r:$region"
            val token = JSONObject().apply {
                val loginData = MHYCombo.accountModule()?.loginData
                // Missing login data gives empty strings here rather than leaving the keys out.
                put("game_token", loginData?.channelToken ?: "")
                put("account_id", loginData?.openId ?: "")
            }.toString()

            var activity = SDKConfig.instance.activity
            // cloud client
            if (SDKInfo.clientType == 8) {
                // Falls back to the main SDK activity if no cloud activity was set or it has been
                // collected.
                activity = cloudGameActivity?.get() ?: SDKConfig.instance.activity
            }
            RuneMark.refreshRuneMark(
                activity,
                userInfo,
                token,
                RuneMarkTokenType.GAME_TOKEN,
                refreshCallback = object : RefreshCallback {
                    override fun refreshFailed(message: String, code: Int) {
                        ComboLog.d("refreshFailed $message | $code")
                    }

                    override fun refreshSuccess(bitmap: Bitmap) {
                        ComboLog.d("refreshSuccess")
                    }
                }
            )

            // Preloads a second image using the ratio stored by callerSetConfig, which is 0 by 0
            // unless a config set it.
            RuneMark.requestWatermarkWithSpecialRatio(
                callerSpecialRatioWidth,
                callerSpecialRatioHeight,
                userInfo,
                token,
                RuneMarkTokenType.GAME_TOKEN,
                preload = true,
                refreshCallback = object : RefreshCallback {
                    override fun refreshFailed(message: String, code: Int) {
                        ComboLog.d("enter game refresh SpecialRatio Failed $message | $code")
                    }

                    override fun refreshSuccess(bitmap: Bitmap) {
                        ComboLog.d("enter game refresh SpecialRatio Success")
                    }
                }
            )
        } else {
            ComboLog.d("onGameEnter but watermark innerWatermarkEnable $innerWatermarkEnable or callerWatermarkEnable $callerWatermarkEnable")
            // The cached image is cleared only when the caller switch is off. If only the internal
            // switch is off, the cache is kept.
            if (callerWatermarkEnable.not()) {
                RuneMark.clearCacheImage()
            }
        }
    }

    fun coverWaterMark(window: Window) {
        //webview、通知逻辑 水印不做 enable 拦截
        if (enableWebAndNotice) {
            RuneMark.addWindowNeedToCoverRuneMark(window)
        }
    }

    fun removeWaterMark(window: Window) {
        RuneMark.notifyWindowDestroy(window)
    }

    /**
     * Unlike onGameEnter, this builds the user info from the stored role and server IDs in
     * SDKData. The callback receives the result through the library's callback.
     */
    fun requestWatermarkWithSpecialRatio(
        width: Int,
        height: Int,
        timeout: Int,
        callback: IWaterMarkModule.WatermarkBitmapCallBack
    ) {
        if (innerWatermarkEnable && callerWatermarkEnable) {
            //user_id:12345,server_id:abcde
            val userInfo =
                "u:${SDKData.instance.gameData.roleId},r:${SDKData.instance.gameData.serverId}"
            val token = JSONObject().apply {
                val loginData = MHYCombo.accountModule()?.loginData
                put("game_token", loginData?.channelToken ?: "")
                put("account_id", loginData?.openId ?: "")
            }.toString()

            RuneMark.requestWatermarkWithSpecialRatio(
                width,
                height,
                userInfo,
                token,
                RuneMarkTokenType.GAME_TOKEN,
                timeout,
                refreshCallback = object : RefreshCallback {
                    override fun refreshFailed(message: String, code: Int) {
                        ComboLog.d("requestWatermarkWithSpecialRatio  Failed $message | $code")
                        callback.onFailed(code, message)
                    }

                    override fun refreshSuccess(bitmap: Bitmap) {
                        ComboLog.d("requestWatermarkWithSpecialRatio SpecialRatio Success")
                        callback.onSuccess(bitmap)
                    }
                }
            )
        } else {
            ComboLog.d("requestWatermarkWithSpecialRatio but watermark innerWatermarkEnable $innerWatermarkEnable or callerWatermarkEnable $callerWatermarkEnable")
            if (callerWatermarkEnable.not()) {
                RuneMark.clearCacheImage()
            }
            // In the disabled branch the callback is called directly with code -2 and both flag
            // values, so callers always get an answer.
            callback.onFailed(
                -2,
                "innerWatermarkEnable $innerWatermarkEnable , callerWatermarkEnable $callerWatermarkEnable"
            )
        }
    }
}

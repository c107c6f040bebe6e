/*
 * Exposes the watermark feature through the combo module interface, passing most calls to
 * WatermarkHandler and leaving the rest as empty no-ops. Loading the object registers the activity
 * observer, so destroy events reach the handler without any explicit call. The nested Dispatcher
 * routes calls by name. Only set_enable and set_config are handled, and each receives the raw
 * params text. Any other name reports a -10 error, either through a callback when an index is
 * given or as a JSON string from invokeReturn.
 */
package com.torvinor.module.watermark

import android.app.Activity
import android.app.Application
import android.view.Window
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.framework.LifecycleManager
import com.landaren.combo.interf.IWaterMarkModule
import com.landaren.combo.interf.IWaterMarkModuleInternal
import org.json.JSONObject

object WatermarkModule : IWaterMarkModuleInternal {

    /**
     * Runs on first access to the object, so the observer is registered once per class load rather
     * than once per init call.
     */
    init {
        LifecycleManager.registerActivityObserver(WatermarkActivityObserver)
    }

    override fun init(context: Application) {
    }

    override fun requestWatermarkWithSpecialRation(
        width: Int,
        height: Int,
        timeout: Int,
        callback: IWaterMarkModule.WatermarkBitmapCallBack
    ) {
        WatermarkHandler.requestWatermarkWithSpecialRatio(width, height, timeout, callback)
    }

    override fun coverWaterMark(window: Window) {
        WatermarkHandler.coverWaterMark(window)
    }

    override fun removeWaterMark(window: Window) {
        WatermarkHandler.removeWaterMark(window)
    }

    override fun callerSetEnable(enable: String?) {
        WatermarkHandler.callerSetEnable(enable)
    }

    override fun callerSetConfig(config: String?) {
        WatermarkHandler.callerSetConfig(config)
    }

    override fun onGameInitStart() {
    }

    override fun onGameInitSuccess() {
        WatermarkHandler.onGameInit()
    }

    override fun onGameEnter(userId: String, region: String) {
        WatermarkHandler.onGameEnter(userId, region)
    }

    override fun onGameExit() {
    }

    override fun setLanguage(lang: String) {
    }

    override fun setEnvironment(env: Int) {
    }

    override fun setGameActivity(activity: Activity) {
        WatermarkHandler.cloudGameSetActivity(activity)
    }

    object Dispatcher : IComboDispatcher {
        override fun invoke(functionName: String, params: String?, index: Int) {
            // Null params become an empty string, and parsing failures fall back to an empty
            // object instead of throwing.
            val paramsJson = params ?: ""
            val paramsObj = try {
                JSONObject(paramsJson)
            } catch (e: Exception) {
                JSONObject()
            }
            when (functionName) {
                "set_enable" -> {
                    // The unparsed params string is passed, so the handler does its own parsing.
                    callerSetEnable(paramsJson)
                    return
                }
                "set_config" -> {
                    callerSetConfig(paramsJson)
                    return
                }
            }

            // With a negative index no callback is built, so unknown names are dropped silently.
            if (index >= 0) {
                DefaultInvokeCallback(index, "").callback(-10, "no such method: $functionName found in combo.")
            }
        }

        override fun invokeReturn(functionName: String, params: String?): String {
            val paramsJson = params ?: ""
            val paramsObj = try {
                JSONObject(paramsJson)
            } catch (e: Exception) {
                JSONObject()
            }
            // No name is matched here, so this synchronous path returns the -10 error payload for
            // every call, naming the dispatcher class.
            return "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${Dispatcher.javaClass.name}\"}"
        }
    }
}

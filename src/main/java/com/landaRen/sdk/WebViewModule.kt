/*
 * Passes the game's webview requests to a webview wrapper keyed by a name string, and forwards
 * volume changes to a shared volume helper. It also reads one joypad flag from the config centre
 * on first use and tells the preload manager when the player enters the game. Most lifecycle and
 * joypad setters have empty bodies.
 */
package com.landaRen.sdk

import android.app.Activity
import android.app.Application
import com.torvinor.support.basewebview.WebViewVolume
import com.landaRen.sdk.webview.MiHoYoWebview
import com.landaRen.sdk.webview.bean.GlobalConfig
import com.landaRen.sdk.webview.module.preload.PreloadManager
import com.landaren.combo.config.ComboProdConfig
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.LifecycleManager
import com.landaren.combo.interf.IGameLifecycle
import com.landaren.combo.interf.IWebViewModuleInternal
import java.util.Observer

object WebViewModule : IGameLifecycle, IWebViewModuleInternal {

    init {
        LifecycleManager.registerActivityObserver(Observer { _, _ -> })
    }

    /**
     * Computed on first read and then cached. It is true only if the "GlobalModule" config is a
     * GlobalConfig whose allOpen entry for that key has a joyPadComboEnable value containing
     * "JoyPadComboEnable". Any null along that chain, or another config type, gives false.
     */
    val joyPadComboEnable: Boolean by lazy {
        val joyPadEnableKey = "GlobalModule"
        ConfigCenter.getConfig(joyPadEnableKey) {
            (it as? GlobalConfig)?.let { globalConfig ->
                globalConfig.allOpen[joyPadEnableKey]?.joyPadComboEnable?.contains("JoyPadComboEnable")
            } ?: false
        } ?: false
    }

    override fun setWebViewVolume(volume: Int) {
        WebViewVolume.setWebViewVolume(volume)
    }


    /**
     * The named instance is set up and given its listener before the URL is loaded. An empty
     * userAgent skips the override.
     */
    override fun load(
        activity: Activity, url: String, name: String, userAgent: String,
        uniWebViewListener: ((String) -> Unit)?,
    ) {
        MiHoYoWebview.init(activity, name)
        MiHoYoWebview.setUniWebViewListener(name, uniWebViewListener)
        if (userAgent.isNotEmpty()) {
            MiHoYoWebview.setUserAgentCloud(name, userAgent)
        }
        MiHoYoWebview.load(name, url)
    }

    override fun show(name: String) {
        MiHoYoWebview.show(name)
    }

    override fun close(name: String) {
        MiHoYoWebview.close(name)
    }

    override fun init(context: Application) {
        ConfigCenter.prodConfig().registerConfigReadyCallback(object : ComboProdConfig.IConfigReadyCallback {
            override fun onConfigReady(key: String) {
            }
        })
    }

    override fun setEnvironment(env: Int) {
    }

    override fun setLanguage(lang: String) {
    }
    override fun onGameEnter(userId: String, region: String) {
        PreloadManager.notifyEnterGame()

    }
    override fun onGameExit() {
    }
    override fun onGameInitStart() {
    }
    override fun onGameInitSuccess() {
    }

    /**
     * implement IWebViewModuleInternal
     */
    override fun setJoYPadEnable(joyPadEnable: String) {
    }

    override fun setJoYPadType(joyPadType: String) {
    }

    override fun setJoYPadExchange(joyPadExchange: String) {
    }

}

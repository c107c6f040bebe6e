/*
 * Runs the local HTTP server behind the font service and ties it to the game and app lifecycle.
 * The server starts once game init succeeds and stops on game exit. After that it stops whenever
 * the app goes to the background and restarts on return to the foreground, but only while the game
 * is initialised.
 */
package com.torvinor.support.localhttp

import android.app.Application
import com.landaren.combo.framework.LifecycleObservable
import com.landaren.combo.interf.IFontServerModule
import com.landaren.combo.interf.IGameLifecycle

object FontServerModule : IFontServerModule, IGameLifecycle {
    init {
        LifecycleObservable.registerApplicationObserver(object :
            LifecycleObservable.ApplicationLifecycleCallback {
            override fun onForeground() {
                // For example, if the app goes to the background and returns before
                // onGameInitSuccess, or after onGameExit, the flag is false and the server is not
                // started.
                if (!hasGameInit) {
                    return
                }
                LocalHttpManager.getInstance().start()
            }

            override fun onBackground() {
                LocalHttpManager.getInstance().stop()
            }
        })
    }

    private var hasGameInit: Boolean = false

    //region 实现 IFontServerModule 接口
    override fun onGameInitSuccess() {
        hasGameInit = true
        LocalHttpManager.getInstance().start()
    }

    override fun setLanguage(lang: String) {
    }

    override fun onGameEnter(userId: String, region: String) {
    }

    override fun init(context: Application) {
        LocalHttpManager.getInstance().init(context)
    }

    override fun onGameInitStart() {
    }

    /**
     * Clearing the flag also stops later foreground events from restarting the server.
     */
    override fun onGameExit() {
        hasGameInit = false
        LocalHttpManager.getInstance().stop()
    }

    override fun setEnvironment(env: Int) {
    }
    //endregion
}

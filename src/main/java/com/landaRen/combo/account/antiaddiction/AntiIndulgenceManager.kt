package com.landaren.combo.account.antiaddiction

import android.os.Handler
import android.os.Looper
import com.landaren.combo.account.ICNChannelModule
import com.landaren.combo.account.ComboLoginManager
import com.torvinor.module.platform.CommonUIManager
import com.torvinor.module.platform.utils.PlatformTools

/**
 * Anti-addiction: once the role entered the game, the channel asks the framework server at its
 * interval whether the player must stop; when so, the server's message shows and the checks end.
 * Stopped while the app is in the background, restarted when it returns.
 */
class AntiIndulgenceManager private constructor() {

    private val handler = Handler(Looper.getMainLooper())
    private val check = Runnable { runCheck() }

    /** True from start() until stop(): restart() resumes the checks only then. */
    var started = false
        private set

    private var generation = 0

    fun init() {
        stop()
        started = false
    }

    fun start() {
        started = true
        generation++
        handler.removeCallbacks(check)
        handler.post(check)
    }

    fun stop() {
        generation++
        handler.removeCallbacks(check)
    }

    fun restart() {
        if (started) start()
    }

    private fun runCheck() {
        val channel = ComboLoginManager.accountModuleImpl ?: return
        val gen = generation
        channel.checkAntiAddiction(object : ICNChannelModule.IAntiAddictionCallback {
            override fun onResult(stop: Boolean, message: String, intervalMs: Long) {
                if (stop) {
                    started = false
                    CommonUIManager.showDefaultNativeAlert(message, PlatformTools.getString("combo_platform_ensure"))
                } else if (started && gen == generation) {
                    handler.postDelayed(check, intervalMs)
                }
            }

            override fun onFailed(code: Int, message: String) {
                if (started && gen == generation) handler.postDelayed(check, channel.antiAddictionIntervalTime())
            }
        })
    }

    companion object {
        val instance by lazy { AntiIndulgenceManager() }
    }
}

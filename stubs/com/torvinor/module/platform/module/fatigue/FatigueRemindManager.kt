/*
 * Stand-in for the game-side framework's fatigue reminder: once started, it counts the time the
 * game is in the foreground and logs a reminder each full hour of play; pause and resume stop and
 * continue the count.
 */
package com.torvinor.module.platform.module.fatigue

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.torvinor.framework.utils.ComboLog

object FatigueRemindManager {

    const val REMIND_INTERVAL_MS = 60 * 60 * 1000L

    private val handler = Handler(Looper.getMainLooper())
    private val remind = Runnable { onRemind() }

    var started = false
        private set
    var running = false
        private set
    private var playedMs = 0L
    private var resumedAt = 0L

    fun start(context: Context?) {
        started = true
        playedMs = 0L
        resume(context)
    }

    fun resume(context: Context?) {
        if (!started) return
        handler.removeCallbacks(remind)
        running = true
        resumedAt = SystemClock.elapsedRealtime()
        handler.postDelayed(remind, REMIND_INTERVAL_MS - playedMs % REMIND_INTERVAL_MS)
    }

    fun pause() {
        if (!running) return
        playedMs += SystemClock.elapsedRealtime() - resumedAt
        running = false
        handler.removeCallbacks(remind)
    }

    private fun onRemind() {
        ComboLog.d("fatigue remind: played ${(playedMs + SystemClock.elapsedRealtime() - resumedAt) / 60000} minutes")
        resume(null)
    }
}

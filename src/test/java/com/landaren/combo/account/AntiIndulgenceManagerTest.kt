/*
 * Checks AntiIndulgenceManager's timing with a channel that counts checks and always lets the
 * player go on, using a 60-second interval. There is no check after init and restart until start,
 * then one at start and another a minute later. No check runs after stop, and one runs again on
 * restart.
 */
package com.landaren.combo.account

import android.os.Looper
import com.landaren.combo.account.antiaddiction.AntiIndulgenceManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AntiIndulgenceManagerTest {

    /** A channel whose server lets the player go on, asking again after a minute. */
    private class Channel : ICNChannelModule {
        var checks = 0
        override fun checkAntiAddiction(callback: ICNChannelModule.IAntiAddictionCallback) {
            checks++
            callback.onResult(false, "", 60_000)
        }
        /**
         * Matches the 60 000 ms passed to onResult, so either source gives one minute between
         * checks.
         */
        override fun antiAddictionIntervalTime() = 60_000L
        override fun extensionCreateOrderParams(): Map<String, Any>? = null
    }

    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun checksRepeatWhileStartedAndPauseInTheBackground() {
        val channel = Channel()
        ComboLoginManager.setAccountModuleImpl(channel)
        val manager = AntiIndulgenceManager.instance
        manager.init()
        manager.restart()
        idleFor(120_000)
        assertEquals("no checks before the role enters the game", 0, channel.checks)
        manager.start()
        // One millisecond lets the check at start run, and the next minute brings the second one,
        // giving 2.
        idleFor(1)
        idleFor(60_000)
        assertEquals(2, channel.checks)
        manager.stop()
        idleFor(120_000)
        assertEquals(2, channel.checks)
        // restart runs a check within one millisecond, bringing the count to 3.
        manager.restart()
        idleFor(1)
        assertEquals(3, channel.checks)
        manager.init()
    }
}

package com.landaRen.sdk.platform.module.register

import android.app.Activity
import android.os.Looper
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.config.GameConfig
import com.landaRen.sdk.platform.config.MDKConfig
import com.torvinor.openapi.ComboApplication
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** The game as the register and bind tests drive it: the SDK set up on its Activity, the pages it starts, the stand-in server's answers. */
class GameScreens {

    val activity: Activity

    init {
        StandInServer.start()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ComboApplication.init(activity)
        MDKConfig.getInstance().apply {
            setActivity(this@GameScreens.activity)
            setGameConfig(GameConfig().apply { gameKey = "game"; appKey = "app-key"; deviceId = "device" })
            parseGameRes()
            setEnv()
        }
    }

    /** The page of the activity that the SDK started last. */
    inline fun <reified P> open(): P {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        return Robolectric.buildActivity(SdkActivity::class.java, intent).setup().get().baseModel as P
    }

    /** Runs the main looper until the stand-in server's answer has given a value. */
    fun <T> await(value: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no answer")
    }
}

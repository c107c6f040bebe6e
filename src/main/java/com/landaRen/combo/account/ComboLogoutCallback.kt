package com.landaren.combo.account

import com.landaren.combo.account.antiaddiction.AntiIndulgenceManager
import com.torvinor.module.platform.module.fatigue.FatigueRemindManager

/** A logout the SDK carried out: the module's timers stop and the game's login must reach the channel again. */
class ComboLogoutCallback {
    fun onSuccess() {
        ComboLoginManager.loginCalled = false
        AntiIndulgenceManager.instance.stop()
        FatigueRemindManager.pause()
    }
}

/*
 * Receives the auth-result broadcast that AuthLoginManager registers, waits 200 ms on the main
 * looper, then passes the intent to the passport or MDK result handler of AuthLoginManager.
 */
package com.landaRen.sdk.platform.module.login.auth

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.landaRen.sdk.platform.MDKInternal

internal class MYSAuthReceiver(
    private val sourceViewID: String,
    private val sourceType: String,
    private val authInvoke: (ticket: String?, nickName: String?) -> Unit
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent) {
        // 收到后先等待 200ms 再开始判断返回结果
        Handler(Looper.getMainLooper()).postDelayed({
            // isOpenPassport() is read when the delayed task runs, not when the broadcast arrives.
            if (MDKInternal.isOpenPassport()) {
                AuthLoginManager.passportReceiveAuthResult(intent, sourceViewID, sourceType)
            } else {
                AuthLoginManager.mdkReceiveAuthResult(intent, sourceType, authInvoke)
            }
        }, 200)
    }
}

/*
 * Stand-in for the game-side framework's answer to a login that is no longer valid: it tells the
 * player why, then runs what the caller does next.
 */
package com.torvinor.module.platform

import android.app.Activity
import com.landaren.combo.support.ToastUtils

object TokenInvalidAction {

    operator fun invoke(activity: Activity?, msg: String?, next: (() -> Unit)?) {
        ToastUtils.show(msg)
        next?.invoke()
    }
}

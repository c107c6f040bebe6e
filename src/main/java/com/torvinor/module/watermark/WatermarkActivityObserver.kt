/*
 * Forwards activity lifecycle notifications to the watermark handler, reacting only to the destroy
 * status, matched by identity.
 */
package com.torvinor.module.watermark

import com.landaren.combo.framework.ActivityStatus
import java.util.Observable
import java.util.Observer

object WatermarkActivityObserver : Observer {
    override fun update(observable: Observable?, status: Any?) {
        if (status === ActivityStatus.ON_DESTROY) {
            WatermarkHandler.gameActivityDestroy()
        }
    }
}

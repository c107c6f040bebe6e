/*
 * Stand-in for Alibaba's real-person SDK (com.alibaba.security.realidentity): the face scan's
 * settings, kept as given; the stand-in scan has no sound or exit alert to apply them to.
 */
package com.alibaba.security.realidentity

class RPConfig private constructor(val needSound: Boolean, val shouldAlertOnExit: Boolean) {

    class Builder {
        private var needSound = true
        private var shouldAlertOnExit = false

        fun setNeedSound(needSound: Boolean) = apply { this.needSound = needSound }

        fun setShouldAlertOnExit(shouldAlertOnExit: Boolean) = apply { this.shouldAlertOnExit = shouldAlertOnExit }

        fun build() = RPConfig(needSound, shouldAlertOnExit)
    }
}

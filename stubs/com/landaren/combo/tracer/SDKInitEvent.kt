/* Stand-in for the game-side framework's init tracking event: its stage. */
package com.landaren.combo.tracer

class SDKInitEvent(val stage: Int) {
    override fun toString() = "sdk_init $stage"
}

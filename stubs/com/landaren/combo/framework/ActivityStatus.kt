/* Stand-in for the game-side framework's activity states, as its lifecycle observers get them. */
package com.landaren.combo.framework

enum class ActivityStatus {
    ON_DESTROY
}

/* Stand-in for the game-side framework's string helpers. */
package com.torvinor.framework

/** The text as an Int, or the default when it is null or no number. */
fun String?.toIntSafely(default: Int): Int = this?.trim()?.toIntOrNull() ?: default

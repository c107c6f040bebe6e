/*
 * Stand-in for the game-side framework's check that the SDK's account is the one the game logged
 * in with. The framework stand-in keeps no account of its own apart from the SDK's, so the two
 * never differ here.
 */
package com.torvinor.module.platform

import android.app.Activity

object AccountMismatchChecker {

    fun isMismatch(activity: Activity?): Boolean = false
}

/*
 * Stand-in for the maker's hot-fix runtime helper: the empty argument list that the SDK's methods
 * hand to RuntimeDirector.invocationDispatch.
 */
package com.landaren.hotfix.runtime.helper

object ArrayHelper {
    @JvmField
    val EMPTY: Array<Any?> = arrayOfNulls(0)
}

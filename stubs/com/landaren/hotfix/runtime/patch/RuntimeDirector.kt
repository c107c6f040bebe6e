/*
 * Stand-in for the maker's hot-fix runtime. Each class of the SDK keeps a static `m__m` of this
 * type and asks it first; no patch is ever installed here, so every `m__m` stays null and each
 * method runs its own body.
 */
package com.landaren.hotfix.runtime.patch

interface RuntimeDirector {
    fun isRedirect(index: Int): Boolean

    fun invocationDispatch(index: Int, receiver: Any?, vararg args: Any?): Any?
}

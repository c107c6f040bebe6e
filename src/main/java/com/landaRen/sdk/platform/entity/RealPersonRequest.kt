/*
 * Holds a nullable ticket and compares, hashes and prints instances by that ticket alone. Each
 * override first returns invocationDispatch's result for its index when m__m is set and isRedirect
 * is true.
 */
package com.landaRen.sdk.platform.entity

import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

data class RealPersonRequest(val ticket:String?) {
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun equals(other: Any?): Boolean {
        // The cast requires invocationDispatch to return a non-null Boolean here, otherwise a cast
        // exception is thrown.
        if ( null != m__m && m__m?.isRedirect(5) == true ) return m__m?.invocationDispatch(5, this, other) as Boolean
        if (this === other) return true

        if (other !is RealPersonRequest) return false

        if (ticket != other.ticket) return false

        return true
    }

    override fun hashCode(): Int {
        if ( null != m__m && m__m?.isRedirect(4) == true ) return m__m?.invocationDispatch(4, this, *ArrayHelper.EMPTY) as Int
        // A null ticket hashes to 0, matching equals, where two null tickets compare equal.
        return ticket?.hashCode() ?: 0
    }

    override fun toString(): String {
        if ( null != m__m && m__m?.isRedirect(3) == true ) return m__m?.invocationDispatch(3, this, *ArrayHelper.EMPTY) as String
        return "RealPersonRequest(ticket=$ticket)"
    }
}

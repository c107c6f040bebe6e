/*
 * Holds the uid and cookie token that Gson fills from the JSON keys uid and cookie_token, with
 * equality, hashing and text form over both fields.
 */
package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.SerializedName

/**
 * getCookieToken接口返回时的数据
 */

data class GetCookieTokenEntity(

        @SerializedName("uid")
        val uid: String?,
        @SerializedName("cookie_token")
        val cookieToken: String?
) {

    override fun equals(other: Any?): Boolean = (
        this === other ||
            (other is GetCookieTokenEntity &&
            uid == other.uid &&
            cookieToken == other.cookieToken)
        )

    override fun hashCode(): Int {
        // Kotlin's hashCode on a nullable value gives 0 for null, so a missing uid or token does
        // not throw.
        return (31 * run {
            uid.hashCode()
        }) + cookieToken.hashCode()
    }

    override fun toString(): String {
        return "GetCookieTokenEntity(uid=$uid, cookieToken=$cookieToken)"
    }

}

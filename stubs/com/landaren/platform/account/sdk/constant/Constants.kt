/*
 * Stand-in for the passport sign-in SDK's constants: its error codes, login types and token types.
 */
package com.landaren.platform.account.sdk.constant

object ErrorCode {
    /** The stand-in server's answer to a token it does not know (revoked, or never issued). */
    const val TOKEN_INVALID = -100
    const val NETWORK_UNKNOWN_HOST = -20010
    const val NETWORK_TIMEOUT = -20016
    const val NOT_LOGGED_IN = -20030
    const val REAL_NAME_REQUIRED = -20040
    const val REAL_PERSON_UNAVAILABLE = -20041
    const val ONE_KEY_LOGIN_UNAVAILABLE = -20064
    const val MYS_NOT_INSTALLED = -20071
    const val MYS_OPEN_FAILED = -20072
    const val TAPTAP_UNAVAILABLE = -20080

    @JvmStatic
    fun isTokenInvalid(code: Int): Boolean = code == TOKEN_INVALID

    @JvmStatic
    fun isNetWorkError(code: Int): Boolean = code in setOf(-20010, -20015, -20016, -20017, -20018)
}

/** The ways a passport account can log in. */
enum class LoginType

enum class TokenType(val type: Int) {
    TOKEN_TYPE_STOKEN(1),
    TOKEN_TYPE_COOKIE_TOKEN(2),
    TOKEN_TYPE_LTOKEN(3)
}

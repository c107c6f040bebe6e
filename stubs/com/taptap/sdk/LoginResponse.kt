/*
 * Stand-in for the TapTap SDK's sign-in (com.taptap.sdk): the answer of a sign-in, with its token.
 */
package com.taptap.sdk

class LoginResponse(@JvmField val token: AccessToken)

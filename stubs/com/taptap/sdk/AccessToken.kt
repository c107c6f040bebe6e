/*
 * Stand-in for the TapTap SDK's sign-in (com.taptap.sdk): the access token of the TapTap player
 * signed in on this device, in memory. signIn gives the current token, or signs a new player in
 * with a fresh kid and mac_key; signOut forgets it.
 */
package com.taptap.sdk

import java.util.UUID

class AccessToken(@JvmField val kid: String, @JvmField val mac_key: String) {

    companion object {
        @Volatile
        private var current: AccessToken? = null

        @JvmStatic
        fun getCurrentAccessToken(): AccessToken? = current

        /** Signs this device's TapTap player in, as a sign-in screen that the player accepted. */
        @JvmStatic
        @Synchronized
        fun signIn(): LoginResponse =
            LoginResponse(current ?: AccessToken(UUID.randomUUID().toString(), UUID.randomUUID().toString()).also { current = it })

        @JvmStatic
        fun signOut() {
            current = null
        }
    }
}

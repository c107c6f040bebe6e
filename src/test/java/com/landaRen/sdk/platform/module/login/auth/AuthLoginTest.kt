/*
 * Tests the forum app-auth and TapTap login paths against the accounts that StandInServer keeps.
 * Each test checks what the game's callback heard and the type recorded on MDKConfig's current
 * account.
 */
package com.landaRen.sdk.platform.module.login.auth

import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.module.login.LoginManager
import com.taptap.sdk.AccessToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import standin.Accounts
import standin.LoginRoutes
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class AuthLoginTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own LoginFlow and a logins
     * list that starts empty.
     */
    private val flow = LoginFlow()

    @Test
    fun theForumsAnswerLogsThePlayerIn() {
        // The UUID suffix keeps names distinct among all tests that share Accounts.
        val player = Accounts.register(name = "forum_" + UUID.randomUUID())
        flow.authorize("result_code=0&ticket=${Accounts.issueTicket(player)}&nick_name=Forum")
        // The login finishes after the scheme is handled, so the main looper is run until the
        // callback fires or 10 s pass.
        flow.await { flow.logins.isNotEmpty() }
        assertEquals(player.uid.toString(), flow.logins.single().first)
        assertEquals(player, Accounts.byToken(flow.logins.single().second))
        // This path records type 5; the TapTap test below expects 4.
        assertEquals(5, MDKConfig.getInstance().currentAccount.type)
    }

    @Test
    fun aCancelledAuthShowsItsToastAndLogsNobodyIn() {
        flow.authorize("result_code=-1")
        // The toast is read right after authorize's 200 ms of idling, with no await.
        assertEquals(MDKTools.getString("login_cancel"), ShadowToast.getTextOfLatestToast())
        assertTrue(flow.logins.isEmpty())
    }

    @Test
    fun aBoundTapTapPlayerLogsIn() {
        val player = Accounts.register(name = "tap_" + UUID.randomUUID())
        // The signed-in token's kid is mapped to this player's uid, so the server treats the
        // TapTap user as already bound.
        LoginRoutes.taptapAccounts[AccessToken.signIn().token.kid] = player.uid
        LoginManager.getInstance().phoneLogin(null)
        flow.invoke("Login.PhoneLogin.TapTapButton")
        flow.await { flow.logins.isNotEmpty() }
        assertEquals(player.uid.toString(), flow.logins.single().first)
        assertEquals(4, MDKConfig.getInstance().currentAccount.type)
    }
}

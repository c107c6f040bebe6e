/*
 * Checks that a forum-auth login of an account flagged REACTIVATE_REQUIRED stops at the
 * Login.Reactivation UI and tells the game nothing. Confirming there then completes the login and
 * clears the flag.
 */
package com.landaRen.sdk.platform.module.login.reactive

import com.landaRen.sdk.platform.module.login.auth.LoginFlow
import com.landaren.combo.plugin.ui.UIStack
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.Accounts
import standin.AuthRoutes
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class ReactivateTest {

    @Test
    fun aDeactivatedAccountIsOfferedReactivationAndLoggedInAfterIt() {
        val flow = LoginFlow()
        val player = Accounts.register(name = "asleep_" + UUID.randomUUID())
        // The flag sits in the server's record of the account; the auth route reads it.
        player.extra[AuthRoutes.REACTIVATE_REQUIRED] = "true"
        flow.authorize("result_code=0&ticket=${Accounts.issueTicket(player)}&nick_name=Asleep")
        flow.await { UIStack.contains("Login.Reactivation") }
        assertTrue(UIStack.contains("Login.Reactivation"))
        // While reactivation is open, no login has reached the callback.
        assertTrue(flow.logins.isEmpty())

        flow.invoke("Login.Reactivation.ConfirmButton")
        flow.await { flow.logins.isNotEmpty() }
        assertEquals(player.uid.toString(), flow.logins.single().first)
        // The confirm request removed the flag on the server side.
        assertNull(player.extra[AuthRoutes.REACTIVATE_REQUIRED])
    }
}

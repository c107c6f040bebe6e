/*
 * Sends AccountService.createTicket to the HTTP server that StandInServer starts and checks both
 * kinds of answer. A valid game token gives a successful TicketEntity whose ticket
 * Accounts.useTicket resolves to the same account. A bad token gives an APIException with code
 * -210, whose describe text is shown as a toast. setUp must run first, and ticketFor subscribes as
 * the SDK's pages do, turning the asynchronous answer into a return value.
 */
package com.landaRen.sdk.platform.common.http

import android.app.Activity
import android.os.Looper
import com.landaRen.sdk.platform.config.GameConfig
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.support.http.APIException
import com.torvinor.module.platform.http.ProgressSubscriber
import com.torvinor.openapi.ComboApplication
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.Accounts
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class AccountServiceTest {

    @Before
    fun setUp() {
        StandInServer.start()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ComboApplication.init(activity)
        // parseGameRes runs before setEnv, because setEnv picks the API hosts from the parsed game
        // resources.
        MDKConfig.getInstance().apply {
            setActivity(activity)
            setGameConfig(GameConfig().apply { gameKey = "game" })
            parseGameRes()
            setEnv()
        }
    }

    /** Subscribes as the SDK's pages do and runs the main looper until the answer is in. */
    private fun ticketFor(uid: String, token: String): Any? {
        // Holds the TicketEntity on success or the Throwable on error; null means there is no
        // answer yet.
        var result: Any? = null
        val body = """{"account_id":"$uid","game_token":"$token","action_type":"bind_realname"}"""
        AccountService.createTicket(body.toRequestBody("application/json".toMediaType()))
            .subscribe(object : ProgressSubscriber<TicketEntity>() {
                override fun call(t: TicketEntity?) {
                    result = t
                }

                override fun onError(e: Throwable) {
                    // The subscriber's own error handling runs first, and the test later finds the
                    // error's describe text as the latest toast.
                    super.onError(e)
                    result = e
                }
            })
        // Polls for up to ten seconds, idling the main looper every 20 ms so that work posted to
        // it, such as the subscriber's callbacks, gets to run. On timeout it returns null, and the
        // casts below then fail.
        val end = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return result
    }

    @Test
    fun aCallReachesTheStandInServerAndAnErrorAnswerIsShownAsAToast() {
        val account = Accounts.register(name = "ticket-user", password = "secret")
        val token = Accounts.issueToken(account)

        val ticket = ticketFor(account.uid.toString(), token) as TicketEntity
        assertTrue(ticket.isSuccess)
        assertEquals(account.uid, Accounts.useTicket(ticket.ticket)?.uid)

        val error = ticketFor(account.uid.toString(), "not-a-token") as APIException
        assertEquals(-210, error.code)
        // Idles once more so that a toast posted while the error was handled is shown before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(error.describe, ShadowToast.getTextOfLatestToast())
    }
}

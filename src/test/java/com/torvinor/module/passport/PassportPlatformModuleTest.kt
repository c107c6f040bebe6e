/*
 * Runs the passport platform module, fetched through MDKInternal after MHYCombo init and gameInit,
 * against the local server: password, phone-captcha and account-id login, logout, the saved
 * account list, token exchange and refresh, QR login, real-name binding, the user centre, and the
 * enabled switch. Every asynchronous call goes through await, which hands a CompletableFuture to
 * the call and idles the main looper until a callback completes it. The login, exchange, scan and
 * checkRealName helpers complete the future with the success value or the Int failure code, so
 * tests compare either by type. The module keeps the current account and the saved accounts
 * between calls within a test, and later steps of each test depend on that.
 */
package com.torvinor.module.passport

import android.app.Activity
import android.os.Looper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.landaRen.sdk.platform.MDKInternal
import com.landaren.combo.MHYCombo
import com.landaren.combo.config.ConfigCenter
import com.landaren.platform.account.sdk.bean.Account
import com.landaren.platform.account.sdk.callback.ICheckRealNameCallback
import com.landaren.platform.account.sdk.callback.ICommonCallback
import com.landaren.platform.account.sdk.callback.IExchangeTokenCallback
import com.landaren.platform.account.sdk.callback.IFetchQRStatusCallback
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.callback.ILogoutCallback
import com.landaren.platform.account.sdk.callback.IQRLoginCallback
import com.landaren.platform.account.sdk.callback.IRefreshTokenCallback
import com.landaren.platform.account.sdk.callback.ISendCaptchaCallback
import com.landaren.platform.account.sdk.constant.ErrorCode
import com.landaren.platform.account.sdk.constant.TokenType
import com.landaren.platform.account.sdk.ui.IPorteRealNameEventListener
import com.landaren.platform.account.sdk.ui.IPorteRealNameViewHandler
import com.landaren.platform.account.sdk.ui.PorteCustomUIHelper
import com.landaren.platform.account.sdk.usercenter.IUserCenterCallback
import com.landaren.platform.account.sdk.usercenter.UserCenterCallbackType
import com.torvinor.module.passport.platform.IPassportPlatformModuleInternal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.Accounts
import standin.StandInServer
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PassportPlatformModuleTest {

    /**
     * Both are set afresh in setUp before each test.
     */
    private lateinit var activity: Activity
    private lateinit var module: IPassportPlatformModuleInternal

    @Before
    fun setUp() {
        StandInServer.start()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A non-empty passport app id is what enables the module, as clearing it in the last test
        // shows.
        ConfigCenter.currentConfig().passportAppId = "test-app"
        MHYCombo.init(activity, 0, "passport")
        MHYCombo.gameInit()
        // The !! fails setUp outright if init and gameInit left no passport module.
        module = MDKInternal.passportPlatform()!!
    }

    /** Runs the main looper until the stand-in answers on it. */
    private fun <T> await(call: (CompletableFuture<T>) -> Unit): T {
        val result = CompletableFuture<T>()
        call(result)
        // Ten seconds of 10 ms sleeps, each followed by draining the main looper.
        val end = System.currentTimeMillis() + 10_000
        while (!result.isDone && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // A zero timeout throws TimeoutException at once if nothing completed, and
        // completeExceptionally from a helper comes back as ExecutionException, so failures
        // surface here instead of hanging.
        return result.get(0, TimeUnit.SECONDS)
    }

    /** An Account on success, the error code on failure. */
    private fun login(call: (ILoginCallback) -> Unit): Any = await { f ->
        call(object : ILoginCallback {
            override fun onSuccess(account: Account?) { f.complete(account!!) }
            override fun onFailed(code: Int, msg: String) { f.complete(code) }
        })
    }

    private fun passwordLogin(): Account {
        // A random name keeps each registration unique across tests that share the server.
        val user = Accounts.register(name = "user_" + UUID.randomUUID(), password = "secret1")
        return login { module.login(activity, user.name, "secret1", it) } as Account
    }

    private fun exchange(dstType: TokenType, mid: String, token: String): Any = await { f ->
        module.exchangeToken(dstType.type, mid, token, TokenType.TOKEN_TYPE_STOKEN.type, object : IExchangeTokenCallback {
            override fun onSuccess(account: Account?) { f.complete(account!!) }
            override fun onFailed(code: Int, msg: String) { f.complete(code) }
        })
    }

    private fun checkRealName(): Any = await { f ->
        module.checkRealName(activity, object : ICheckRealNameCallback {
            override fun onStart() {}
            override fun onSuccess() { f.complete("success") }
            override fun onFailed(code: Int, msg: String) { f.complete(code) }
            override fun onCancel() { f.complete("cancel") }
            override fun onError(code: Int, msg: String) { f.complete(code) }
        })
    }

    private fun userCentre(): UserCenterCallbackType = await { f ->
        module.openUserCenter(activity, object : IUserCenterCallback {
            // Only the type is kept; code and msg are ignored.
            override fun onResult(type: UserCenterCallbackType, code: Int?, msg: String) { f.complete(type) }
        }, "combo")
    }

    /** Another device's call to the server, as the QR code's maker. */
    private fun post(path: String, body: String): JsonObject {
        // Calls the server directly, bypassing the module, the way a second device would; a reply
        // without a data object throws.
        val connection = URL(StandInServer.url + path).openConnection() as HttpURLConnection
        // doOutput makes the request a POST whose body is written next.
        connection.doOutput = true
        connection.outputStream.use { it.write(body.toByteArray()) }
        return JsonParser.parseString(connection.inputStream.reader().readText()).asJsonObject["data"].asJsonObject
    }

    @Test
    fun passwordLoginKeepsTheAccountAndAWrongPasswordFails() {
        val user = Accounts.register(name = "user_" + UUID.randomUUID(), password = "secret1")
        val account = login { module.login(activity, user.name, "secret1", it) } as Account
        // The aid is the registered uid as a string, and the module keeps that account as current.
        assertEquals(user.uid.toString(), account.aid)
        assertEquals(account.aid, module.currentAccount!!.aid)
        assertTrue(module.loginStatus)
        // A wrong password and an unknown name both end in -101.
        assertEquals(-101, login { module.login(activity, user.name, "secret2", it) })
        assertEquals(-101, login { module.login(activity, "nobody_" + UUID.randomUUID(), "secret1", it) })
    }

    @Test
    fun phoneCaptchaLogsANewPhoneInOnce() {
        // 139 plus an eight-digit number from 10000000 to 99999998, since Math.random stays below
        // 1 and toInt truncates, giving an eleven-digit phone the server is unlikely to have seen.
        val phone = "139" + (10_000_000 + (Math.random() * 89_999_999).toInt())
        val isNew = await { f ->
            module.loginSendPhoneCaptcha(activity, "+86", phone, object : ISendCaptchaCallback {
                override fun onSuccess(isNew: Boolean, seconds: Int) { f.complete(isNew) }
                // A failed send completes exceptionally, so its message surfaces when await calls
                // get.
                override fun onFailed(code: Int, msg: String) { f.completeExceptionally(AssertionError(msg)) }
                override fun onCancel() {}
            })
        }
        // The server reports the phone as new on its first captcha.
        assertTrue(isNew)
        // Reads the captcha the server issued straight from Accounts.
        val captcha = Accounts.lastCaptcha(phone)!!
        val account = login { module.login(activity, "+86", phone, captcha, it) } as Account
        assertEquals(Accounts.find(phone)!!.uid.toString(), account.aid)
        // The mobile is masked to the first three digits, six stars and the last two; 13912345678
        // becomes 139******78.
        assertEquals(phone.take(3) + "******" + phone.takeLast(2), account.mobile)
        // Reusing the same captcha ends in -103, so each captcha logs in once.
        assertEquals(-103, login { module.login(activity, "+86", phone, captcha, it) })
    }

    @Test
    fun loginByAccountIdUsesTheKeptTokenUntilLoggedOut() {
        val account = passwordLogin()
        // Logging in by aid alone works from the token the module kept after passwordLogin.
        assertEquals(account.aid, (login { module.login(activity, account.aid, it) } as Account).aid)
        // An aid with no saved account gives NOT_LOGGED_IN.
        assertEquals(ErrorCode.NOT_LOGGED_IN, login { module.login(activity, "0", it) })
        await { f ->
            module.logout(object : ILogoutCallback {
                override fun onSuccess() { f.complete(Unit) }
                override fun onFailed(code: Int, msg: String) { f.completeExceptionally(AssertionError(msg)) }
            }, true)
        }
        // Logout clears both the current account and loginStatus.
        assertNull(module.currentAccount)
        assertFalse(module.loginStatus)
        // The same aid now gives TOKEN_INVALID, unlike the NOT_LOGGED_IN of an aid never logged
        // in.
        assertEquals(ErrorCode.TOKEN_INVALID, login { module.login(activity, account.aid, it) })
    }

    @Test
    fun accountListKeepsTheNewestFirstAndDeletes() {
        val first = passwordLogin()
        val second = passwordLogin()
        // accounts(true) lists the newest login first.
        assertEquals(listOf(second.aid, first.aid), module.accounts(true).map { it.aid })
        assertEquals(second.aid, module.firstAccount(false)!!.aid)
        assertEquals(second.aid, module.currentAccount!!.aid)
        // Deleting the current account removes it from the list and clears currentAccount; the
        // remaining account is not made current.
        module.deleteAccountByAid(second.aid, false)
        assertEquals(listOf(first.aid), module.accounts(true).map { it.aid })
        assertNull(module.currentAccount)
    }

    @Test
    fun tokensUpdateRefreshAndExchange() {
        val account = passwordLogin()
        // Exchanges the login token for an stoken, which updateToken then writes onto the current
        // account.
        val stoken = (exchange(TokenType.TOKEN_TYPE_STOKEN, account.mid, account.tokenStr) as Account).tokenStr
        module.updateToken(account.aid, stoken)
        assertEquals(stoken, module.currentAccount!!.tokenStr)
        val cookie = await { f ->
            module.refreshCookieToken(object : IRefreshTokenCallback {
                override fun onSuccess(token: String) { f.complete(token) }
                override fun onFailed(code: Int, msg: String) { f.completeExceptionally(AssertionError(msg)) }
            })
        }
        // The refreshed cookie token differs from the stoken it came from.
        assertNotEquals(stoken, cookie)
        // An stoken under its own mid exchanges into a cookie token for the same aid.
        assertEquals(account.aid, (exchange(TokenType.TOKEN_TYPE_COOKIE_TOKEN, account.mid, stoken) as Account).aid)
        // Passing the cookie token where an stoken is expected is refused.
        assertEquals(ErrorCode.TOKEN_INVALID, exchange(TokenType.TOKEN_TYPE_COOKIE_TOKEN, account.mid, cookie))
        // The right stoken under a different mid is refused as well.
        assertEquals(ErrorCode.TOKEN_INVALID, exchange(TokenType.TOKEN_TYPE_COOKIE_TOKEN, "other", stoken))
    }

    /** The code's status once scanned, or the error code. */
    private fun scan(url: String): Any = await { f ->
        module.fetchQRStatus(url, object : IFetchQRStatusCallback {
            override fun onSuccess(status: String) { f.complete(status) }
            override fun onFailed(code: Int, msg: String) { f.complete(code) }
        })
    }

    @Test
    fun qrLoginConfirmsTheScannedCodeOnceAndACancelledCodeIsExpired() {
        val account = passwordLogin()
        // The QR code is created on the server the way another device would create it.
        val code = post("/passport/qr/create", "{}")
        val url = code["url"].asString
        // isNewQRCode accepts the created url and rejects an unrelated one.
        assertTrue(module.isNewQRCode(url))
        assertFalse(module.isNewQRCode("https://qr.example/other?ticket=1"))
        val confirm = {
            await<Any> { f ->
                module.confirmQRLogin(activity, url, null, object : IQRLoginCallback {
                    override fun onSuccess() { f.complete("confirmed") }
                    override fun onFailed(code: Int, msg: String) { f.complete(code) }
                })
            }
        }
        // Confirming before the code is scanned fails with -107.
        assertEquals(-107, confirm())
        // Fetching the status marks the code Scanned, after which confirm succeeds once and then
        // fails with -107 again.
        assertEquals("Scanned", scan(url))
        assertEquals("confirmed", confirm())
        assertEquals(-107, confirm())
        val query = post("/passport/qr/query", """{"ticket":"${code["ticket"].asString}"}""")
        // The creating side sees Confirmed and the aid of the account logged in here.
        assertEquals("Confirmed", query["status"].asString)
        assertEquals(account.aid, query["account"].asJsonObject["aid"].asString)

        val cancelled = post("/passport/qr/create", "{}")["url"].asString
        module.cancelQRLogin(cancelled)
        // A code cancelled before any scan answers a scan with -107.
        assertEquals(-107, scan(cancelled))
    }

    @Test
    fun realNameCheckAsksTheGamesViewAndBindsTheName() {
        passwordLogin()
        // With no view handler registered, the check ends in REAL_NAME_REQUIRED.
        assertEquals(ErrorCode.REAL_NAME_REQUIRED, checkRealName())
        val failures = mutableListOf<Int>()
        // The handler confirms twice: the short identity number fails with -105, and the
        // well-formed one binds the name, so the check succeeds with exactly one failure recorded
        // and the name becomes the account's realName.
        PorteCustomUIHelper.registerRealNameViewHandler(object : IPorteRealNameViewHandler {
            override fun show(listener: IPorteRealNameEventListener) {
                val confirm = { identity: String ->
                    listener.onConfirm("Zhang San", identity, object : ICommonCallback {
                        override fun onSuccess() {}
                        override fun onFailed(code: Int, msg: String) { failures += code }
                    })
                }
                confirm("1234")
                confirm("11010119900307001X")
            }
        })
        assertEquals("success", checkRealName())
        assertEquals(listOf(-105), failures)
        assertEquals("Zhang San", module.currentAccount!!.realName)
    }

    @Test
    fun userCentreClosesForALiveAccountAndReportsARevokedOne() {
        val account = passwordLogin()
        // A live token closes the centre with USER_CLOSE, while after the server revokes that
        // token the same call reports ACCOUNT_INVALID.
        assertEquals(UserCenterCallbackType.USER_CLOSE, userCentre())
        Accounts.revokeToken(account.tokenStr)
        assertEquals(UserCenterCallbackType.ACCOUNT_INVALID, userCentre())
    }

    @Test
    fun isEnabledWhenTheGamesConfigNamesAPassportApp() {
        assertTrue(module.isEnabled)
        assertTrue(MDKInternal.isOpenPassport())
        // The module and MDKInternal read the app id live, so clearing it after init turns both
        // off.
        ConfigCenter.currentConfig().passportAppId = ""
        assertFalse(module.isEnabled)
        assertFalse(MDKInternal.isOpenPassport)
    }
}

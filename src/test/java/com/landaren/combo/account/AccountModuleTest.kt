/*
 * Drives the account module the way a game does, through MHYCombo.invoke calls that StandInServer
 * answers. Asynchronous calls report through MHYCombo.gameCallback into results. Each helper
 * clears results before a call, then polls with until while idling the main looper. Synchronous
 * queries go through invokeReturn. login types an account name and password on the SDK's
 * replaceable login screens, while confirm and opened read the dialogs and pages that a call
 * starts from the current Activity.
 */
package com.landaren.combo.account

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.module.pay.PayManager
import com.landaRen.sdk.platform.module.web.WebActivity
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.pay.PayActivity
import com.landaren.combo.MHYCombo
import com.landaren.combo.account.antiaddiction.AntiIndulgenceManager
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.plugin.ui.UIStack
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.module.fatigue.FatigueRemindManager
import com.torvinor.openapi.ComboApplication
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.Accounts
import standin.GameRoutes
import standin.PayRoutes
import standin.StandInServer
import java.net.HttpURLConnection
import java.net.URL

/** The game's account calls through the framework stand-in to AccountModule, and their answers. */
@RunWith(RobolectricTestRunner::class)
class AccountModuleTest {

    /**
     * Every answer the game callback gets, in order. Tests clear it before a call, so single()
     * sees only that call's answer.
     */
    private val results = mutableListOf<JSONObject>()
    private lateinit var game: ActivityController<Activity>

    @Before
    fun setUp() {
        StandInServer.start()
        SDKInfo.game = "game"
        SDKInfo.appKey = "app-key"
        game = Robolectric.buildActivity(Activity::class.java).setup()
        MHYCombo.gameCallback = { _, result -> results += JSONObject(result) }
        MHYCombo.init(game.get(), 0, "account")
        MHYCombo.gameInit()
    }

    /**
     * Polls cond for up to ten seconds, sleeping 10 ms and idling the main looper on each turn. It
     * does not fail on timeout; the caller's next assertion or single() does.
     */
    private fun until(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** The game's call by name; its answer as the framework hands it back ("ret" and "msg"). */
    private fun call(name: String, params: String? = null): JSONObject {
        results.clear()
        MHYCombo.invoke("account", name, params, 1)
        until { results.isNotEmpty() }
        // single() fails if the call answered more than once, or not at all within the ten
        // seconds.
        return results.single()
    }

    private fun invoke(ui: String, element: String, data: JSONObject = JSONObject()) {
        // Runs the element's handler directly, as if the user had used it, then idles so any work
        // it posted to the main looper runs.
        ReplaceableUIManager.getInterfaceEvent(ui).elementsManager().getElement("$ui.$element").invocation.invoke(data, null)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Init, then a login with a new player's account and password, typed on the SDK's login screens. */
    private fun login(): JSONObject {
        assertEquals(0, call("realInit").getInt("ret"))
        // nanoTime keeps the name unique, so accounts from earlier tests never clash with it.
        val player = Accounts.register(name = "player${System.nanoTime()}", password = "secret1")
        // This ID card is the value that getBindState later reports as idcard.
        player.extra["identity_card"] = "110101199001011234"
        results.clear()
        MHYCombo.invoke("account", "login", null, 1)
        // Switches from the phone login screen to the account one, ticks the agreement and
        // submits. The login's answer comes back through the game callback.
        invoke(LoginManager.PHONE_LOGIN, "AccountLoginButton")
        invoke(LoginManager.ACCOUNT_LOGIN, "UserAgreementCheckBox", JSONObject().put("checked", true))
        invoke(LoginManager.ACCOUNT_LOGIN, "LoginButton", JSONObject().put("account", player.name).put("password", "secret1"))
        until { results.isNotEmpty() }
        return results.single()
    }

    /** Answers the confirm dialog that CommonUIManager shows, with its left or right button. */
    private fun confirm(button: String): JSONObject {
        // Fails unless the last started Activity is the Common.Confirm dialog, so the call under
        // test must have asked first.
        assertEquals("Common.Confirm", started().getStringExtra("ALTER_CLASS"))
        results.clear()
        invoke("Common.Confirm", button)
        until { results.isNotEmpty() }
        return results.single()
    }

    private fun started() = shadowOf(ComboApplication.getCurrentActivity()).nextStartedActivity

    /** The SDK page (its "model") that the call opened, once it has. */
    private fun opened(model: String): Intent {
        var intent: Intent? = null
        // Drains started intents until one names the model. Intents for other pages are dropped
        // along the way.
        until { generateSequence { started() }.firstOrNull { it.getStringExtra("model") == model }?.also { intent = it } != null }
        return intent!!
    }

    @Test
    fun loginReturnsTheLoginDataAsJson() {
        val result = login()
        assertEquals(0, result.getInt("ret"))
        val data = JSONObject(result.getString("msg"))
        val account = Accounts.byToken(data.getString("combo_token"))!!
        assertEquals(account.uid.toString(), data.getString("open_id"))
        // open_id in the login data is the account uid as text, and AccountModule.getAccountId
        // reports the same value.
        assertEquals(account.uid.toString(), AccountModule.getAccountId())
    }

    @Test
    fun initWhileTheGamesActivityIsGoneEndsWith115() {
        // With the game Activity destroyed, realInit answers -115.
        game.pause().stop().destroy()
        assertEquals(-115, call("realInit").getInt("ret"))
    }

    @Test
    fun logoutAsksFirst() {
        login()
        MHYCombo.invoke("account", "logout", null, 1)
        // The left button answers CODE_CANCEL and the right one answers 0. The login data and
        // current account are checked as cleared only after the confirmed logout.
        assertEquals(channelImpl.CODE_CANCEL, confirm("LeftButton").getInt("ret"))
        MHYCombo.invoke("account", "logout", null, 1)
        assertEquals(0, confirm("RightButton").getInt("ret"))
        assertNull(AccountModule.getLoginData())
        assertNull(MDKConfig.getInstance().currentAccount)
    }

    @Test
    fun logoutWithoutConfirmAndSwitchRoleAnswerAtOnce() {
        login()
        SDKData.instance.gameData.roleId = "r1"
        assertEquals(0, call("switchRole").getInt("ret"))
        // switchRole answers at once and clears the role id to an empty string.
        assertEquals("", SDKData.instance.gameData.roleId)
        assertEquals(0, call("logoutWithoutConfirm").getInt("ret"))
        assertNull(MDKConfig.getInstance().currentAccount)
    }

    @Test
    fun enteringTheGameKeepsTheRoleAndStartsTheTimers() {
        login()
        // After enterGame, both the anti-addiction manager and the fatigue reminder run. The role
        // calls below are sent with -1 and read back from SDKData and the game config.
        assertEquals(0, call("willEnterGame", """{"role_id":"r1","role_level":"1","server_id":"s1"}""").getInt("ret"))
        assertEquals(0, call("enterGame", """{"role_id":"r1","role_level":"1","server_id":"s1"}""").getInt("ret"))
        assertTrue(AntiIndulgenceManager.instance.started)
        assertTrue(FatigueRemindManager.running)
        assertEquals("r1", MDKConfig.getInstance().gameConfig.roleId)
        MHYCombo.invoke("account", "createRole", """{"role_id":"r2","role_level":"1"}""", -1)
        MHYCombo.invoke("account", "levelUp", """{"role_level":"2"}""", -1)
        MHYCombo.invoke("account", "setServerId", "s2", -1)
        val gameData = SDKData.instance.gameData
        assertEquals(listOf("r2", "2", "s2"), listOf(gameData.roleId, gameData.roleLevel, gameData.serverId))
        assertEquals("r2", MDKConfig.getInstance().gameConfig.roleId)
    }

    @Test
    fun aMinorInTheGameIsToldToStop() {
        // The account is marked as a minor in Accounts after login, so the check that runs on
        // entering the game stops the manager and fills the alert's message.
        Accounts.byToken(JSONObject(login().getString("msg")).getString("combo_token"))!!.extra["minor"] = "true"
        call("enterGame", """{"role_id":"r1","role_level":"1","server_id":"s1"}""")
        until { !AntiIndulgenceManager.instance.started }
        val message = ReplaceableUIManager.getInterfaceEvent("Common.AlertNative").elementsManager().getElement("Common.AlertNative.Message")
        assertEquals("Play time for minors is over today.", message.text)
    }

    @Test
    fun payCreatesAnOrderAndOpensThePayScreenWhichAnswersUnpaid() {
        login()
        results.clear()
        MHYCombo.invoke("account", "pay", JSONObject().put("amount", 600).put("product_id", "gem_60").put("currency", "CNY")
            .put("product_name", "60 gems").put("product_desc", "gems").put("order_id", "game-1").toString(), 1)
        val screen = Robolectric.buildActivity(SdkActivity::class.java, opened(PayActivity::class.java.name)).setup()
        // The server already holds the game's order, unpaid, before the pay button is touched.
        assertFalse(GameRoutes.orders.values.single { it.get("game_order_id").asString == "game-1" }.get("paid").asBoolean)
        val ways = (screen.get().baseModel as PayActivity).defaultWayFragment.mLayout
        ways.btnPay.performClick()
        // Waits until the pay click has set an order id and the button is clickable again, then
        // closes the screen without paying.
        until { PayManager.getInstance().lastOrderId.isNotEmpty() && ways.btnPay.isClickable }
        screen.pause().stop().destroy()
        until { results.isNotEmpty() }
        // Closing the pay screen unpaid answers the game with CODE_FAILED, and the pay order stays
        // unpaid.
        assertEquals(channelImpl.CODE_FAILED, results.single().getInt("ret"))
        assertFalse(PayRoutes.order(PayManager.getInstance().lastOrderId)!!.paid)
    }

    @Test
    fun exitAsksFirst() {
        MHYCombo.invoke("account", "exit", null, 1)
        assertEquals(0, confirm("RightButton").getInt("ret"))
    }

    @Test
    fun theUserCentreAndTheBindsOpenTheirScreens() {
        val comboId = JSONObject(login().getString("msg")).getString("combo_id")
        // Each call must open a WebActivity whose url contains its path. The user centre url must
        // also carry combo_id followed by an ampersand.
        for ((name, page) in listOf("openUserCenter" to "/user-center", "bindMobile" to "/bind/mobile",
            "bindEmail" to "/bind/email", "bindRealName" to "/bind/realname", "verifyEmail" to "/verify/email")) {
            MHYCombo.invoke("account", name, null, 1)
            val url = opened(WebActivity::class.java.name).getStringExtra("url")!!
            assertTrue(name, url.contains(page))
            if (name == "openUserCenter") assertTrue(url, url.contains("combo_id=$comboId&"))
        }
        // With the account type set to 3, guestBindPhone must push Login.PhoneBind as the last UI
        // event.
        MDKConfig.getInstance().currentAccount.type = 3
        MHYCombo.invoke("account", "guestBindPhone", null, 1)
        assertEquals("Login.PhoneBind", UIStack.lastEventId())
    }

    @Test
    fun aBindPageAnswersTheGameWithTheServersValueWhenItCloses() {
        login()
        // Opens the call's web page and posts each form to the page's loaded url, checking for a
        // 200 answer. It then presses back, because the game's answer arrives only when the page
        // closes.
        fun bindPage(call: String, vararg forms: () -> String): JSONObject {
            results.clear()
            MHYCombo.invoke("account", call, null, 1)
            val screen = Robolectric.buildActivity(SdkActivity::class.java, opened(WebActivity::class.java.name)).setup()
            val url = shadowOf((screen.get().baseModel as WebActivity).webView).lastLoadedUrl
            for (form in forms) (URL(url).openConnection() as HttpURLConnection).run {
                doOutput = true
                outputStream.use { it.write(form().toByteArray()) }
                assertEquals(200, responseCode)
            }
            screen.get().onBackPressed()
            until { results.isNotEmpty() }
            return results.single()
        }
        // Closing the page without posting anything answers CODE_CANCEL.
        assertEquals(channelImpl.CODE_CANCEL, bindPage("bindMobile").getInt("ret"))
        // Builds an 11-digit phone from 139 and the low digits of nanoTime, padded with zeros: 139
        // with 4567 gives 13945670000.
        val phone = "139${System.nanoTime() % 100_000_000}".padEnd(11, '0')
        // The first form asks for a captcha. The second is a lambda, so it reads
        // Accounts.lastCaptcha only after the first post has been answered.
        val bound = bindPage("bindMobile", { "mobile=$phone&send=1" }, { "mobile=$phone&captcha=${Accounts.lastCaptcha(phone)}" })
        // The answer masks the middle of the number, so 13945670000 comes back as 139******00.
        assertEquals(phone.take(3) + "******" + phone.takeLast(2), bound.getString("msg"))
        assertEquals("true", JSONObject(MHYCombo.invokeReturn("account", "isAccountBindMobile", null)).getString("data"))
    }

    @Test
    fun theAccountQueriesTellTheLoggedInAccount() {
        login()
        // invokeReturn answers at once, and each query's value is under data.
        fun ask(name: String) = JSONObject(MHYCombo.invokeReturn("account", name, null)).getString("data")
        val name = MDKConfig.getInstance().currentAccount.name
        // For this account the masked name equals the plain name, no mobile is bound, the real
        // name is set and the type is 1.
        assertEquals(listOf(name, name, "false", "true", "1", "true", "false"), listOf("getAccountName", "getAsteriskAccountName",
            "isAccountBindMobile", "isAccountRealName", "getAccountType", "hasUserCenter", "hasScanLogin").map(::ask))
        assertEquals("110101199001011234", JSONObject(ask("getBindState")).getString("idcard"))
    }
}

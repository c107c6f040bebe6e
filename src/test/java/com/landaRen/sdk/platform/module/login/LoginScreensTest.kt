/*
 * Drives the example GameActivity through MHYCombo.invoke and checks the JSON results that the
 * framework queues in game.results. start() closes leftover UIs, gives StandInServer an init
 * config for "example", launches the game and consumes the init answer, so each later answer()
 * reads a login or logout result. SDK pages are not launched by Robolectric: started() drains the
 * recorded start intents for a matching one, and page() builds that SdkActivity and keeps its
 * controller in pages. Replaceable screens are tapped with ui() by full element id, while SDK
 * pages are clicked through their visible TextViews.
 */
package com.landaRen.sdk.platform.module.login

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.google.gson.JsonParser
import com.landaRen.sdk.platform.SchemeActivity
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.module.login.auth.AuthLoginActivity
import com.landaRen.sdk.platform.module.login.localphone.LocalPhoneLoginActivity
import com.landaRen.sdk.platform.module.realname.RealNameFlow.views
import com.landaren.combo.MHYCombo
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.plugin.ui.UIStack
import com.landaren.combo.utils.APKHelper
import com.landaren.platform.account.sdk.PorteInfo
import example.GameActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.Accounts
import standin.InitRoutes
import standin.PassportRoutes
import standin.StandInServer
import java.time.Duration

/** The login screens' ways in, from the example game's login: the select screen, the one-key page, the app-auth entries and page. */
@RunWith(RobolectricTestRunner::class)
class LoginScreensTest {

    /**
     * Rebuilt in each start(). Its results queue holds pairs whose second item is a JSON string.
     */
    private lateinit var game: GameActivity

    /** The example game, started with the modules given, after its init under this server's init config. */
    private fun start(initConfig: String, vararg modules: String) {
        StandInServer.start()
        // The UIs that an earlier test left open.
        repeat(10) { ReplaceableUIManager.closeUserInterface(UIStack.lastEventId()) }
        // Stored under "example", the key under which StandInServer serves the example game's init
        // config.
        InitRoutes.configs["example"] = JsonParser.parseString(initConfig).asJsonObject
        ConfigCenter.currentConfig().passportAppId = if ("passport" in modules) "test-app" else ""
        game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        // MHYCombo.init is called only when modules are given, so without them the game's own
        // setup does the init.
        if (modules.isNotEmpty()) MHYCombo.init(game, 0, *modules)
        MHYCombo.invoke("account", "realInit", null, 1)
        // Consumes the init result, so later answer() calls read only login and logout results.
        answer()
    }

    /** The game's next result, once the framework hands it back. */
    private fun answer(): JSONObject {
        await { game.results.isNotEmpty() }
        // Takes the oldest result. The !! fails the test if none arrived within the deadline.
        return JSONObject(game.results.poll()!!.second)
    }

    /**
     * open_id is nested in a JSON string under "msg", for example msg "{"open_id":"42"}" gives
     * "42".
     */
    private fun openId(answer: JSONObject) = JSONObject(answer.getString("msg")).getString("open_id")

    /**
     * Polls the condition every 10 ms, pumping the main looper each time, for up to 10 s. It
     * returns silently on timeout.
     */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** A tap on an element, at a player's pace. */
    private fun ui(id: String, data: JSONObject = JSONObject()) {
        // The screen id is everything before the last dot: "Login.AccountLogin.LoginButton" gives
        // "Login.AccountLogin".
        ReplaceableUIManager.getInterfaceEvent(id.substringBeforeLast('.')).elementsManager().getElement(id).invocation.invoke(data, null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    /** The last Activity started that matches, once one is; those started before it are passed over. */
    private fun started(match: (Intent) -> Boolean): Intent {
        var intent: Intent? = null
        await {
            // Drains every queued start intent and keeps the last match. Non-matching intents are
            // consumed too, so they cannot be found later.
            generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.filter(match).lastOrNull()
                ?.also { intent = it } != null
        }
        return intent!!
    }

    /** The pages on screen, to be destroyed as the system does once they have finished. */
    private val pages = mutableListOf<ActivityController<SdkActivity>>()

    /** The SDK's page that was opened last as model, on screen. */
    private fun page(model: Class<*>): SdkActivity =
        Robolectric.buildActivity(SdkActivity::class.java, started { it.getStringExtra("model") == model.name }).setup().also { pages += it }.get()

    /**
     * Exactly one visible TextView with that text must exist on the page, otherwise single()
     * throws.
     */
    private fun SdkActivity.shown(text: String) = views(TextView::class.java).single { it.text == text && it.visibility == View.VISIBLE }

    /** The game's login under a server that offers app-auth login, on a sub-channel, with the forum app installed. */
    private fun loginWithTheForumApp(subChannelId: Int) {
        // auth_login turns on the app-auth login.
        start("""{"login_mode":"normal","auth_login":true}""")
        SDKInfo.subChannelId = subChannelId
        // Installing the forum package on the shadow package manager makes it appear installed to
        // the SDK.
        shadowOf(game.packageManager).installPackage(PackageInfo().apply {
            packageName = APKHelper.MYS_PACKAGE_NAME
            applicationInfo = ApplicationInfo().apply { packageName = APKHelper.MYS_PACKAGE_NAME }
            @Suppress("DEPRECATION")
            versionCode = 1
        })
        // Starts the game's login after the sub-channel and the app are in place.
        MHYCombo.invoke("account", "login", null, 1)
    }

    /** The forum app's answer to the auth request, through the game's scheme. */
    private fun forumAnswers(ticket: String) {
        // result_code 0 and the ticket are what the SDK reads from the reply.
        val reply = Uri.parse("mdk://auth?result_code=0&ticket=$ticket&nick_name=Forum")
        // The reply reaches the SDK only through SchemeActivity, which is built here with the VIEW
        // intent. The idle lets it handle the reply.
        Robolectric.buildActivity(SchemeActivity::class.java, Intent(Intent.ACTION_VIEW, reply)).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }

    @Test
    fun theSelectScreenLogsInTheAccountChosenOnIt() {
        start("""{"login_mode":"account"}""")
        // nanoTime keeps the names unique across runs.
        val players = (1..2).map { Accounts.register(name = "chooser${System.nanoTime()}", password = "secret") }
        // Each logs in once on this device and logs out: the device keeps both, the second newest.
        players.forEachIndexed { i, player ->
            MHYCombo.invoke("account", "login", null, 1)
            // Once an account is stored, login opens the account list first, so the second player
            // goes through "other account".
            if (i > 0) ui("Login.AccountListLogin.LoginOtherAccountButton")
            ui("Login.AccountLogin.UserAgreementCheckBox", JSONObject().put("checked", true))
            ui("Login.AccountLogin.LoginButton", JSONObject().put("account", player.name).put("password", "secret"))
            // Consumes the login result, then the logout's result below, so each round leaves the
            // queue empty.
            answer()
            MHYCombo.invoke("account", "logoutWithoutConfirm", null, 1)
            answer()
        }
        MHYCombo.invoke("account", "login", null, 1)
        ui("Login.AccountListLogin.LoginOtherAccountButton")
        // The account page's back button leads to the select screen.
        page(AccountLoginActivity::class.java).shown(MDKTools.getString("back")).performClick()
        val select = page(SelectUiActivity::class.java)
        val screen = select.baseModel as SelectUiActivity
        // Opens the popup of stored accounts. Row 1 is the older account, players[0].
        screen.mLayout!!.selectView!!.rightUnit!!.invoke()
        shadowOf(Looper.getMainLooper()).idle()
        (shadowOf(select.application).latestPopupWindow.contentView as SelectWindowLayout).listView.getChildAt(1).performClick()
        select.shown(MDKTools.getString("enter_game")).performClick()
        assertEquals(players[0].uid.toString(), openId(answer()))
        // Entering the game finishes the select page. After another second no second result has
        // arrived, so one login gives one answer.
        assertTrue(select.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(game.results.isEmpty())

        // Its close button cancels the login, once its page is gone.
        MHYCombo.invoke("account", "logoutWithoutConfirm", null, 1)
        answer()
        MHYCombo.invoke("account", "login", null, 1)
        ui("Login.AccountListLogin.LoginOtherAccountButton")
        page(AccountLoginActivity::class.java).shown(MDKTools.getString("back")).performClick()
        // The select page's close button. The cancel arrives only after the pages are destroyed,
        // as the comment above says.
        page(SelectUiActivity::class.java).shown("X").performClick()
        pages.forEach { it.destroy() }
        // The ret code the game receives when the select page is closed.
        assertEquals(-102, answer().getInt("ret"))
    }

    @Test
    fun aFreshDeviceLogsItsCarrierNumberInWithOneKeyAndWithoutOneShowsThePhoneScreen() {
        start("""{"login_mode":"normal","local_phone_login":true}""", "passport")
        // Clears stored one-key info and offers no carrier number, so the phone screen opens
        // instead of the one-key page.
        PorteInfo.resetOneKeyLoginInfo()
        PassportRoutes.carrierNumber = null
        MHYCombo.invoke("account", "login", null, 1)
        page(NewPhoneLoginActivity::class.java).shown("X").performClick()
        assertEquals(-102, answer().getInt("ret"))

        // An 11-digit number starting 139, for example random 0.5 gives 10_000_000 + 44_999_999 =
        // 54_999_999, so "13954999999".
        val phone = "139" + (10_000_000 + (Math.random() * 89_999_999).toInt())
        PassportRoutes.carrierNumber = phone
        // The finally clears carrierNumber so later tests do not see it.
        try {
            MHYCombo.invoke("account", "login", null, 1)
            // The one-key page is only confirmed as started. Its elements are tapped as the
            // replaceable "Login.FlashLogin" screen.
            started { it.getStringExtra("model") == LocalPhoneLoginActivity::class.java.name }
            // Its other ways lead to the phone screen, whose one-key entry leads back.
            ui("Login.FlashLogin.LoginOtherAccountButton")
            page(NewPhoneLoginActivity::class.java).shown(MDKTools.getString("auth_login")).performClick()
            started { it.getStringExtra("model") == LocalPhoneLoginActivity::class.java.name }
            ui("Login.FlashLogin.UserAgreementCheckBox", JSONObject().put("checked", true))
            ui("Login.FlashLogin.FlashLoginButton")
            // The one-key login creates the account for the carrier number and returns its uid.
            val uid = openId(answer())
            assertEquals(Accounts.find(phone)!!.uid.toString(), uid)
        } finally {
            PassportRoutes.carrierNumber = null
        }
    }

    @Test
    fun thePhoneAndAccountScreensLeadToTheAppAuthLoginWithTheGamesKey() {
        // A channel that offers the app-auth entry on the login screens, not the app-auth page first.
        loginWithTheForumApp(1)
        // Sub-channel 1 opens the phone screen first, which must show the app-auth entry.
        val phoneScreen = page(NewPhoneLoginActivity::class.java)
        phoneScreen.shown(MDKTools.getString("login_mys_auth"))
        phoneScreen.shown(MDKTools.getString("input_account")).performClick()
        val accountScreen = page(AccountLoginActivity::class.java)
        // The account page has one agreement box. It starts unchecked and is ticked before the
        // app-auth entry is used.
        val agreement = accountScreen.views(CheckBox::class.java).single()
        assertFalse(agreement.isChecked)
        agreement.performClick()
        accountScreen.shown(MDKTools.getString("login_mys_auth")).performClick()
        val forum = started { it.data?.scheme == "mihoyobbs" }
        // The request to the forum app carries the game's auth key as a query parameter.
        assertEquals("example-auth-key", forum.data!!.getQueryParameter("auth_key"))

        val player = Accounts.register(name = "forum${System.nanoTime()}")
        // Answers with a ticket that StandInServer has issued for the player.
        forumAnswers(Accounts.issueTicket(player))
        assertEquals(player.uid.toString(), openId(answer()))
    }

    @Test
    fun afterARefusedTicketTheAppAuthPageTriesAgainOrLeadsToTheOtherWays() {
        // A channel that opens the app-auth page first.
        loginWithTheForumApp(2)
        // Sub-channel 2 opens the app-auth page first.
        val auth = page(AuthLoginActivity::class.java)
        ui("Login.MiYouSheLogin.UserAgreementCheckBox", JSONObject().put("checked", true))
        auth.shown(MDKTools.getString("login_mys_auth")).performClick()
        started { it.data?.scheme == "mihoyobbs" }
        // A ticket that StandInServer did not issue, which the test expects to be refused with the
        // token_invalid toast.
        forumAnswers("refused")
        await { ShadowToast.getTextOfLatestToast() == MDKTools.getString("token_invalid") }
        // The extra 500 ms keeps the second tap on the app-auth entry outside its repeat interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        auth.shown(MDKTools.getString("login_mys_auth")).performClick()
        started { it.data?.scheme == "mihoyobbs" }
        // "Other ways" leads to the phone screen, whose close button cancels the login.
        auth.shown(MDKTools.getString("login_other")).performClick()
        page(NewPhoneLoginActivity::class.java).shown("X").performClick()
        assertEquals(-102, answer().getInt("ret"))
    }
}

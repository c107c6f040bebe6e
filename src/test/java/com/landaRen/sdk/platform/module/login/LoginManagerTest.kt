/*
 * Drives LoginManager end to end under Robolectric against StandInServer, tapping screen elements
 * through ReplaceableUIManager and checking who got logged in against Accounts. Each test begins
 * from start(), which resets the shared singletons (config, stored accounts, login flags) so the
 * device looks fresh. A test taps elements with invoke() and then pumps the main looper with
 * until() until the shared LoginCallback has written to heard. heard holds "success <uid> <token>"
 * or "cancel" entries, which tests split or prefix-match. inBothModes runs a test body first
 * without the passport module and then again after restarting with it.
 */
package com.landaRen.sdk.platform.module.login

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.MDKInternal
import com.landaRen.sdk.platform.MiHoYoSDKProxy
import com.landaRen.sdk.platform.callback.LoginCallback
import com.landaRen.sdk.platform.callback.LogoutCallback
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.view.PreLoadingDialog
import com.landaRen.sdk.platform.common.view.SelectView
import com.landaRen.sdk.platform.config.GameConfig
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.InitConfig
import com.landaRen.sdk.platform.module.logout.LogoutManager
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaren.combo.MHYCombo
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.plugin.ui.UIStack
import com.taptap.sdk.AccessToken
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.Accounts
import standin.AuthRoutes
import standin.LoginRoutes
import standin.StandInServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginManagerTest {

    /**
     * Callbacks in arrival order. Tests clear it between phases, and single() fails if a phase
     * produced more than one callback.
     */
    private val heard = mutableListOf<String>()
    /**
     * Only success and cancel are recorded. A flow that ends in a bind or real-name notice leaves
     * heard empty, so until() runs out its deadline and the next assertion fails.
     */
    private val callback = object : LoginCallback {
        override fun onLoginSuccess(uid: String, token: String, isGuest: Boolean) { heard += "success $uid $token" }
        override fun onLoginCancel() { heard += "cancel" }
        override fun onBindPhoneNotify(uid: String) {}
        override fun onRealNameNotify(uid: String) {}
        override fun onBindUserCenterNotify(guestId: String, aid: String, token: String) {}
        override fun onAccountSwitch() {}
    }
    /**
     * LoginManager is a singleton shared by every test, which is why start() resets its logining
     * flag.
     */
    private val manager = LoginManager.getInstance()

    /** The SDK as its facade starts it, with or without the passport module. */
    private fun start(vararg modules: String) {
        // StandInServer is started before the SDK is initialised, so the SDK's first requests
        // already have something to answer them.
        StandInServer.start()
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Set before MHYCombo.init: "test-app" only when passport is among the modules, otherwise
        // cleared.
        ConfigCenter.currentConfig().passportAppId = if ("passport" in modules) "test-app" else ""
        MHYCombo.init(game, 0, *modules)
        MHYCombo.gameInit()
        MDKConfig.getInstance().setActivity(game)
        MDKConfig.getInstance().setGameConfig(GameConfig().apply { gameKey = "game"; appKey = "key"; deviceId = "device" })
        MDKConfig.getInstance().parseGameRes()
        MDKConfig.getInstance().initConfig = InitConfig()
        MdkDomain.setEnv()
        DBManager.getInstance().init()
        // Deletes every stored account, so an earlier test's login can trigger neither auto-login
        // nor the account list. Tests that need the list build it with twoStoredAccounts.
        DBManager.getInstance().getAllByLoginTime(true).forEach { DBManager.getInstance().deleteById(it.id) }
        MDKAccountManager.setLoginStatus(true)
        // Clears the in-progress flag that an earlier test's unfinished login may have left set.
        manager.logining = false
    }

    /**
     * Runs start() with no modules. inBothModes calls start("passport") again for its second
     * round.
     */
    @Before
    fun setUp() = start()

    /** Runs the main looper until cond holds (the stand-in answers on it). */
    private fun until(cond: () -> Boolean) {
        // The deadline is 10 s. On timeout until() returns silently and the following assertion
        // reports the failure. Sleeping 10 ms gives StandInServer's thread time to answer before
        // idle() runs what it posted.
        val end = System.currentTimeMillis() + 10_000
        while (!cond() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** A tap on an element, at a player's pace: an element takes no second tap within its interval. */
    private fun invoke(ui: String, element: String, data: JSONObject = JSONObject(), callback: INormalCallback? = null) {
        // The element id is the screen id and the element name joined by a dot, for example
        // "Login.AccountLogin.LoginButton".
        ReplaceableUIManager.getInterfaceEvent(ui).elementsManager().getElement("$ui.$element").invocation.invoke(data, callback)
        // Advancing the clock 500 ms after each tap keeps the next tap on the same element outside
        // its repeat interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    /** A login from the first screen (the phone screen) over to the account screen. */
    private fun passwordLogin(account: String, password: String) {
        // Opens the login, which shows the phone screen first when no account is stored.
        manager.login(callback)
        accountScreenLogin(account, password)
    }

    /**
     * Switches to the account screen, ticks the agreement box and submits, in the order a player
     * would.
     */
    private fun accountScreenLogin(account: String, password: String) {
        invoke(LoginManager.PHONE_LOGIN, "AccountLoginButton")
        invoke(LoginManager.ACCOUNT_LOGIN, "UserAgreementCheckBox", JSONObject().put("checked", true))
        invoke(LoginManager.ACCOUNT_LOGIN, "LoginButton", JSONObject().put("account", account).put("password", password))
    }

    /** Asks for a captcha on the phone screen; gives the one that the stand-in sent once the screen has the answer. */
    private fun captchaFor(phone: String): String {
        // The agreement box is ticked first, then the captcha is requested for the phone.
        invoke(LoginManager.PHONE_LOGIN, "UserAgreementCheckBox", JSONObject().put("checked", true))
        invoke(LoginManager.PHONE_LOGIN, "GetCaptchaButton", JSONObject().put("phone", phone))
        // Waits for the success toast so that lastCaptcha reads a code that has actually been
        // issued. The !! fails the test if none was sent.
        until { ShadowToast.getTextOfLatestToast() == "Verification code sent." }
        return Accounts.lastCaptcha(phone)!!
    }

    /** Runs the job without the passport module, then with it (over its stand-in); names and phones differ by mode. */
    private fun inBothModes(job: (passport: Boolean) -> Unit) = listOf(false, true).forEach { passport ->
        if (passport) start("passport")
        // Per-round reset, so the passport round sees only its own callbacks and toasts.
        heard.clear()
        ShadowToast.reset()
        job(passport)
    }

    @Test
    fun aNewPlayerLogsInWithAccountAndPassword() = inBothModes { passport ->
        val player = Accounts.register(name = "player1$passport", password = "secret1")
        passwordLogin("player1$passport", "secret1")
        until { heard.isNotEmpty() }
        // For example "success 42 abc" splits into ["success", "42", "abc"], giving uid "42" and
        // token "abc".
        val (_, uid, token) = heard.single().split(' ')
        assertEquals(player.uid.toString(), uid)
        assertEquals(player, Accounts.byToken(token))
    }

    @Test
    fun aNewPhoneLogsInWithTheCaptchaTheStandInSent() = inBothModes { passport ->
        val phone = if (passport) "13800000011" else "13800000001"
        manager.login(callback)
        invoke(LoginManager.PHONE_LOGIN, "LoginButton", JSONObject().put("phone", phone).put("captcha", captchaFor(phone)))
        until { heard.isNotEmpty() }
        // substringBeforeLast drops the token: "success 7 tok" becomes "success 7".
        assertEquals("success ${Accounts.find(phone)!!.uid}", heard.single().substringBeforeLast(' '))
    }

    @Test
    fun aReturningPlayerIsLoggedInAutomaticallyWithTheNotice() = inBothModes { passport ->
        val player = Accounts.register(name = "player2$passport", password = "secret2")
        passwordLogin("player2$passport", "secret2")
        until { heard.isNotEmpty() }
        // Only the second login's callback is checked below.
        heard.clear()
        manager.login(callback)
        // The notice is read straight after login() without pumping the looper, so it must be
        // shown before the server has answered.
        val notice = ShadowDialog.getLatestDialog()
        assertTrue(notice is PreLoadingDialog && notice.isShowing)
        until { heard.isNotEmpty() }
        assertTrue(heard.single().startsWith("success ${player.uid} "))
    }

    /** Two accounts log in one after the other and log out: the device keeps both, the second newest. */
    private fun twoStoredAccounts(first: String, second: String): List<Accounts.Account> {
        // Registered in argument order, which is the order returned.
        val accounts = listOf(first, second).map { Accounts.register(name = it, password = "secret") }
        passwordLogin(first, "secret")
        until { heard.isNotEmpty() }
        // Logout keeps the account stored on the device, so the next login() opens the account
        // list.
        LogoutManager.getInstance().logout(null)
        manager.login(callback)
        // "Other account" on the list leads to the phone screen, from which accountScreenLogin
        // continues.
        invoke(LoginManager.ACCOUNT_LIST, "LoginOtherAccountButton")
        accountScreenLogin(second, "secret")
        // heard is not cleared between the two logins, so two successes are expected.
        until { heard.size == 2 }
        LogoutManager.getInstance().logout(null)
        heard.clear()
        return accounts
    }

    @Test
    fun withSeveralStoredAccountsTheListChoosesOrDeletes() = inBothModes { passport ->
        val (first, second) = twoStoredAccounts("player3$passport", "player4$passport")
        manager.login(callback)
        val list = ReplaceableUIManager.getInterfaceEvent(LoginManager.ACCOUNT_LIST).elementsManager()
        // The list shows the newest account, the second one, first.
        assertEquals(second.name, list.getElement("${LoginManager.ACCOUNT_LIST}.AccountText").text)
        val items = list.getElement("${LoginManager.ACCOUNT_LIST}.AccountList").subInvocations
        // Item index 1 is the older account, and choosing it makes it the current one.
        items["items_action_index"]!!.invoke(JSONObject().put("item_index", 1), null)
        assertEquals(first.name, list.getElement("${LoginManager.ACCOUNT_LIST}.AccountText").text)
        // Deleting index 0, the second account, asks for confirmation. RightButton on
        // Common.Confirm accepts it.
        items["items_delete_action_index"]!!.invoke(JSONObject().put("item_index", 0), null)
        invoke("Common.Confirm", "RightButton")
        assertEquals(listOf(first.uid.toString()), MDKAccountManager.getAllByLoginTime(true).map { it.uid })
        invoke(LoginManager.ACCOUNT_LIST, "EnterGameButton")
        until { heard.isNotEmpty() }
        assertTrue(heard.single().startsWith("success ${first.uid} "))
    }

    @Test
    fun theSelectScreenChoosesOrDeletesAStoredAccount() {
        val (first, second) = twoStoredAccounts("player9", "player10")
        manager.login(callback)
        // SdkActivity hosts the model named in the "model" extra, and baseModel is that model
        // instance.
        val page = Robolectric.buildActivity(SdkActivity::class.java, Intent().putExtra("model", SelectUiActivity::class.java.name))
            .setup().get().baseModel as SelectUiActivity
        // The screen starts on the newest stored account.
        assertEquals(second.uid.toString(), page.currentAccount!!.uid)
        // rightUnit opens the popup list of accounts. idle() lets it be shown before it is read.
        page.mLayout!!.selectView!!.rightUnit!!.invoke()
        shadowOf(Looper.getMainLooper()).idle()
        val rows = (shadowOf(page.sdkActivity.application).latestPopupWindow.contentView as SelectWindowLayout).listView
        // Row 1 is the older account, the first one logged in.
        rows.getChildAt(1).performClick()
        assertEquals(first.uid.toString(), page.currentAccount!!.uid)
        (rows.getChildAt(0) as SelectView).rightUnit!!.invoke()
        // The confirm's buttons: cancel, then delete.
        val confirm = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        (confirm.getChildAt(1) as ViewGroup).getChildAt(1).performClick()
        // Only the first account remains in the database after the delete.
        assertEquals(listOf(first.uid.toString()), DBManager.getInstance().getAllByLoginTime(true).map { it.uid })
    }

    @Test
    fun aStoredTapTapAccountLogsInFromTheList() {
        // Registered without a password, since this account only logs in through TapTap.
        val player = Accounts.register(name = "tap_player")
        // Maps the key id of the token from AccessToken.signIn() to the player, so StandInServer
        // resolves the TapTap login to this uid.
        LoginRoutes.taptapAccounts[AccessToken.signIn().token.kid] = player.uid
        manager.login(callback)
        invoke(LoginManager.PHONE_LOGIN, "TapTapButton")
        until { heard.isNotEmpty() }
        LogoutManager.getInstance().logout(null)
        // The player signs in to TapTap again before choosing the account.
        LoginRoutes.taptapAccounts[AccessToken.signIn().token.kid] = player.uid
        heard.clear()
        manager.login(callback)
        // With the TapTap account stored, the list's enter button logs it in again.
        invoke(LoginManager.ACCOUNT_LIST, "EnterGameButton")
        until { heard.isNotEmpty() }
        assertTrue(heard.single().startsWith("success ${player.uid} "))
    }

    @Test
    fun closingTheLoginUICancelsAndLogoutClearsTheAccount() = inBothModes { passport ->
        manager.login(callback)
        // Closing the phone screen reports a cancel synchronously, since no until() runs before
        // the assertion.
        invoke(LoginManager.PHONE_LOGIN, "CloseButton")
        assertEquals(listOf("cancel"), heard)
        assertFalse(UIStack.contains(LoginManager.PHONE_LOGIN))

        Accounts.register(name = "player5$passport", password = "secret5")
        passwordLogin("player5$passport", "secret5")
        // The earlier cancel is still in heard, so the success is the second entry.
        until { heard.size == 2 }
        var loggedOut = false
        LogoutManager.getInstance().logout(object : LogoutCallback {
            override fun onLogoutSuccess() { loggedOut = true }
        })
        until { loggedOut }
        // With ?:, the assertion passes only if neither MDKConfig nor the passport platform still
        // holds an account.
        assertNull(MDKConfig.getInstance().currentAccount ?: MDKInternal.passportPlatform()?.currentAccount)
    }

    @Test
    fun aLogoutEndsTheAutoLoginThatAnOlderSDKHandedOver() {
        val player = Accounts.register(name = "player7", password = "secret7")
        // Hands over uid, token and name as an older SDK would, before the logout under test.
        MiHoYoSDKProxy.getInstance().setAutoLoginTokenAndUid(player.uid.toString(), Accounts.issueToken(player), "player7")
        LogoutManager.getInstance().logout(null)
        manager.login(callback)
        // Waits for either outcome: a callback (auto-login happened) or the phone screen (it did
        // not).
        until { heard.isNotEmpty() || UIStack.contains(LoginManager.PHONE_LOGIN) }
        assertEquals(emptyList<String>(), heard)
        // Closes the phone screen so it is not left on UIStack for later tests.
        invoke(LoginManager.PHONE_LOGIN, "CloseButton")
    }

    @Test
    fun anEmptyFieldAWrongPasswordAndAWrongCaptchaShowTheirToastAndLogNobodyIn() = inBothModes { passport ->
        val phone = if (passport) "13800000012" else "13800000002"
        Accounts.register(name = "player6$passport", password = "secret6")
        // The empty account is caught before any request, so the toast is checked at once without
        // waiting.
        passwordLogin("", "secret6")
        assertTrue(heard.isEmpty())
        assertEquals("Please enter your account.", ShadowToast.getTextOfLatestToast())
        // The server's own messages: the passport stand-in words them otherwise.
        val wrongPassword = if (passport) "wrong account or password" else "The account or the password is wrong."
        invoke(LoginManager.ACCOUNT_LOGIN, "LoginButton", JSONObject().put("account", "player6$passport").put("password", "wrong"))
        // This message comes from the server, so the test waits for it.
        until { ShadowToast.getTextOfLatestToast() == wrongPassword }
        assertEquals(wrongPassword, ShadowToast.getTextOfLatestToast())

        invoke(LoginManager.ACCOUNT_LOGIN, "PhoneLoginButton")
        captchaFor(phone)
        // The test expects this code to be rejected rather than log the phone in.
        invoke(LoginManager.PHONE_LOGIN, "LoginButton", JSONObject().put("phone", phone).put("captcha", "000000"))
        val wrongCaptcha = if (passport) "wrong captcha" else "The verification code is wrong."
        until { ShadowToast.getTextOfLatestToast() == wrongCaptcha }
        assertEquals(wrongCaptcha, ShadowToast.getTextOfLatestToast())
        assertTrue(heard.isEmpty())
        // A rejected captcha creates no account for the phone.
        assertNull(Accounts.find(phone))
    }

    @Test
    fun anAccountWithoutAPhoneBindsItsSafePhoneBeforeItIsLoggedIn() {
        // This extra flag makes StandInServer require a safe phone on login.
        val player = Accounts.register(name = "player11", password = "secret11").apply { extra[LoginRoutes.SAFE_MOBILE_REQUIRED] = "true" }
        passwordLogin("player11", "secret11")
        // The safe-phone page that this login opens (an earlier test's may still be on the stack).
        until { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.getStringExtra("uid") == player.uid.toString() }
        // The safe-phone screen is the top of UIStack, and no success has been reported yet.
        assertEquals("Login.SafePhone", UIStack.lastEventId())
        assertTrue(heard.isEmpty())
        val phone = "13800000021"
        var sent = false
        // The element's own callback reports that the captcha was sent, since this screen is not
        // checked by toast.
        invoke("Login.SafePhone", "GetCaptchaButton", JSONObject().put("phone", phone), object : INormalCallback {
            override fun onSuccess(message: String) { sent = true }
            override fun onFailed(code: Int, e: Exception) {}
        })
        until { sent }
        invoke("Login.SafePhone", "VerifyButton", JSONObject().put("phone", phone).put("captcha", Accounts.lastCaptcha(phone)))
        until { heard.isNotEmpty() }
        assertTrue(heard.single().startsWith("success ${player.uid} "))
        // Verifying binds the phone to the account, and only then is the login reported.
        assertEquals(phone, player.phone)
    }

    /** The reactivation screen shows and nobody is logged in until its confirm logs player in. */
    private fun reactivates(player: Accounts.Account) {
        // Waits for the reactivation screen to be pushed after the server's answer.
        until { UIStack.contains("Login.Reactivation") }
        assertTrue(heard.isEmpty())
        invoke("Login.Reactivation", "ConfirmButton")
        until { heard.isNotEmpty() }
        assertTrue(heard.single().startsWith("success ${player.uid} "))
        heard.clear()
    }

    @Test
    fun aDeactivatedAccountIsLedIntoReactivationByPasswordOrFromTheList() {
        val player = Accounts.register(name = "player8", password = "secret8")
        // Makes StandInServer ask for reactivation on this account's login.
        player.extra[AuthRoutes.REACTIVATE_REQUIRED] = "true"
        passwordLogin("player8", "secret8")
        reactivates(player)
        LogoutManager.getInstance().logout(null)
        // Set again so the login from the stored-account list also runs into reactivation.
        player.extra[AuthRoutes.REACTIVATE_REQUIRED] = "true"
        manager.login(callback)
        invoke(LoginManager.ACCOUNT_LIST, "EnterGameButton")
        reactivates(player)
    }
}

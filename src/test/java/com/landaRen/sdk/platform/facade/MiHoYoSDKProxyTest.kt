/*
 * Drives the proxy's facade methods end to end. Logins go through LoginFlow.authorize or
 * SchemeActivity with a ticket that Accounts issues, server answers come over HTTP from routes
 * such as InitRoutes and LoginRoutes, and UIs are driven by invoking ReplaceableUIManager elements
 * as a layout would. The proxy, MDKConfig and the UI stack are singletons that outlive a single
 * test, so the init block resets them for every test instance. heard records the names the
 * callbacks add, in order, and await polls through flow.await until a value is non-null.
 */
package com.landaRen.sdk.platform.facade

import android.os.Bundle
import android.os.Looper
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.landaRen.sdk.platform.SchemeActivity
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.callback.BindCallback
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.other.NewAccountVerifyActivity
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import org.robolectric.Robolectric
import standin.LoginRoutes
import java.time.Duration
import android.view.ViewGroup
import android.webkit.WebView
import com.google.gson.JsonObject
import com.landaRen.sdk.platform.MiHoYoSDKProxy
import com.landaRen.sdk.platform.callback.InitCallback
import com.landaRen.sdk.platform.callback.LogoutCallback
import com.landaRen.sdk.platform.callback.PayCallback
import com.landaRen.sdk.platform.callback.WebBindCallback
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.GameConfig
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.InitConfig
import com.landaRen.sdk.platform.module.login.auth.LoginFlow
import com.landaRen.sdk.platform.module.pay.PayActivity
import com.landaren.combo.MHYCombo
import com.landaren.combo.account.ComboLoginManager
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.UIStack
import com.torvinor.openapi.ComboApplication
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.Accounts
import standin.InitRoutes
import java.net.URL
import java.util.UUID

/** The SDK's facade as the account module calls it, over the SDK's own app-auth login. */
@RunWith(RobolectricTestRunner::class)
class MiHoYoSDKProxyTest {

    /**
     * Supplies the game activity that the framework runs on and records each login; a login's
     * first value is the uid as a string, as the tests compare it.
     */
    private val flow = LoginFlow()
    private val proxy = MiHoYoSDKProxy.getInstance()
    /**
     * Holds the names the callbacks add, in call order, so that tests can compare whole sequences.
     */
    private val heard = mutableListOf<String>()

    init {
        // The framework runs on the game; nobody is logged in yet, and the account module's login
        // has marked the login as called.
        MHYCombo.init(flow.game, 0)
        // There is no current account, so the getters start out empty.
        MDKConfig.getInstance().clearCurrentAccount()
        ComboLoginManager.loginCalled = true
        MDKConfig.getInstance().parseGameRes()
        MDKConfig.getInstance().setEnv()
        // gameKey "facade" is the key that InitRoutes.configs is set under. deviceId is what
        // proxy.deviceID returns and what the guest account's name ends with.
        MDKConfig.getInstance().gameConfig.apply { gameKey = "facade"; appKey = "app-key"; deviceId = "facade-device" }
        // The UIs that an earlier test left open.
        repeat(10) { ReplaceableUIManager.closeUserInterface(UIStack.lastEventId()) }
    }

    /** A player logged in through the SDK's app-auth login. */
    private fun login(vararg extra: Pair<String, String>): Accounts.Account {
        // A random name keeps each registration distinct, and the phone and email come back
        // through userState.
        val player = Accounts.register(name = "facade_" + UUID.randomUUID(), phone = "13900000001", email = "p@example.com")
        player.extra.putAll(extra)
        // The query that an auth answer carries: result code 0, a fresh ticket and nick_name
        // "Nick". The nickname becomes desenAccountName and the name in the login tips.
        flow.authorize("result_code=0&ticket=${Accounts.issueTicket(player)}&nick_name=Nick")
        // Waits until flow has recorded the login.
        await { flow.logins.firstOrNull() }
        return player
    }

    /**
     * Takes the next activity started on the application and returns its "url" extra, which uses
     * up that start.
     */
    private fun startedUrl(): String? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.getStringExtra("url")

    private fun clearStarted() {
        // Pops started intents until none is left, so the next startedUrl or nextStartedActivity
        // only sees later starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) Unit
    }

    @Test
    fun initFetchesTheGamesConfigAndARefusedInitKeepsTheSavedOne() {
        // The server answers init for game key "facade" with login_mode "account".
        InitRoutes.configs["facade"] = JsonObject().apply { addProperty("login_mode", "account") }
        val callback = object : InitCallback {
            override fun onSuccess() { heard += "init" }
        }
        proxy.init(flow.game, MDKConfig.getInstance().gameConfig, callback)
        await { heard.firstOrNull() }
        assertTrue(MDKConfig.getInstance().initConfig.isAccount)
        // Reset here, so the check after the refused init passes only if init brings back the
        // saved config.
        MDKConfig.getInstance().initConfig = InitConfig()
        // No game key: the server refuses; init still calls back, with the config saved before.
        proxy.init(flow.game, GameConfig(), callback)
        await { heard.getOrNull(1) }
        assertTrue(MDKConfig.getInstance().initConfig.isAccount)
    }

    @Test
    fun theGettersAnswerFromTheLoggedInAccount() {
        // Before any login, the name and the uid read as empty strings.
        assertEquals("", proxy.accountName)
        assertEquals("", JSONObject(proxy.account).getString("uid"))
        val player = login("identity_card" to "110101199001011234", "realname" to "Real")
        assertEquals("facade-device", proxy.deviceID)
        assertEquals(player.uid.toString(), JSONObject(proxy.account).getString("uid"))
        // The token in the account JSON maps back to the same registered player.
        assertEquals(player, Accounts.byToken(JSONObject(proxy.account).getString("token")))
        assertEquals(player.name, proxy.accountName)
        assertEquals("Nick", proxy.desenAccountName)
        val state = JSONObject(proxy.userState)
        // The mobile 13900000001 comes back with all but its first three and last two digits
        // masked.
        assertEquals("139******01", state.getString("mobile"))
        assertEquals("p@example.com", state.getString("email"))
        assertTrue(proxy.isCurrentAccountBindMobile)
        assertTrue(proxy.isCurrentAccountRealName)
        val game = RuntimeEnvironment.getApplication()
        // version is read from the application's meta-data key combo_sdk_version, which is set
        // here on the package info.
        shadowOf(game.packageManager).getInternalMutablePackageInfo(game.packageName).applicationInfo!!.metaData =
            Bundle().apply { putString("combo_sdk_version", "2.5.0") }
        assertEquals("2.5.0", proxy.version)
    }

    @Test
    fun loginPayLogoutAndSwitchRoleReachTheirManagers() {
        proxy.login(null)
        // Without an account, login opens the Login.MiYouSheLogin UI.
        assertEquals("Login.MiYouSheLogin", UIStack.lastEventId())
        login("identity_card" to "110101199001011234", "realname" to "Real")
        clearStarted()
        proxy.pay(6, "goods", "Gems", "", "", "order-1", "", "", payCallback())
        val pay = await { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        // With an account, pay starts SdkActivity with PayActivity as its model.
        assertEquals(PayActivity::class.java.name, pay.getStringExtra("model"))

        proxy.switchRole(logoutCallback("switch"))
        // switchRole calls back but keeps the account, while logout calls back and clears it.
        assertTrue(proxy.accountName.isNotEmpty())
        proxy.logout(logoutCallback("logout"))
        assertEquals(listOf("switch", "logout"), heard)
        assertEquals("", proxy.accountName)
        proxy.pay(6, "goods", "Gems", "", "", "order-2", "", "", payCallback())
        // Without an account, pay fails at once through onFailed or onFailedWithCode, and both of
        // them record "pay failed".
        assertEquals(listOf("switch", "logout", "pay failed"), heard)
    }

    @Test
    fun theUserCentreAndPersonalInfoOpenForTheLoggedInAccount() {
        val centre = object : IAccountModule.IUserCenterCallback {
            override fun onSuccess(message: String) { heard += message }
            override fun onFailed(code: Int, message: String) { heard += "failed $message" }
        }
        proxy.openUserCenter(centre)
        assertEquals(listOf("failed open failed, not login"), heard)
        // When nobody is logged in, the user centre calls onFailed with "open failed, not login"
        // and shows a login_first toast.
        assertEquals(MDKTools.getString("login_first"), ShadowToast.getTextOfLatestToast())

        val player = login()
        clearStarted()
        proxy.openUserCenter(centre)
        // Fetches the page that the started url points at; its text names the account's uid.
        val page = URL(startedUrl()!!).readText()
        assertTrue(page, page.contains("Account ${player.uid}"))

        proxy.openPersonalInfo()
        val content = ComboApplication.getCurrentActivity().findViewById<ViewGroup>(android.R.id.content)!!
        // openPersonalInfo adds a WebView to the current activity's content. The last WebView is
        // awaited and its url is checked.
        val web = await { (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<WebView>().lastOrNull() }
        assertTrue(shadowOf(web).lastLoadedUrl.contains("/personal-info?"))
    }

    @Test
    fun theWebBindRealNameAndVerifyPagesOpenForTheAccount() {
        val callback = object : WebBindCallback {
            override fun onResult(data: String?) {}
        }
        proxy.openBindEmailWeb(callback)
        assertEquals(MDKTools.getString("login_first"), ShadowToast.getTextOfLatestToast())
        // Without a login, the bind pages show login_first and start nothing.
        assertNull(startedUrl())
        val player = login()
        clearStarted()
        // Each web page's url ends with its path plus the current account's uid and token.
        val token = MDKConfig.getInstance().currentAccount.token
        proxy.openBindEmailWeb(callback)
        assertTrue(startedUrl()!!.endsWith("/bind/email?uid=${player.uid}&token=$token"))
        proxy.openBindMobileWeb(callback)
        assertTrue(startedUrl()!!.endsWith("/bind/mobile?uid=${player.uid}&token=$token"))
        proxy.openRealNameWeb(callback)
        assertTrue(startedUrl()!!.endsWith("/bind/realname?uid=${player.uid}&token=$token"))
        proxy.openVerifyEmailWeb(callback)
        assertTrue(startedUrl()!!.endsWith("/verify/email?uid=${player.uid}&token=$token"))
    }

    @Test
    fun theLoginSuccessTipsShowTheAccountOnlyWithoutAutoLoginCredentials() {
        LoginManager.getInstance().autoUsername = "tester"
        LoginManager.getInstance().autoPassword = "secret"
        proxy.showLoginSuccessTips()
        // Auto-login credentials are set, so no tips popup opens.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow)
        LoginManager.getInstance().clearAccount()
        login()
        proxy.showLoginSuccessTips()
        val tips = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        // After clearAccount and a fresh login, the popup shows tips_enter_game formatted with the
        // nickname.
        assertTrue(texts(tips).contains(StringUtils.safeFormat(MDKTools.getString("tips_enter_game"), "Nick")))
    }

    @Test
    fun theGuestBindTipsLogAGuestInWhomBindSendsToThePhoneBind() {
        login()
        proxy.bind(bindCallback)
        // An app-auth account is not a guest, so bind fails with guest_bind_failed.
        assertEquals(MDKTools.getString("guest_bind_failed"), ShadowToast.getTextOfLatestToast())
        // Cleared so that the await below finds the guest's login.
        flow.logins.clear()
        // As the account screen's guest link asks for them.
        LoginManager.getInstance().showBindAccountTips(true, null)
        assertEquals(MDKTools.getString("tips_bind_account"), element("Common.Alert.Message").text)
        tap("Common.Alert.ConfirmButton")
        val guest = await { flow.logins.firstOrNull() }
        // Confirming logs in a guest whose account name is "guest:" plus the device id.
        assertEquals(Accounts.find("guest:facade-device")!!.uid.toString(), guest.first)
        assertEquals(MDKTools.getString("guest_login_tips"), ShadowToast.getTextOfLatestToast())
        proxy.showLoginSuccessTips()
        val tips = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        assertTrue(texts(tips).contains(MDKTools.getString("guest_login_tips")))
        proxy.bind(bindCallback)
        // For a guest, bind opens Login.PhoneBind.
        assertEquals("Login.PhoneBind", UIStack.lastEventId())
    }

    @Test
    fun aNewDeviceIsVerifiedWithTheCaptchaSentToThePhone() {
        val player = Accounts.register(name = "verify_" + UUID.randomUUID(), phone = "13900000002")
        // DEVICE_GRANT_REQUIRED on the account makes the login start a NewAccountVerifyActivity
        // page instead of completing.
        player.extra[LoginRoutes.DEVICE_GRANT_REQUIRED] = "true"
        flow.authorize("result_code=0&ticket=${Accounts.issueTicket(player)}&nick_name=Nick")
        val page = await { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.takeIf { it.getStringExtra("model") == NewAccountVerifyActivity::class.java.name } }
        // SdkActivity is set up from that intent, so the verify page is shown before its elements
        // are tapped.
        Robolectric.buildActivity(SdkActivity::class.java, page).setup()
        tap("Login.NewDeviceVerify.VerifyButton", JSONObject().put("captcha", "123456"))
        // Verifying before any code was requested gives no_captcha.
        assertEquals(MDKTools.getString("no_captcha"), ShadowToast.getTextOfLatestToast())
        var sent = false
        tap("Login.NewDeviceVerify.GetCaptchaButton", callback = object : INormalCallback {
            override fun onSuccess(message: String) { sent = true }
            override fun onFailed(code: Int, e: Exception) {}
        })
        // Waits until GetCaptchaButton reports success, so that lastCaptcha has the code sent to
        // the phone.
        await { sent.takeIf { it } }
        val captcha = Accounts.lastCaptcha("13900000002")
        tap("Login.NewDeviceVerify.VerifyButton", JSONObject().put("captcha", ""))
        assertEquals(MDKTools.getString("captcha_empty"), ShadowToast.getTextOfLatestToast())
        // This code is sure to differ from the one sent. The server's refusal text comes back as a
        // toast, and nobody is logged in.
        tap("Login.NewDeviceVerify.VerifyButton", JSONObject().put("captcha", if (captcha == "111111") "222222" else "111111"))
        await { ShadowToast.getTextOfLatestToast()?.takeIf { it == "The verification code is wrong." } }
        assertTrue(flow.logins.isEmpty())
        tap("Login.NewDeviceVerify.VerifyButton", JSONObject().put("captcha", captcha))
        assertEquals(player.uid.toString(), await { flow.logins.firstOrNull() }.first)
        // The right code completes the login, and the current account's token belongs to the
        // player.
        assertEquals(player, Accounts.byToken(MDKConfig.getInstance().currentAccount.token))
    }

    @Test
    fun theLoginGoesOnOnlyOnceTheAgreementAlertIsAccepted() {
        val player = Accounts.register(name = "agree_" + UUID.randomUUID())
        proxy.login(null)
        clearStarted()
        tap("Login.MiYouSheLogin.MiYouSheLoginButton")
        val alert = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // Tapping login before the agreement box is checked opens AgreeAlertActivity.
        assertEquals("com.landaRen.sdk.platform.common.view.AgreeAlertActivity", alert.component!!.className)
        tap("Login.ProtocolReConfirm.RefuseButton")
        answer(player)
        // After a refusal, an auth answer logs nobody in.
        assertEquals("", proxy.accountName)

        tap("Login.MiYouSheLogin.MiYouSheLoginButton")
        tap("Login.ProtocolReConfirm.AcceptButton")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // Accepting checks the agreement box, and the same answer then logs the player in.
        assertTrue(element("Login.MiYouSheLogin.UserAgreementCheckBox").isChecked)
        answer(player)
        assertEquals(player.name, await { proxy.accountName.ifEmpty { null } })
    }

    /** The forum app's answer to an auth request, through the game's scheme. */
    private fun answer(player: Accounts.Account) {
        val uri = Uri.parse("mdk://auth?result_code=0&ticket=${Accounts.issueTicket(player)}&nick_name=Nick")
        Robolectric.buildActivity(SchemeActivity::class.java, Intent(Intent.ACTION_VIEW, uri)).setup()
        // idleFor runs posted work and moves the main looper's clock forward by 200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }

    /** The player's tap on an element, once the double-tap interval has passed. */
    private fun tap(id: String, data: JSONObject = JSONObject(), callback: INormalCallback? = null) {
        // idleFor moves the looper's clock forward by 500 ms and runs anything that falls due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        element(id).invocation.invoke(data, callback)
    }

    /**
     * The part of the id before its last dot names the UI, so "Login.NewDeviceVerify.VerifyButton"
     * belongs to "Login.NewDeviceVerify".
     */
    private fun element(id: String) = ReplaceableUIManager.getInterfaceEvent(id.substringBeforeLast('.')).elementsManager().getElement(id)

    /** Every text that a view shows. */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Records "bound" or "bind failed" into heard.
     */
    private val bindCallback = object : BindCallback {
        override fun onSuccess(guestId: String?, aid: String?, token: String?) { heard += "bound" }
        override fun onFailed(msg: String?) { heard += "bind failed" }
    }

    /** The value once the stand-in server's answer has given one. */
    private fun <T> await(value: () -> T?): T {
        var found: T? = null
        // The predicate keeps the last value it read, so the value that ended the wait is returned
        // without reading again. If flow.await returns without one, the test fails with "no
        // answer".
        flow.await { value().also { found = it } != null }
        return found ?: throw AssertionError("no answer")
    }

    private fun logoutCallback(name: String) = object : LogoutCallback {
        override fun onLogoutSuccess() { heard += name }
    }

    /**
     * onFailed and onFailedWithCode both record "pay failed", so either failure path meets the
     * same check.
     */
    private fun payCallback() = object : PayCallback {
        override fun onSuccess(type: Int, orderId: String?, updateUserData: Map<String, Any>) { heard += "paid" }
        override fun onCancel(type: Int, desc: String?) { heard += "pay cancelled" }
        override fun onFailed(type: Int, desc: String?) { heard += "pay failed" }
        override fun onFailedWithCode(type: Int, code: Int, desc: String?) { heard += "pay failed" }
        override fun onUnknown(desc: String?) { heard += "pay unknown" }
    }
}

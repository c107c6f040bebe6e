package com.landaRen.sdk.platform.module.login

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.security.realidentity.RPResult
import com.alibaba.security.realidentity.RPVerify
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.InputLayout
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.UserAgreementView
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.realname.RealNameFlow.views
import com.landaRen.sdk.platform.module.shiren.WaitResultActivity
import com.landaren.combo.MHYCombo
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.plugin.ui.UIStack
import com.taptap.sdk.AccessToken
import example.GameActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import standin.Accounts
import standin.LoginRoutes
import standin.RealNameRoutes
import standin.StandInServer
import java.time.Duration

/** The example game's login, carried on by the SDK's own pages: the game hears one answer. */
@RunWith(RobolectricTestRunner::class)
class LoginThroughItsPagesTest {

    private lateinit var game: GameActivity

    @Before
    fun setUp() {
        StandInServer.start()
        // The example game ships no passport module; an earlier test may have configured one.
        ConfigCenter.currentConfig().passportAppId = ""
        // The UIs that an earlier test left open.
        repeat(10) { ReplaceableUIManager.closeUserInterface(UIStack.lastEventId()) }
        game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        shadowOf(game.application).grantPermissions(Manifest.permission.CAMERA)
        MHYCombo.invoke("account", "realInit", null, 1)
        until { game.results.isNotEmpty() }
        game.results.clear()
        forgetStoredAccounts()
        login()
    }

    /** A new player's device: no account stored from an earlier login. */
    private fun forgetStoredAccounts() = DBManager.getInstance().getAllByLoginTime(true).forEach { DBManager.getInstance().deleteById(it.id) }

    /** The player logs out, so that no account of this test is left current (or being bound) for the next. */
    @After
    fun logOut() {
        MHYCombo.invoke("account", "logoutWithoutConfirm", null, 2)
        until { game.results.any { it.first == 2 } }
    }

    /** The game's login call; it opens the phone screen, whose page the tests drive through its UI. */
    private fun login() {
        MHYCombo.invoke("account", "login", null, 1)
        idle()
        generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.count()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    private fun until(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** A tap on a UI's element, at a player's pace. */
    private fun ui(id: String) {
        ReplaceableUIManager.getInterfaceEvent(id.substringBeforeLast('.')).elementsManager().getElement(id).invocation.invoke(JSONObject(), null)
        idle()
    }

    /** The SDK page started last (Robolectric gives the newest first), built as the system would. */
    private fun page(): ActivityController<SdkActivity> {
        var intent: Intent? = null
        until { generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.toList().firstOrNull()?.also { intent = it } != null }
        return Robolectric.buildActivity(SdkActivity::class.java, intent).setup()
    }

    /** The answers to the login call (their "ret"), once one has come and the SDK has settled. */
    private fun answers(): List<Int> {
        until { game.results.isNotEmpty() }
        // A second answer may still be on its way from the stand-in server.
        val settled = System.currentTimeMillis() + 1_000
        until { System.currentTimeMillis() > settled }
        return game.results.map { JSONObject(it.second).getInt("ret") }
    }

    /** The game heard one answer to its login: the success, with player's token. */
    private fun answeredOnce(player: () -> Accounts.Account?) {
        assertEquals(listOf(0), answers())
        assertEquals(player(), Accounts.byToken(JSONObject(JSONObject(game.results.single().second).getString("msg")).getString("combo_token")))
    }

    /** The account screen: the player ticks its agreement and logs player in with the password. */
    private fun passwordLogin(player: Accounts.Account) {
        ui("Login.PhoneLogin.AccountLoginButton")
        val screen = page().get()
        screen.views(EditText::class.java)[0].setText(player.name)
        screen.views(EditText::class.java)[1].setText("secret1")
        screen.views(CheckBox::class.java).single().performClick()
        screen.views(Button::class.java).single { it.text == MDKTools.getString("login") }.performClick()
    }

    /** Types phone into a phone-and-captcha page, asks for the captcha and types the one the stand-in sent. */
    private fun typePhoneAndCaptcha(screen: SdkActivity, phone: String) {
        val (phoneInput, captchaInput) = screen.views(InputLayout::class.java)
        phoneInput.text = phone
        captchaInput.tvCode.performClick()
        until { ShadowToast.getTextOfLatestToast() == MDKTools.getString("captcha_success") }
        captchaInput.text = Accounts.lastCaptcha(phone)
        screen.views(MainStyleButton::class.java).single().performClick()
    }

    @Test
    fun aPhoneRegisteredFromTheAccountScreenIsAnsweredOnce() {
        ui("Login.PhoneLogin.AccountLoginButton")
        page().get().views(TextView::class.java).single { it.text == MDKTools.getString("register_login") }.performClick()
        val register = page().get()
        // The register screen's agreement icon starts in the state that asks the player to tap it.
        (register.views(UserAgreementView::class.java).single().getChildAt(0)).performClick()
        typePhoneAndCaptcha(register, "13800000401")
        answeredOnce { Accounts.find("13800000401") }
    }

    @Test
    fun aTapTapPlayerWithoutAnAccountBindsAPhoneAndIsAnsweredOnce() {
        AccessToken.signOut()
        ui("Login.PhoneLogin.TapTapButton")
        typePhoneAndCaptcha(page().get(), "13800000402")
        answeredOnce { Accounts.find("13800000402") }
    }

    @Test
    fun aLoginThatAsksForTheFaceIsAnsweredOnceAfterTheScan() {
        val player = Accounts.register(name = "face${System.nanoTime()}", password = "secret1")
        player.extra[RealNameRoutes.REALNAME_OPERATION] = PhoneLoginEntity.BIND_REALPERSON
        passwordLogin(player)
        val face = page()
        // The agreement's tick, then the scan.
        face.get().views(ImageView::class.java).single { it.id == 1 }.performClick()
        RPVerify.nextScan(RPResult.AUDIT_PASS, "0", "scan ended")
        face.get().views(MainStyleButton::class.java).single().performClick()
        val wait = page().get()
        until { wait.isFinishing }
        shadowOf(face.get()).callOnActivityResult(WaitResultActivity.REQUEST_CODE, shadowOf(wait).resultCode, shadowOf(wait).resultIntent)
        answeredOnce { player }
    }

    @Test
    fun aLoginThatAsksForTheRealNameIsAnsweredOnce() {
        val player = Accounts.register(name = "realname${System.nanoTime()}", password = "secret1")
        player.extra[RealNameRoutes.REALNAME_OPERATION] = PhoneLoginEntity.BIND_REALNAME
        passwordLogin(player)
        val form = page().get()
        val (name, number) = form.views(EditText::class.java)
        name.setText("Li Lei")
        number.setText("11010519491231002X")
        form.views(Button::class.java).single().performClick()
        answeredOnce { player }
    }

    @Test
    fun aLoginThatAsksForTheDeviceIsAnsweredOnceWithTheSecondCodeSentToItsPhone() {
        val player = Accounts.register(name = "device${System.nanoTime()}", password = "secret1", phone = "13800000403")
        player.extra[LoginRoutes.DEVICE_GRANT_REQUIRED] = "true"
        passwordLogin(player)
        val verify = page().get()
        verify.views(TextView::class.java).single { it.text == "Verify with phone: 138******03" }
        val captchaInput = verify.views(InputLayout::class.java).single()
        // The player asks for a code, waits out its countdown and asks again, as one whose first code did not come.
        val codes = (1..2).map {
            captchaInput.tvCode.performClick()
            until { captchaInput.tvCode.text == "60s" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
            Accounts.lastCaptcha("13800000403")
        }
        assertNotEquals(codes[0], codes[1])
        captchaInput.text = codes[1]
        verify.views(MainStyleButton::class.java).single().performClick()
        answeredOnce { player }
    }

    @Test
    fun closingTheLoginScreenOrThePageThatCarriesTheLoginOnAnswersCancelOnce() {
        ui("Login.PhoneLogin.CloseButton")
        assertEquals(listOf(-102), answers())
        game.results.clear()
        login()
        AccessToken.signOut()
        ui("Login.PhoneLogin.TapTapButton")
        val bind = page()
        assertEquals(0, game.results.size)
        bind.get().views(TextView::class.java).single { it.text == "X" }.performClick()
        bind.pause().stop().destroy()
        assertEquals(listOf(-102), answers())
    }
}

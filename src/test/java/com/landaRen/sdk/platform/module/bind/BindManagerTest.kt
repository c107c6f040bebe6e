/*
 * Runs BindManager's bind flows through their UIs, invoking elements as a layout would, against
 * accounts kept in Accounts and routes answered through BindRoutes and LoginRoutes. click returns
 * a probe that stays null until the element reports success. GameScreens.await polls such probes,
 * or any other value, until the result is non-null. Accounts.lastCaptcha gives the code sent to a
 * phone or email, and each test gets a new GameScreens from setUp.
 */
package com.landaRen.sdk.platform.module.bind

import android.os.SystemClock
import com.landaRen.sdk.platform.callback.BindSafePhoneCallback
import com.landaRen.sdk.platform.callback.InitCallback
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.module.init.InitManager
import com.landaRen.sdk.platform.module.logout.LogoutManager
import com.landaRen.sdk.platform.module.register.GameScreens
import com.landaren.combo.account.ComboLoginManager
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.Accounts
import standin.BindRoutes
import standin.LoginRoutes

@RunWith(RobolectricTestRunner::class)
class BindManagerTest {

    private lateinit var game: GameScreens
    /**
     * Set by safePhoneCallback.onSuccess and polled after the verify click.
     */
    private var safePhoneBound = false

    private val safePhoneCallback = object : BindSafePhoneCallback {
        override fun onSuccess() {
            safePhoneBound = true
        }

        override fun onBack() {}

        override fun onClose() {}
    }

    @Before
    fun setUp() {
        game = GameScreens()
    }

    /** The game logs out, as before any next login: a bind leaves its account current (and TapTap's, pending too). */
    @After
    fun tearDown() = LogoutManager.getInstance().logout(null)

    @Test
    fun aSafePhoneIsBoundToTheLoggedInAccount() {
        val account = Accounts.register(name = "safe-phone-user", password = "secret1")
        // Opens the Login.SafePhone UI for this account's uid and a freshly issued token.
        BindManager.getInstance().bindSafePhone(safePhoneCallback, account.uid.toString(), Accounts.issueToken(account))
        val phone = "13800000201"
        // Waits until the captcha request reports success, so that lastCaptcha has a code for this
        // phone.
        game.await(click("Login.SafePhone", "GetCaptchaButton", "phone" to phone))
        click("Login.SafePhone", "VerifyButton", "phone" to phone, "captcha" to Accounts.lastCaptcha(phone)!!)
        game.await { safePhoneBound.takeIf { it } }
        assertEquals(phone, account.phone)
    }

    @Test
    fun theAccountsEmailIsVerifiedBeforeItsSafePhone() {
        val email = "verify@example.com"
        val account = Accounts.register(name = "verify-user", password = "secret1", email = email)
        // Passing the email makes the flow start with Login.SafePhoneEmailVerify instead of the
        // phone UI.
        BindManager.getInstance().bindSafePhone(safePhoneCallback, account.uid.toString(), Accounts.issueToken(account), email)
        game.await(click("Login.SafePhoneEmailVerify", "GetCaptchaButton"))
        // Drains the pages started so far, so that started() at the end only sees what follows the
        // verify click.
        started()
        click("Login.SafePhoneEmailVerify", "VerifyButton", "captcha" to Accounts.lastCaptcha(email)!!)
        // A correct email code leads on to the NewBindSafePhoneActivity page.
        assertEquals(NewBindSafePhoneActivity::class.java.name, game.await { started() })
    }

    @Test
    fun aGuestBindsAPhoneAndThePhonesAccountBecomesCurrent() {
        val guest = loginGuest("guest:bind-phone-device")
        InitManager.init(object : InitCallback {
            override fun onSuccess() {}
        })
        BindManager.getInstance().guestBindPhone(null)
        val phone = "13800000202"
        game.await(click("Login.PhoneBind", "GetCaptchaButton", "phone" to phone))
        click("Login.PhoneBind", "BindButton", "phone" to phone, "captcha" to Accounts.lastCaptcha(phone)!!)
        // BOUND_TO is set on the guest once the bind succeeds and holds the uid of the phone's
        // account.
        val aid = game.await { guest.extra[BindRoutes.BOUND_TO] }
        assertEquals(Accounts.find(phone)!!.uid.toString(), aid)
        // Polls until the current account has switched to that uid.
        assertEquals(aid, game.await { MDKConfig.getInstance().currentAccount?.uid?.takeIf { it == aid } })
    }

    @Test
    fun aGuestBindsAnEmailAccountWithItsSinglePassword() {
        val guest = loginGuest("guest:bind-email-device")
        val email = "single@example.com"
        val account = Accounts.register(name = email, password = "secret1", email = email).apply { extra["identity_card"] = "******" }
        BindManager.getInstance().bindEmailSinglePwd(email, true)
        // open gives the started page, and its presenter logs in with the email and the single
        // password, which binds the current guest.
        game.open<BindEmailSinglePwdActivity>().mPresenter.login(email, "secret1")
        assertEquals(account.uid.toString(), game.await { guest.extra[BindRoutes.BOUND_TO] })
    }

    @Test
    fun aTapTapPlayerIsBoundThroughAPhoneAndLoggedIn() {
        val phone = "13800000203"
        BindManager.getInstance().bindTaptapbyPhone("mac-key", "taptap-kid", null)
        val presenter = game.open<TaptapBindPhoneActivity>().mPresenter
        presenter.getCaptcha(phone)
        // The captcha_success toast shows that the code was sent.
        game.await { ShadowToast.getTextOfLatestToast()?.takeIf { it == MDKTools.getString("captcha_success") } }
        presenter.taptapBind(phone, Accounts.lastCaptcha(phone), "mac-key", "taptap-kid")
        // Once bound, taptapAccounts maps the kid to the uid of the phone's account, which also
        // becomes current.
        val uid = game.await { LoginRoutes.taptapAccounts["taptap-kid"] }
        assertEquals(uid, Accounts.find(phone)!!.uid)
        assertEquals(uid.toString(), game.await { MDKConfig.getInstance().currentAccount?.uid })
    }

    @Test
    fun anEmptyOrBadPhoneAShortCaptchaOrARefusedOneBindsNothing() {
        val account = Accounts.register(name = "refused-user", password = "secret1")
        BindManager.getInstance().bindSafePhone(safePhoneCallback, account.uid.toString(), Accounts.issueToken(account))
        // An empty phone gives phone_empty, a 5-digit phone gives invaild_phone, and a 5-digit
        // captcha gives invaild_captcha.
        click("Login.SafePhone", "GetCaptchaButton", "phone" to "")
        assertEquals(MDKTools.getString("phone_empty"), ShadowToast.getTextOfLatestToast())
        click("Login.SafePhone", "GetCaptchaButton", "phone" to "12345")
        assertEquals(MDKTools.getString("invaild_phone"), ShadowToast.getTextOfLatestToast())
        val phone = "13800000204"
        game.await(click("Login.SafePhone", "GetCaptchaButton", "phone" to phone))
        click("Login.SafePhone", "VerifyButton", "phone" to phone, "captcha" to "12345")
        assertEquals(MDKTools.getString("invaild_captcha"), ShadowToast.getTextOfLatestToast())
        // Clears old toasts so that the await below only matches the server's refusal.
        ShadowToast.reset()
        // Picks a code that is sure to differ from the one sent.
        val wrong = if (Accounts.lastCaptcha(phone) == "111111") "222222" else "111111"
        click("Login.SafePhone", "VerifyButton", "phone" to phone, "captcha" to wrong)
        assertEquals("The verification code is wrong.", game.await { ShadowToast.getTextOfLatestToast() })
        // The account still has no phone.
        assertEquals("", account.phone)
    }

    /** A guest logged in on this device, as the SDK keeps it. */
    private fun loginGuest(name: String): Accounts.Account {
        // Registers the guest and makes it MDKConfig's current account, with type 3 and a fresh
        // token; loginCalled is set as well.
        val guest = Accounts.register(name = name)
        ComboLoginManager.loginCalled = true
        MDKConfig.getInstance().currentAccount = Account().apply {
            uid = guest.uid.toString()
            token = Accounts.issueToken(guest)
            type = 3
        }
        return guest
    }

    /** Invokes an element of a UI as its layout does; the answer tells whether it reported success. */
    private fun click(ui: String, element: String, vararg values: Pair<String, String>): () -> Boolean? {
        var success: Boolean? = null
        // Pauses 500 ms before each invoke, so back-to-back clicks are spaced apart.
        SystemClock.sleep(500)
        // The element id is the UI name, a dot, and the element name, and the pairs become the
        // JSON data.
        ReplaceableUIManager.getInterfaceEvent(ui).elementsManager().getElement("$ui.$element").invocation
            .invoke(JSONObject(values.toMap()), object : INormalCallback {
                override fun onSuccess(message: String) {
                    success = true
                }

                override fun onFailed(code: Int, e: Exception) {}
            })
        // onFailed leaves success null, so an await on this probe keeps polling.
        return { success }
    }

    /** The model of the last page started so far. */
    private fun started(): String? {
        var model: String? = null
        // Reads started intents until none is left and returns the last model read. It also stops
        // early at an intent without a model extra, and then returns the model read before that
        // intent.
        while (true) model = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.getStringExtra("model") ?: return model
    }
}

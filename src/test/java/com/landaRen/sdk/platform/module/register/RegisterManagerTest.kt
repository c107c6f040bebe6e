/*
 * Tests phone and email registration through RegisterManager, with a fresh GameScreens for each
 * test. A test starts a register page and calls its layout's action object directly instead of
 * typing. It then reads the outcome from toasts, dialogs, started activities and the Accounts
 * records. Captchas are read back from Accounts.lastCaptcha, and sentTo reads one only after the
 * captcha_success toast has appeared.
 */
package com.landaRen.sdk.platform.module.register

import android.view.View
import com.google.gson.Gson
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.EnsureTipsDialog
import com.landaRen.sdk.platform.common.view.TwoBottomBtnDialog
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.InitConfig
import com.landaRen.sdk.platform.module.register.view.EmailSendLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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

@RunWith(RobolectricTestRunner::class)
class RegisterManagerTest {

    private lateinit var game: GameScreens

    @Before
    fun setUp() {
        // A new GameScreens starts StandInServer and sets MDKConfig on a new Activity, so no test
        // uses another test's Activity.
        game = GameScreens()
    }

    @Test
    fun aPhoneRegistersWithItsCaptchaAndIsLoggedIn() {
        val phone = "13800000101"
        RegisterManager.getInstance().phoneRegister(game.activity)
        // open reads the last activity the SDK started, so it must come right after phoneRegister,
        // before anything else starts a page.
        val action = game.open<PhoneRegisterActivity>().mLayout.action!!
        action.getCaptcha(phone)
        action.login(phone, sentTo(phone))
        // The account exists in Accounts only after the login request has been answered, so the
        // test waits for it.
        val account = game.await { Accounts.find(phone) }
        // An earlier test's account may still be current until this login lands.
        assertEquals(account.uid.toString(), game.await { MDKConfig.getInstance().currentAccount?.uid?.takeIf { it == account.uid.toString() } })
    }

    @Test
    fun anEmailIsCheckedThenItsSendScreenSendsTheCode() {
        val email = "new@example.com"
        MDKConfig.getInstance().initConfig = Gson().fromJson("""{"disable_mmt":true,"enable_email_captcha":true}""", InitConfig::class.java)
        RegisterManager.getInstance().emailRegister(game.activity, true)
        val page = game.open<EmailRegisterActivity>()
        // The taken address is registered first, so the first attempt below meets an existing
        // email and brings up the two-button dialog.
        Accounts.register(name = "taken@example.com", password = "secret1", email = "taken@example.com")
        page.mLayout.action!!.login("taken@example.com", "secret1")
        (ShadowDialog.getLatestDialog() as EnsureTipsDialog).ensureListener!!.onClick(page.mLayout)
        // The two-button dialog only comes after the tips dialog is confirmed and the check is
        // answered, so the test waits for it.
        val exists = game.await { ShadowDialog.getLatestDialog() as? TwoBottomBtnDialog }
        // Each text must appear exactly once in the dialog's views, and the key is the assertion
        // message, so a failure names the missing text.
        for (key in listOf("email_exist", "re_register", "go_login")) {
            val shown = ArrayList<View>().also { exists.window!!.decorView.findViewsWithText(it, MDKTools.getString(key), View.FIND_VIEWS_WITH_TEXT) }
            assertEquals(key, 1, shown.size)
        }
        exists.dismiss()
        page.mLayout.action!!.login(email, "secret1")
        (ShadowDialog.getLatestDialog() as EnsureTipsDialog).ensureListener!!.onClick(page.mLayout)
        val send = game.await { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        // SdkActivity hosts a page by the class name in its model extra, so this shows that the
        // send screen was chosen.
        assertEquals(EmailSendActivity::class.java.name, send.getStringExtra("model"))
        val sendPage = Robolectric.buildActivity(SdkActivity::class.java, send).setup().get()
        (sendPage.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as EmailSendLayout).action!!.sendCode()
        // The test passes once Accounts holds a captcha for the address. Otherwise await throws
        // "no answer" after ten seconds.
        game.await { Accounts.lastCaptcha(email) }
    }

    @Test
    fun anEmptyOrBadPhoneAShortCaptchaOrARefusedOneRegistersNothing() {
        val phone = "13800000102"
        RegisterManager.getInstance().phoneRegister(game.activity)
        val action = game.open<PhoneRegisterActivity>().mLayout.action!!
        // The empty and short phone numbers are refused with a toast that is read straight away,
        // without waiting for any answer.
        action.getCaptcha("")
        assertEquals(MDKTools.getString("phone_empty"), ShadowToast.getTextOfLatestToast())
        action.getCaptcha("12345")
        assertEquals(MDKTools.getString("invaild_phone"), ShadowToast.getTextOfLatestToast())
        action.getCaptcha(phone)
        val captcha = sentTo(phone)
        // A five-digit captcha is refused with invaild_captcha, and the toast is read without
        // waiting.
        action.login(phone, "12345")
        assertEquals(MDKTools.getString("invaild_captcha"), ShadowToast.getTextOfLatestToast())
        // The reset makes sure the awaited toast below can only be the refusal of the wrong code,
        // not the earlier invaild_captcha notice.
        ShadowToast.reset()
        // Chooses a six-digit code that differs from the one sent: 111111, or 222222 if 111111 was
        // the real code.
        action.login(phone, if (captcha == "111111") "222222" else "111111")
        assertEquals("The verification code is wrong.", game.await { ShadowToast.getTextOfLatestToast() })
        // After all four refusals, no account exists for the phone.
        assertNull(Accounts.find(phone))
    }

    /** The captcha that the screen was told is sent. */
    private fun sentTo(phone: String): String {
        // The captcha is read only after the captcha_success toast has shown.
        game.await { ShadowToast.getTextOfLatestToast()?.takeIf { it == MDKTools.getString("captcha_success") } }
        return Accounts.lastCaptcha(phone)!!
    }
}

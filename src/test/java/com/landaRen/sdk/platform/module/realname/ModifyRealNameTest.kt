/*
 * Tests ModifyRealNameManager's flow from a login answer whose operation is MODIFY_REALNAME. A
 * form page takes a name and a number. A check page then sends a captcha to the phone or, when the
 * phone is empty, to the email. A correct captcha makes the server store both values encrypted in
 * the account's extra map. Each page is an SdkActivity that RealNameFlow.nextPage builds from the
 * next started intent, so pages are taken in the order the flow opens them. A wrong captcha leaves
 * the stored values alone and keeps the check page open.
 */
package com.landaRen.sdk.platform.module.realname

import android.view.MotionEvent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.view.InputLayout
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.realname.RealNameFlow.views
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import standin.Accounts

@RunWith(RobolectricTestRunner::class)
class ModifyRealNameTest {

    @Before
    fun setUp() = RealNameFlow.start()

    /** The login asks to modify the real name: the form, then the safety check, then the change. */
    private fun modify(phone: String, email: String, enterCaptcha: (String) -> String): Pair<Accounts.Account, SdkActivity> {
        val (account, entity) = RealNameFlow.login(PhoneLoginEntity.MODIFY_REALNAME, phone, email)
        ModifyRealNameManager.open(entity)
        val form = RealNameFlow.nextPage()
        // views lists inputs in layout order, so the first is the name and the second is the
        // number.
        val (name, number) = form.views(InputLayout::class.java)
        name.text = "Han Meimei"
        number.text = "110105194912310021"
        form.views(MainStyleButton::class.java).single().performClick()

        val check = RealNameFlow.nextPage()
        val captchaInput = check.views(InputLayout::class.java).single()
        val target = phone.ifEmpty { email }
        Accounts.lastCaptcha(target)?.let { Accounts.useCaptcha(target, it) } // one an earlier test left
        captchaInput.tvCode.performClick()
        RealNameFlow.await { Accounts.lastCaptcha(target) != null }
        captchaInput.text = enterCaptcha(Accounts.lastCaptcha(target)!!)
        check.views(MainStyleButton::class.java).single().performClick()
        // Returns on either outcome, the stored realname_crypto or the wrong-code toast, and
        // leaves the verdict to the caller's asserts.
        RealNameFlow.await { account.extra["realname_crypto"] != null || ShadowToast.showedToast("The verification code is wrong.") }
        return account to check
    }

    @Test
    fun modifiesTheRealNameAfterAPhoneCaptcha() {
        val (account, check) = modify("13800000001", "") { it }
        // The expected value is the name encrypted with KEY through RealNameFlow.encrypted.
        assertEquals(RealNameFlow.encrypted("Han Meimei"), account.extra["realname_crypto"])
        RealNameFlow.await { check.isFinishing }
    }

    @Test
    fun modifiesTheRealNameAfterAnEmailCaptcha() {
        val (account, check) = modify("", "player@example.com") { it }
        // The email path checks the stored number under identity_crypto instead.
        assertEquals(RealNameFlow.encrypted("110105194912310021"), account.extra["identity_crypto"])
        RealNameFlow.await { check.isFinishing }
    }

    @Test
    fun theCodeButtonTakesThePlayersTouch() {
        val (_, entity) = RealNameFlow.login(PhoneLoginEntity.MODIFY_REALNAME, "13800000003")
        ModifyRealNameManager.open(entity)
        val form = RealNameFlow.nextPage()
        // zip pairs the form's two inputs, in layout order, with the name and then the number.
        form.views(InputLayout::class.java).zip(listOf("Han Meimei", "110105194912310021")) { input, text -> input.text = text }
        form.views(MainStyleButton::class.java).single().performClick()
        val code = RealNameFlow.nextPage().views(InputLayout::class.java).single().tvCode
        Accounts.lastCaptcha("13800000003")?.let { Accounts.useCaptcha("13800000003", it) }
        // A DOWN then UP touch at (1, 1) goes through dispatchTouchEvent instead of performClick,
        // so the button's touch handling is what asks for the code.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { code.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 1f, 1f, 0)) }
        RealNameFlow.await { Accounts.lastCaptcha("13800000003") != null }
    }

    @Test
    fun aWrongCaptchaLeavesTheRealNameAsItWas() {
        // If the sent code is "000000", "111111" is typed; any other code gets "000000". The typed
        // code therefore always differs from the one sent.
        val (account, check) = modify("13800000002", "") { if (it == "000000") "111111" else "000000" }
        assertNull(account.extra["realname_crypto"])
        // A failed check leaves the page open for another try.
        assertFalse(check.isFinishing)
    }
}

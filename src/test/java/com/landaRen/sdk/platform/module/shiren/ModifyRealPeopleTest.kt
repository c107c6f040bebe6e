/*
 * Tests changing the name of a face-verified account. From the face page the player taps the
 * modify link, fills the name and ID form, then confirms with a captcha sent to the account's
 * phone. Pages are taken with RealNameFlow.nextPage in the order they start. Results go back one
 * page at a time through returnResult: from the check page to the form, then from the form to the
 * face page.
 */
package com.landaRen.sdk.platform.module.shiren

import android.widget.TextView
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.InputLayout
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.realname.RealNameFlow
import com.landaRen.sdk.platform.module.realname.RealNameFlow.views
import com.landaRen.sdk.platform.module.shiren.modify.ModifyRealPeopleActivity
import com.landaRen.sdk.platform.module.shiren.modify.ModifyVerifyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.Accounts

@RunWith(RobolectricTestRunner::class)
class ModifyRealPeopleTest {

    @Before
    fun setUp() = RealNameFlow.start()

    /** Two accounts in a row: each checks its own phone before its change. */
    @Test
    fun modifiesTheRealPersonsNameFromTheFacePageAfterAPhoneCaptcha() {
        // A second phone checks that each run reads the captcha for its own number, not the one
        // left by the first run.
        modify("13800000003")
        modify("13800000004")
    }

    private fun modify(phone: String) {
        val (account, entity) = RealNameFlow.login(PhoneLoginEntity.BIND_REALPERSON, phone = phone)
        RealPersonManager.open(entity)
        val face = RealNameFlow.nextPage()
        // The link is found by its displayed text, so this depends on the real_people_modify
        // string.
        face.views(TextView::class.java).single { it.text == MDKTools.getString("real_people_modify") }.performClick()

        val form = RealNameFlow.nextPage()
        val (name, number) = form.views(InputLayout::class.java)
        name.text = "Wei Hua"
        number.text = "110105194912310021"
        form.views(MainStyleButton::class.java).single().performClick()

        val check = RealNameFlow.nextPage()
        val captchaInput = check.views(InputLayout::class.java).single()
        captchaInput.tvCode.performClick()
        // Clicking tvCode asks for the captcha, and the test waits until Accounts holds one for
        // this phone before typing it in.
        RealNameFlow.await { Accounts.lastCaptcha(phone) != null }
        captchaInput.text = Accounts.lastCaptcha(phone)
        check.views(MainStyleButton::class.java).single().performClick()
        RealNameFlow.await { check.isFinishing }
        // The form finishes only after the check page's result reaches it under
        // ModifyVerifyActivity.REQUEST_CODE.
        RealNameFlow.returnResult(check, form, ModifyVerifyActivity.REQUEST_CODE)

        RealNameFlow.await { form.isFinishing }
        assertEquals(RealNameFlow.encrypted("Wei Hua"), account.extra["realname_crypto"])
        RealNameFlow.returnResult(form, face, ModifyRealPeopleActivity.REQUSET_CODE)
        // Once the form's result reaches the face page, the page shows the name masked as six
        // asterisks.
        assertTrue(face.views(TextView::class.java).any { it.text == "******" })
    }
}

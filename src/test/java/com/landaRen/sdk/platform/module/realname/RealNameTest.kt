/*
 * Drives the real-name binding page under Robolectric. Each test logs in an account that needs a
 * real name, opens the page through RealNameManager, fills the page's two EditText fields and
 * clicks its single Button. A successful submit is checked by the encrypted name and ID in the
 * account's extra map and by the page finishing. Refused submits are checked by the toast each one
 * leaves, by nothing being stored and by the page staying open.
 */
package com.landaRen.sdk.platform.module.realname

import android.widget.Button
import android.widget.EditText
import com.landaRen.sdk.platform.callback.RealNameCallback
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.realname.RealNameFlow.views
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RealNameTest {

    @Before
    fun setUp() = RealNameFlow.start()

    @Test
    fun aPlayerWithoutARealNameIsAskedForItAndSubmitsNameAndId() {
        val (account, _) = RealNameFlow.login(PhoneLoginEntity.BIND_REALNAME)
        var bound = false
        RealNameManager.getInstance().open(object : RealNameCallback {
            override fun onSuccess() {
                bound = true
            }
        }, 1)
        val page = RealNameFlow.nextPage()
        // The destructuring takes the first EditText as the name and the second as the ID, so it
        // depends on the order views returns them in.
        val (name, number) = page.views(EditText::class.java)
        name.setText("Li Lei")
        number.setText("11010519491231002X")
        page.views(Button::class.java).single().performClick()

        // onSuccess may run later than the click, so the test waits for bound to turn true before
        // it reads the stored values.
        RealNameFlow.await { bound }
        assertEquals(RealNameFlow.encrypted("Li Lei"), account.extra["realname_crypto"])
        assertEquals(RealNameFlow.encrypted("11010519491231002X"), account.extra["identity_crypto"])
        assertTrue(page.isFinishing)
    }

    @Test
    fun anEmptyNameOrIdOrABadIdEndsWithItsNotice() {
        val (account, _) = RealNameFlow.login(PhoneLoginEntity.BIND_REALNAME)
        RealNameManager.getInstance().open(1)
        val page = RealNameFlow.nextPage()
        val (name, number) = page.views(EditText::class.java)
        val ensure = page.views(Button::class.java).single()
        // Each case pairs the typed name and ID with the string key of the toast it must raise: an
        // empty name, an empty ID, an ID with a letter inside it, and an ID only 13 characters
        // long.
        for ((entered, notice) in listOf(
            ("" to "11010519491231002X") to "name_empty",
            ("Li Lei" to "") to "realname_empty",
            ("Li Lei" to "1101X5194912310021") to "invaild_realname",
            ("Li Lei" to "1101051949123") to "invaild_realname"
        )) {
            name.setText(entered.first)
            number.setText(entered.second)
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            ensure.performClick()
            RealNameFlow.await { RealNameFlow.toast() == MDKTools.getString(notice) }
        }
        // None of the four cases passed the checks, so nothing was encrypted into the account and
        // the page is still open.
        assertNull(account.extra["realname_crypto"])
        assertFalse(page.isFinishing)
    }
}

/*
 * Tests the face check that RealPersonManager opens for a login flagged BIND_REALPERSON. scan logs
 * in and marks the account's operation, then opens the face page and clicks the ImageView with id
 * 1. It queues the outcome RPVerify will report and starts the scan with the page's single
 * MainStyleButton. A passed scan opens a wait page that finishes with RESULT_OK and sets the
 * operation to None. A failed or cancelled scan only shows a toast and leaves the operation and
 * the face page as they were.
 */
package com.landaRen.sdk.platform.module.shiren

import android.widget.ImageView
import com.alibaba.security.realidentity.RPResult
import com.alibaba.security.realidentity.RPVerify
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.realname.RealNameFlow
import com.landaRen.sdk.platform.module.realname.RealNameFlow.views
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FaceVerifyTest {

    @Before
    fun setUp() = RealNameFlow.start()

    /** The login asks for a face check: the page opens, the player agrees and starts the scan. */
    private fun scan(result: RPResult, code: String) = RealNameFlow.login(PhoneLoginEntity.BIND_REALPERSON).let { (account, entity) ->
        account.extra[RealNameFlow.OPERATION] = PhoneLoginEntity.BIND_REALPERSON
        RealPersonManager.open(entity)
        val face = RealNameFlow.nextPage()
        face.views(ImageView::class.java).single { it.id == 1 }.performClick()
        // The outcome is queued before the click that starts the scan.
        RPVerify.nextScan(result, code, "scan ended")
        face.views(MainStyleButton::class.java).single().performClick()
        Triple(account, face, result)
    }

    @Test
    fun faceVerificationPassesAfterWaitingForTheResult() {
        val (account, face) = scan(RPResult.AUDIT_PASS, "0")
        val wait = RealNameFlow.nextPage()
        // The wait page is still open right after it starts, and finishes only once the result has
        // come back.
        assertFalse(wait.isFinishing)
        RealNameFlow.await { wait.isFinishing }
        assertEquals(WaitResultActivity.RESULT_OK, shadowOf(wait).resultCode)
        assertEquals("None", account.extra[RealNameFlow.OPERATION])

        // Once the wait page's result is handed to the face page under REQUEST_CODE, the face page
        // must finish.
        RealNameFlow.returnResult(wait, face, WaitResultActivity.REQUEST_CODE)
        assertTrue(face.isFinishing)
    }

    @Test
    fun aFailedOrCancelledScanEndsWithItsNotice() {
        // Both codes are reported with AUDIT_NOT, and each code expects its own toast key.
        for ((code, notice) in listOf("3101" to "real_people_verify_fail", "-1" to "real_people_verify_cancel")) {
            val (account, face) = scan(RPResult.AUDIT_NOT, code)
            RealNameFlow.await { RealNameFlow.toast() == MDKTools.getString(notice) }
            // No wait page is started, the operation keeps the value set in scan, and the face
            // page stays open.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
            assertEquals(PhoneLoginEntity.BIND_REALPERSON, account.extra[RealNameFlow.OPERATION])
            assertFalse(face.isFinishing)
        }
    }
}

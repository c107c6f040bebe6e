/*
 * Tests DBManager's stored accounts: ordering by login time, leaving out the type 4 rows saved
 * through saveTapTapAccount, updating the row of an existing uid, and keeping only one guest row
 * and one saveTapTapAccount row. DBManager is a shared singleton, so setUp deletes every row
 * before each test.
 */
package com.landaRen.sdk.platform.common.utils

import android.app.Activity
import com.landaRen.sdk.platform.entity.Account
import com.torvinor.openapi.ComboApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DBManagerTest {

    private val db = DBManager.getInstance()

    @Before
    fun setUp() {
        ComboApplication.init(Robolectric.buildActivity(Activity::class.java).setup().get())
        db.init()
        db.getAllByLoginTime(true).forEach { db.deleteById(it.id) }
    }

    /**
     * loginAccount and token are built from uid, so uid "3" gives token "token3", which is checked
     * below.
     */
    private fun account(uid: String, type: Int, time: Long) = Account().apply {
        this.uid = uid
        this.type = type
        this.loginAccount = "user$uid"
        this.token = "token$uid"
        this.loginTime = time
    }

    @Test
    fun savesAccountsAndGivesThemBackNewestLoginFirstWithAndWithoutTapTap() {
        db.saveOrUpdate(account("1", 1, 100))
        db.saveTapTapAccount(account("2", 4, 300))
        db.saveOrUpdate(account("3", 2, 200))

        // Newest login comes first: times 300, 200 and 100 give "2", "3", "1". With false, the
        // type 4 row "2" is left out.
        assertEquals(listOf("2", "3", "1"), db.getAllByLoginTime(true).map { it.uid })
        assertEquals(listOf("3", "1"), db.getAllByLoginTime(false).map { it.uid })
        assertEquals("2", db.first?.uid)
        assertEquals("3", db.firstNotTapTap?.uid)
        assertEquals("token3", db.getFirstByType(2)?.token)

        // A new login of a stored account updates its row instead of adding one.
        db.saveOrUpdate(account("1", 1, 400).apply { token = "fresh" })
        // There are still three rows, and uid "1" now has time 400, so it comes first.
        assertEquals(listOf("1", "2", "3"), db.getAllByLoginTime(true).map { it.uid })
        assertEquals("fresh", db.first?.token)
    }

    @Test
    fun keepsOneGuestAndOneTapTapLoginAndDeletes() {
        db.saveGuestAccount(account("g1", 3, 100))
        db.saveGuestAccount(account("g2", 3, 200))
        db.saveTapTapAccount(account("t1", 4, 300))
        db.saveTapTapAccount(account("t2", 4, 400))
        // Each later guest save and each later saveTapTapAccount save replaces the earlier one,
        // which leaves t2 (400) before g2 (200).
        assertEquals(listOf("t2", "g2"), db.getAllByLoginTime(true).map { it.uid })

        db.deleteGuest()
        assertNull(db.getFirstByType(3))
        db.deleteById(db.first!!.id)
        assertNull(db.first)
    }
}

package com.landaRen.sdk.platform.common.utils

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.google.gson.Gson
import com.landaRen.sdk.platform.entity.Account
import com.torvinor.openapi.ComboApplication

/**
 * The accounts that logged in on this device, in the app's SQLite database: one row per uid and
 * type, newest login first. Guests are type 3 and TapTap logins type 4; one of each is kept.
 */
class DBManager private constructor() {

    private var helper: Helper? = null

    private class Helper(val context: Context) : SQLiteOpenHelper(context, "mdk_accounts.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE account (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, type INTEGER, login_time INTEGER, data TEXT)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    /** The database of the current Application (a new Application opens its own). */
    private fun db(): SQLiteDatabase {
        val context = ComboApplication.getContext()
        val current = helper?.takeIf { it.context === context } ?: Helper(context).also { helper = it }
        return current.writableDatabase
    }

    fun init() {
        db()
    }

    /** Stores the account, or updates the row of the same uid and type; returns it with its id. */
    fun saveOrUpdate(account: Account?): Account? {
        account ?: return null
        if (account.loginTime <= 0) account.loginTime = System.currentTimeMillis()
        val db = db()
        val existing = query("uid = ? AND type = ?", arrayOf(account.uid.orEmpty(), account.type.toString())).firstOrNull()
        if (existing != null) account.id = existing.id
        val values = ContentValues().apply {
            put("uid", account.uid.orEmpty())
            put("type", account.type)
            put("login_time", account.loginTime)
        }
        if (existing == null) {
            account.id = db.insert("account", null, values).toInt()
        }
        values.put("data", gson.toJson(account))
        db.update("account", values, "id = ?", arrayOf(account.id.toString()))
        return account
    }

    /** Stores a guest (type 3) in place of any earlier one. */
    fun saveGuestAccount(account: Account): Account? {
        deleteGuest()
        account.type = 3
        return saveOrUpdate(account)
    }

    /** Stores a TapTap login (type 4) in place of any earlier one. */
    fun saveTapTapAccount(account: Account): Account? {
        db().delete("account", "type = 4 AND uid != ?", arrayOf(account.uid.orEmpty()))
        account.type = 4
        return saveOrUpdate(account)
    }

    fun deleteById(id: Int) {
        db().delete("account", "id = ?", arrayOf(id.toString()))
    }

    fun deleteGuest() {
        db().delete("account", "type = 3", null)
    }

    /** The latest login. */
    val first: Account?
        get() = query(null, null).firstOrNull()

    /** The latest login that is not TapTap's. */
    val firstNotTapTap: Account?
        get() = query("type != 4", null).firstOrNull()

    fun getFirstByType(type: Int): Account? = query("type = ?", arrayOf(type.toString())).firstOrNull()

    fun getAllByLoginTime(includeTapTap: Boolean): MutableList<Account> =
        if (includeTapTap) query(null, null) else query("type != 4", null)

    private fun query(selection: String?, args: Array<String>?): MutableList<Account> {
        val list = mutableListOf<Account>()
        db().query("account", arrayOf("id", "data"), selection, args, null, null, "login_time DESC, id DESC").use { cursor ->
            while (cursor.moveToNext()) {
                gson.fromJson(cursor.getString(1), Account::class.java)?.let {
                    it.id = cursor.getInt(0)
                    list.add(it)
                }
            }
        }
        return list
    }

    companion object {
        private val gson = Gson()
        @JvmField
        val instance = DBManager()

        @JvmStatic
        fun getInstance(): DBManager = instance
    }
}

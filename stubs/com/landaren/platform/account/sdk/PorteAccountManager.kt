/*
 * Stand-in for the passport sign-in SDK's account list on the device: the accounts it logged in,
 * newest first, the current one and the login status, in SharedPreferences.
 */
package com.landaren.platform.account.sdk

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.landaren.platform.account.sdk.bean.Account
import org.json.JSONArray

object PorteAccountManager {

    private const val LOGIN_TYPE_TAPTAP = 4
    private val gson = Gson()
    private var numberLimit = Int.MAX_VALUE

    private val prefs: SharedPreferences?
        get() = Porte.context?.getSharedPreferences("porte_accounts", Context.MODE_PRIVATE)

    private fun load(): MutableList<Account> =
        prefs?.getString("accounts", null)?.let { gson.fromJson(it, Array<Account>::class.java).toMutableList() } ?: mutableListOf()

    private fun store(list: List<Account>) {
        prefs?.edit()?.putString("accounts", gson.toJson(list.sortedByDescending { it.loginTime }.take(numberLimit)))?.apply()
    }

    internal fun find(aid: String): Account? = load().firstOrNull { it.aid == aid }

    /** Keeps a new login first in the list, as the current account, and marks the device logged in. */
    internal fun saveLogin(account: Account, loginType: Int): Account {
        account.loginType = loginType
        account.loginTime = System.currentTimeMillis()
        store(listOf(account) + load().filter { it.aid != account.aid })
        prefs?.edit()?.putString("current", account.aid)?.putBoolean("login_status", true)?.apply()
        return account
    }

    /** Refreshes a kept account from the server's answer, keeping how and when it logged in. */
    internal fun update(account: Account): Account {
        val list = load()
        val kept = list.firstOrNull { it.aid == account.aid } ?: return account
        account.loginType = kept.loginType
        account.loginTime = kept.loginTime
        store(list.map { if (it.aid == account.aid) account else it })
        return account
    }

    fun getLoginStatus(): Boolean = prefs?.getBoolean("login_status", false) ?: false

    fun setLoginStatus(status: Boolean) {
        prefs?.edit()?.putBoolean("login_status", status)?.apply()
    }

    fun getCurrentAccount(): Account? = prefs?.getString("current", null)?.let { find(it) }

    fun updateToken(aid: String, token: String) {
        val list = load()
        list.firstOrNull { it.aid == aid }?.tokenStr = token
        store(list)
    }

    fun clearCurrentAccount() {
        prefs?.edit()?.remove("current")?.apply()
    }

    /** Removes an account from the device; with isServer its token is also logged out on the server. */
    fun deleteByAid(aid: String, isServer: Boolean) {
        val account = find(aid) ?: return
        if (getCurrentAccount()?.aid == aid) clearCurrentAccount()
        store(load().filter { it.aid != aid })
        if (isServer) Porte.post("/passport/logout", mapOf("token" to account.tokenStr), null) {}
    }

    fun accounts(includeTapTap: Boolean): MutableList<Account> =
        load().filter { includeTapTap || it.loginType != LOGIN_TYPE_TAPTAP }.toMutableList()

    fun firstAccount(includeTapTap: Boolean): Account? = accounts(includeTapTap).firstOrNull()

    fun setAccountNumberLimit(value: Int) {
        numberLimit = value
        store(load())
    }

    /** Takes in the accounts another SDK kept (a JSON array); with loginStatus the newest is current. */
    fun updateAccounts(jsonArrayStr: String?, loginStatus: Boolean) {
        val array = JSONArray(jsonArrayStr ?: "[]")
        val kept = load()
        val moved = (0 until array.length()).map { array.getJSONObject(it) }.map {
            Account().apply {
                aid = it.optString("aid")
                accountName = it.optString("name")
                mobile = it.optString("mobile")
                email = it.optString("email")
                nickName = it.optString("nick_name")
                tokenStr = it.optString("token")
                loginTime = it.optLong("login_stamp")
                loginType = it.optInt("login_type")
                isEmailVerify = it.optString("is_email_verify") == "1"
                realName = it.optString("real_name")
                identity = it.optString("identity_card")
            }
        }.filter { m -> kept.none { it.aid == m.aid } }
        store(kept + moved)
        setLoginStatus(loginStatus)
        if (loginStatus && getCurrentAccount() == null) {
            firstAccount(true)?.let { prefs?.edit()?.putString("current", it.aid)?.apply() }
        }
    }
}

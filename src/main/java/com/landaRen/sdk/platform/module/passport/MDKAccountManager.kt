/*
 * Gives the SDK one account API over two stores. When MDKInternal.isOpenPassport() is true,
 * accounts come from the passport platform and are converted into legacy Account objects by
 * accountFromPassport. Otherwise they come from DBManager, MDKConfig and the "login_status"
 * preference. Type-3 accounts are always read from and deleted in DBManager, even in passport
 * mode, and are merged with passport accounts by loginTime. checkUserState refreshes the current
 * account from the server, and accountListTransfer copies the local database into the passport
 * platform once, guarded by the platform's accountsTransferStatus flag.
 */
package com.landaRen.sdk.platform.module.passport

import android.text.TextUtils
import com.torvinor.module.platform.TokenInvalidAction
import com.torvinor.module.platform.http.SimpleSubscriber
import com.landaRen.sdk.platform.MDKInternal
import com.landaRen.sdk.platform.callback.CheckUserStateCallback
import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.kibana.MDKKibanaReport
import com.landaRen.support.http.APIException
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaren.combo.account.ComboLoginManager
import com.landaren.combo.utils.JSONHelper
import com.landaren.platform.account.sdk.bean.Account as PassportAccount
import com.landaren.platform.account.sdk.callback.ILoginCallback
import org.json.JSONArray
import org.json.JSONObject

object MDKAccountManager {

    /**
     * 获取当前账号
     * @return
     */
    @JvmStatic
    fun getCurrentAccount(): Account? {
       // Until ComboLoginManager.loginCalled is set, every caller sees no account, so
       // updateAccount and both checkUserState overloads do nothing useful before login has been
       // invoked.
       if (!ComboLoginManager.loginCalled) {
           return null
       }
        // A type-3 current account held in MDKConfig takes priority over the passport platform's
        // current account.
        val mdkAccount = MDKConfig.getInstance().currentAccount
        // type 3 为TapTap账号
        if (mdkAccount != null && mdkAccount.type == 3) {
            return mdkAccount
        }
        return if (MDKInternal.isOpenPassport()) {
            // Yields null when the passport platform is missing or has no current account, since
            // accountFromPassport maps null to null.
            accountFromPassport(MDKInternal.passportPlatform()?.currentAccount)
        } else {
            // Reads the same MDKConfig value again, so in non-passport mode the result is whatever
            // MDKConfig holds, of any type.
            MDKConfig.getInstance().currentAccount
        }
    }

    /**
     * 更新当前SDK内部的Token
     * @param token 新的Token
     */
    @JvmStatic
    fun updateAccount(token: String) {
       // Does nothing when there is no current account, for example before login has been called.
       getCurrentAccount()?.let { account ->
           if (account.type == 3) {
               // Type-3 tokens are never changed through this method.
               return
           }
           if (MDKInternal.isOpenPassport()) {
               // In passport mode the new token is stored on the platform, keyed by the account's
               // uid; the converted Account object is not changed.
               MDKInternal.passportPlatform()?.updateToken(account.uid, token)
           } else {
               // In non-passport mode the token is set on the account and then persisted, so the
               // database copy matches.
               account.token = token
               DBManager.getInstance().saveOrUpdate(account)
           }
       }
    }

    /**
     * 获取游客登录状态
     *
     * @return
     */
    val loginStatus: Boolean
        get() = if (MDKInternal.isOpenPassport()) {
            // A missing passport platform reads as false.
            MDKInternal.passportPlatform()?.loginStatus ?: false
        } else {
            // The preference stores the inverse of the status, so it is negated here. For example,
            // setLoginStatus(true) stores false, and this getter returns !false = true.
            !PreferenceTools.getBoolean(MDKConfig.getInstance().activity, "login_status")
        }

    /**
     * 设置游客登录状态
     *
     * @param status 登录状态
     */
    fun setLoginStatus(status: Boolean) {
        // The preference is written in both modes. This matters because accountListTransfer and
        // the non-passport checkUserState callbacks read it directly.
        val activity = MDKConfig.getInstance().activity
        // 本地保存的是取反后的值
        PreferenceTools.saveBoolean(activity, "login_status", !status)
        // In passport mode the same non-inverted status is also mirrored to the platform.
        if (MDKInternal.isOpenPassport()) {
            MDKInternal.passportPlatform()?.apply {
                loginStatus = status
            }
        }
    }

    /**
     * 获取最近登录的账号
     * @param includeTapTap 是否包含TapTap账号
     * @return
     */
    fun getFirstAccount(includeTapTap: Boolean): Account? {
        // includeTapTap is passed only to the passport query. The DB's type-3 account is
        // considered in every case and wins only when it is strictly newer. A null passport result
        // counts as loginTime 0. Example: passport 1000, type-3 1500 gives the type-3 account;
        // with equal times the passport account is returned.
        return if (MDKInternal.isOpenPassport()) {
            val account = accountFromPassport(MDKInternal.passportPlatform()?.firstAccount(includeTapTap))
            val tapAccount = DBManager.getInstance().getFirstByType(3)
            if (tapAccount != null && tapAccount.loginTime > (account?.loginTime ?: 0L)) {
                tapAccount
            } else {
                account
            }
        } else {
            // Non-passport mode picks between two DB queries and does no merging.
            if (includeTapTap) {
                DBManager.getInstance().first
            } else {
                DBManager.getInstance().firstNotTapTap
            }
        }
    }

    /**
     * 按登录时间倒序排列
     * @param includeTapTap 是否包含TapTap账号
     * @return
     */
    fun getAllByLoginTime(includeTapTap: Boolean): MutableList<Account> {
        // When a type-3 account exists in the DB, it is appended to the passport list and
        // everything is re-sorted newest first, whatever includeTapTap is. Example: passport times
        // [900, 500] plus type-3 at 700 gives [900, 700, 500].
        return if (MDKInternal.isOpenPassport()) {
            val tapAccount = DBManager.getInstance().getFirstByType(3)
            tapAccount?.let {
                (accountListFromPassport(includeTapTap) + tapAccount)
                    .sortedWith(compareByDescending { it.loginTime })
                    .toMutableList()
            } ?: let {
                // With no type-3 account, the passport list is returned in the order the platform
                // gave it.
                accountListFromPassport(includeTapTap)
            }
        } else {
            DBManager.getInstance().getAllByLoginTime(includeTapTap)
        }
    }

    /**
     * 删除账号
     * @param account 待删除的账号
     */
    fun deleteAccount(account: Account) {
        // Type-3 accounts are removed through DBManager.deleteGuest in both modes, and the method
        // returns before any passport call.
        if (account.type == 3) {
            DBManager.getInstance().deleteGuest()
            return
        }
        if (MDKInternal.isOpenPassport()) {
            // Passport accounts are deleted by uid, the field that accountFromPassport fills from
            // aid.
            MDKInternal.passportPlatform()?.deleteAccountByAid(account.uid, true)
        } else {
            // Local accounts are deleted by their database id, not by uid.
            DBManager.getInstance().deleteById(account.id)
        }
    }

    /**
     * 将新版账号的信息转换为旧账号
     */
    fun accountFromPassport(passportAccount: PassportAccount?): Account? {
        // Field mapping: aid becomes uid, loginType becomes type, and the boolean isEmailVerify
        // becomes the string "1" or "0". Fields not set here, such as loginAccount and id, keep
        // the defaults of Account().
        if (passportAccount == null) return null
        return Account().apply {
            this.mid = passportAccount.mid
            this.email = passportAccount.email
            this.emailVerify = if (passportAccount.isEmailVerify) "1" else "0"
            this.identityCard = passportAccount.identity
            this.mobile = passportAccount.mobile
            this.name = passportAccount.accountName
            this.realName = passportAccount.realName
            this.token = passportAccount.tokenStr
            this.uid = passportAccount.aid
            this.loginTime = passportAccount.loginTime
            this.type = passportAccount.loginType
            this.nickName = passportAccount.nickName
            this.accountType = passportAccount.accountType
        }
    }

    /**
     * If there is no current account, this shows a message and returns without ever invoking the
     * callback.
     */
    fun checkUserState(callback: CheckUserStateCallback?) {
        val currentAccount = getCurrentAccount() ?: run {
            MDKTools.toastOrLog(MDKTools.getString("login_first"))
            return
        }
        // Without a uid or token no refresh is attempted. The callback receives the locally stored
        // values, and the state is reported with code -1.
        if (TextUtils.isEmpty(currentAccount.uid) || TextUtils.isEmpty(currentAccount.token)) {
            callback?.onResult(
                currentAccount.notNullEmail,
                currentAccount.notNullMobile,
                currentAccount.notNullIdentityCard,
                currentAccount.notNullEmailVerify
            )
            MDKKibanaReport.report("account", "check_user_state_async", -1, currentAccount.toString())
            return
        }
        val params = HashMap<String, String>()
        params["uid"] = currentAccount.uid
        params["token"] = currentAccount.token
        if (MDKInternal.isOpenPassport()) {
            MDKInternal.passportPlatform()?.refreshAccount(object : ILoginCallback {
                override fun onSuccess(account: PassportAccount?) {
                    // Each field falls back to the local value when the refreshed account lacks
                    // it. emailVerify has no such fallback, so a null account yields "0".
                    val email = account?.email ?: currentAccount.notNullEmail
                    val mobile = account?.mobile ?: currentAccount.notNullMobile
                    val identity = account?.identity ?: currentAccount.notNullIdentityCard
                    val emailVerify = if (account?.isEmailVerify == true) "1" else "0"
                    callback?.onResult(email, mobile, identity, emailVerify)
                }

                // On failure the callback still gets the local values, so callers are not left
                // waiting.
                override fun onFailed(code: Int, msg: String) {
                    callback?.onResult(
                        currentAccount.notNullEmail,
                        currentAccount.notNullMobile,
                        currentAccount.notNullIdentityCard,
                        currentAccount.notNullEmailVerify
                    )
                }

                // On cancel the callback is never invoked.
                override fun onCancel(code: Int) {
                    // nothing
                }

            })
        } else {
            // Asks the server to log in again with the stored uid and token.
            AccountService.autoLogin(params)
                    .subscribe(object : SimpleSubscriber<PhoneLoginEntity>() {
                        // Any error, of whatever type, falls back to the local values.
                        override fun onError(e: Throwable) {
                            callback?.onResult(
                                currentAccount.notNullEmail,
                                currentAccount.notNullMobile,
                                currentAccount.notNullIdentityCard,
                                currentAccount.notNullEmailVerify
                            )
                        }

                        // When callback is null the whole body is skipped, so the refreshed
                        // account is not saved either.
                        override fun call(phoneLoginEntity: PhoneLoginEntity) {
                            if (callback != null) {
                                // A true preference value means logged out, because the preference
                                // stores the inverse of the login status; in that case the
                                // callback is not invoked.
                                val logouted = PreferenceTools.getBoolean(MDKConfig.getInstance().activity, "login_status")
                                if (!logouted) {
                                    val newAccount = phoneLoginEntity.account.toAccount()
                                    // The current account is re-read so a response for an account
                                    // the user has since switched away from is discarded; the
                                    // callback is then never invoked.
                                    val accountId = getCurrentAccount()?.uid ?: ""
                                    //检测是否中途切号了
                                    if (accountId != newAccount.uid) return
                                    // A response without a token is also dropped silently, keeping
                                    // the stored token usable.
                                    if (TextUtils.isEmpty(newAccount.token)) return
                                    // 沿用原账号的登录名和昵称
                                    newAccount.loginAccount = currentAccount.loginAccount
                                    newAccount.nickName = currentAccount.nickName
                                    // 沿用原账号的登录类型
                                    newAccount.type = currentAccount.type
                                    // The value returned by saveOrUpdate becomes MDKConfig's
                                    // current account, so later getCurrentAccount calls see the
                                    // refreshed data.
                                    MDKConfig.getInstance().currentAccount = DBManager.getInstance().saveOrUpdate(newAccount)
                                    val loginEntity = phoneLoginEntity.account
                                    // Here the callback gets the server's values, not the merged
                                    // local ones.
                                    callback.onResult(loginEntity.email, loginEntity.mobile, loginEntity.identityCard, loginEntity.getEmailVerify())
                                }
                            }
                        }
                    })
        }

    }


    /**
     * 通过原有/新增接口判断用户信息，返回json字符串形式
     *
     * @return JSON字符串
     */
    fun checkUserState(): String {
        // Returns right away with the values stored now. Any refresh started below runs in the
        // background and never changes the returned JSON. With no account, every key maps to an
        // empty string.
        val jsonMap = HashMap<String, String>()
        jsonMap["email"] = ""
        jsonMap["mobile"] = ""
        jsonMap["idcard"] = ""
        jsonMap["is_email_verify"] = ""
        val currentAccount = getCurrentAccount() ?: run {
            MDKTools.toastOrLog(MDKTools.getString("login_first"))
            return JSONHelper.toJSONString(jsonMap)
        }
        jsonMap["email"] = currentAccount.notNullEmail
        jsonMap["mobile"] = currentAccount.notNullMobile
        jsonMap["idcard"] = currentAccount.notNullIdentityCard
        jsonMap["is_email_verify"] = currentAccount.notNullEmailVerify
        // With no uid or token the local values are returned, and the state is reported with code
        // -1.
        if (TextUtils.isEmpty(currentAccount.uid) || TextUtils.isEmpty(currentAccount.token)) {
            MDKKibanaReport.report("account", "check_user_state_sync", -1, currentAccount.toString())
            return JSONHelper.toJSONString(jsonMap)
        }
        val params = HashMap<String, String>()
        params["uid"] = currentAccount.uid
        params["token"] = currentAccount.token
        if (MDKInternal.isOpenPassport()) {
            MDKInternal.passportPlatform()?.refreshAccount(object : ILoginCallback {
                override fun onSuccess(account: PassportAccount?) {}
                override fun onFailed(code: Int, msg: String) {
                    // Only failures that PassportBridge classifies as an invalid token trigger
                    // TokenInvalidAction; others are ignored.
                    if (PassportBridge.isTokenInvalid(code)) {
                        LogUtils.d("check user state failed,code:$code message:$msg")
                        TokenInvalidAction.invoke(MDKConfig.getInstance().activity, msg, null)
                    }
                }

                override fun onCancel(code: Int) {
                    // nothing
                }
            })
        } else {
            AccountService.autoLogin(params)
                .subscribe(object : SimpleSubscriber<PhoneLoginEntity>() {
                    override fun onError(e: Throwable) {
                        // Only an APIException with code -210 triggers TokenInvalidAction; every
                        // other error is ignored.
                        if (e is APIException) {
                            val msg = e.describe
                            val code = e.code
                            if (code == -210) {
                                LogUtils.d("check user state failed,code:$code message:$msg")
                                TokenInvalidAction.invoke(MDKConfig.getInstance().activity, msg, null)
                            }
                        }
                    }

                    // Applies the same account-switch and empty-token checks as the callback
                    // version, then saves the refreshed account without reporting back.
                    override fun call(phoneLoginEntity: PhoneLoginEntity) {
                        val logouted = PreferenceTools.getBoolean(MDKConfig.getInstance().activity, "login_status")
                        if (!logouted) {
                            val newAccount = phoneLoginEntity.account.toAccount()
                            val accountId = getCurrentAccount()?.uid ?: ""
                            //检测是否中途切号了
                            if (accountId != newAccount.uid) return
                            if (TextUtils.isEmpty(newAccount.token)) return
                            // 沿用原账号的登录名和昵称
                            newAccount.loginAccount = currentAccount.loginAccount
                            newAccount.nickName = currentAccount.nickName
                            // 沿用原账号的登录类型
                            newAccount.type = currentAccount.type
                            MDKConfig.getInstance().currentAccount = DBManager.getInstance().saveOrUpdate(newAccount)
                        }
                    }
                })
        }
        return JSONHelper.toJSONString(jsonMap)
    }

    /**
     * A missing platform or a null list gives an empty mutable list, and entries that convert to
     * null are dropped.
     */
    private fun accountListFromPassport(includeTapTap: Boolean): MutableList<Account> =
        MDKInternal.passportPlatform()?.accounts(includeTapTap)?.mapNotNull {
            accountFromPassport(it)
        }?.toMutableList() ?: mutableListOf()


    fun accountListTransfer() {
        // Runs at most once per platform state, because the flag is set to true at the end.
        if (MDKInternal.passportPlatform()?.accountsTransferStatus == true) return
        MDKKibanaReport.report("account",
            "transfer",
            0,
            null,
            hashMapOf("stage" to "call")
        )
        // A database failure is reported with code -1. The method then continues with an empty
        // array and still sets the done flag, so the copy is not attempted again.
        val list: List<Account>? = try {
            DBManager.getInstance().getAllByLoginTime(true)
        } catch (e: Exception) {
            MDKKibanaReport.report("account",
                "transfer",
                -1,
                e.message.toString()
            )
            null
        }
        // Each local account becomes one JSON object. uid goes under "aid" and loginTime under
        // "login_stamp".
        val jsonArray = JSONArray()
        list?.forEach {
            val item = JSONObject()
            item.put("aid", it.uid)
            item.put("name", it.name)
            item.put("mobile", it.mobile)
            item.put("email", it.email)
            item.put("nick_name", it.nickName)
            item.put("token", it.token)
            item.put("login_stamp", it.loginTime)
            item.put("login_type", it.type)
            item.put("login_account", it.loginAccount)
            item.put("is_email_verify", it.emailVerify)
            item.put("real_name", it.realName)
            item.put("identity_card", it.identityCard)
            jsonArray.put(item)
        }
        // This reads the raw inverted preference, so !isGuest equals the status last passed to
        // setLoginStatus.
        val isGuest = PreferenceTools.getBoolean(MDKConfig.getInstance().activity, "login_status")
        MDKInternal.passportPlatform()?.updateAccounts(jsonArray.toString(), !isGuest)
        // Set only after updateAccounts has been called, so a crash before this point lets the
        // copy run again on the next call.
        MDKInternal.passportPlatform()?.accountsTransferStatus = true
        // The "succeed" report follows the flag update; it fires even when the list read failed.
        MDKKibanaReport.report("account",
            "transfer",
            0,
            null,
            hashMapOf("stage" to "succeed")
        )
    }
}

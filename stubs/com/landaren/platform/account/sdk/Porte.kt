/*
 * Stand-in for the passport sign-in SDK (Porte): a plain sign-in client. Each call goes over HTTP
 * to the stand-in server's passport routes (standin.PassportRoutes) at the "security.host" setting
 * and answers its callback on the main thread; PorteAccountManager keeps the accounts it logs in on
 * the device. The SDK's own screens and device features (web pages, face scan) are not rebuilt:
 * those calls fail with an ErrorCode, or close as a user would. One-key login asks the stand-in
 * server, as the carrier, for this device's number.
 */
package com.landaren.platform.account.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.landaren.platform.account.sdk.bean.Account
import com.landaren.platform.account.sdk.bean.OneKeyLoginInfo
import com.landaren.platform.account.sdk.callback.IActionTicketCallback
import com.landaren.platform.account.sdk.callback.ICheckRealNameCallback
import com.landaren.platform.account.sdk.callback.ICommonCallback
import com.landaren.platform.account.sdk.callback.IExchangeTokenCallback
import com.landaren.platform.account.sdk.callback.IFetchQRStatusCallback
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.callback.ILoginFindPasswordCallback
import com.landaren.platform.account.sdk.callback.ILogoutCallback
import com.landaren.platform.account.sdk.callback.IOneKeyLoginGetPhoneCallback
import com.landaren.platform.account.sdk.callback.IQRLoginCallback
import com.landaren.platform.account.sdk.callback.IRefreshTokenCallback
import com.landaren.platform.account.sdk.callback.ISendCaptchaCallback
import com.landaren.platform.account.sdk.constant.ErrorCode
import com.landaren.platform.account.sdk.constant.TokenType
import com.landaren.platform.account.sdk.login.realperson.IPorteRealPersonCallback
import com.landaren.platform.account.sdk.login.realperson.RealPersonType
import com.landaren.platform.account.sdk.ui.IPorteRealNameEventListener
import com.landaren.platform.account.sdk.ui.PorteCustomUIHelper
import com.landaren.platform.account.sdk.usercenter.IUserCenterCallback
import com.landaren.platform.account.sdk.usercenter.UserCenterCallbackType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.net.SocketTimeoutException
import java.util.concurrent.Executors

object Porte {

    private const val LOGIN_TYPE_PHONE = 1
    private const val LOGIN_TYPE_PASSWORD = 2
    private const val LOGIN_TYPE_AUTH = 5
    private val gson = Gson()
    private val client = OkHttpClient()
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "porte").apply { isDaemon = true } }

    internal var context: Context? = null
        private set
    private var appId = ""
    private var lifeCycleId = ""
    private var debug = false

    fun init(context: Context, appId: String) {
        this.context = context.applicationContext
        this.appId = appId
    }

    fun setDebugEnable(enable: Boolean) {
        debug = enable
    }

    fun setLifeCycleId(id: String) {
        lifeCycleId = id
    }

    internal fun onMain(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }

    /** Posts body to the server; answers the reply's data, or its retcode and message, on the main thread. */
    internal fun post(path: String, body: Map<String, Any?>, onFailed: ((Int, String) -> Unit)?, onSuccess: (JsonObject) -> Unit) {
        executor.execute {
            var code: Int
            var msg: String
            var data = JsonObject()
            try {
                val request = Request.Builder().url(System.getProperty("security.host").orEmpty() + path)
                    .header("x-rpc-app_id", appId).header("x-rpc-lifecycle_id", lifeCycleId)
                    .post(gson.toJson(body).toRequestBody("application/json".toMediaType())).build()
                client.newCall(request).execute().use { response ->
                    val reply = JsonParser.parseString(response.body!!.string()).asJsonObject
                    code = reply["retcode"].asInt
                    msg = reply["message"].asString
                    reply["data"]?.takeIf { it.isJsonObject }?.let { data = it.asJsonObject }
                }
            } catch (e: SocketTimeoutException) {
                code = ErrorCode.NETWORK_TIMEOUT
                msg = e.toString()
            } catch (e: Exception) {
                code = ErrorCode.NETWORK_UNKNOWN_HOST
                msg = e.toString()
            }
            if (debug) Log.d("Porte", "$path: $code $msg")
            onMain { if (code == 0) onSuccess(data) else onFailed?.invoke(code, msg) }
        }
    }

    private fun account(data: JsonObject): Account = gson.fromJson(data, Account::class.java)

    private fun withCurrent(onFailed: ((Int, String) -> Unit)?, block: (Account) -> Unit) {
        val current = PorteAccountManager.getCurrentAccount()
        if (current == null) onMain { onFailed?.invoke(ErrorCode.NOT_LOGGED_IN, "not logged in") } else block(current)
    }

    /** Asks the server for the account of a kept token; a token it no longer knows fails. */
    private fun verify(account: Account, onFailed: ((Int, String) -> Unit)?, onSuccess: (Account) -> Unit) =
        post("/passport/login/token", mapOf("aid" to account.aid, "token" to account.tokenStr), onFailed) { onSuccess(account(it)) }

    private fun loginWith(path: String, body: Map<String, Any?>, loginType: Int, callback: ILoginCallback?) =
        post(path, body, { code, msg -> callback?.onFailed(code, msg) }) {
            callback?.onSuccess(PorteAccountManager.saveLogin(account(it), loginType))
        }

    fun login(activity: Activity, username: String, password: String, callback: ILoginCallback?) =
        loginWith("/passport/login/password", mapOf("account" to username, "password" to password), LOGIN_TYPE_PASSWORD, callback)

    fun login(activity: Activity, areaCode: String, phoneNumber: String, phoneCaptcha: String, callback: ILoginCallback?) =
        loginWith("/passport/login/captcha", mapOf("area_code" to areaCode, "phone" to phoneNumber, "captcha" to phoneCaptcha),
            LOGIN_TYPE_PHONE, callback)

    /** Logs in again with an account kept on the device, by its token. */
    fun login(activity: Activity, aid: String, callback: ILoginCallback?) {
        val kept = PorteAccountManager.find(aid)
            ?: return onMain { callback?.onFailed(ErrorCode.NOT_LOGGED_IN, "no account $aid on this device") }
        verify(kept, { code, msg -> callback?.onFailed(code, msg) }) {
            callback?.onSuccess(PorteAccountManager.saveLogin(it, kept.loginType))
        }
    }

    fun loginSendPhoneCaptcha(activity: Activity, areaCode: String, phoneNumber: String, callback: ISendCaptchaCallback?) =
        post("/passport/captcha/send", mapOf("area_code" to areaCode, "phone" to phoneNumber), { code, msg -> callback?.onFailed(code, msg) }) {
            callback?.onSuccess(it["is_new"].asBoolean, it["seconds"].asInt)
        }

    /** Logs the current account in again; showUI has no screen to show here. */
    fun loginCheck(activity: Activity, showUI: Boolean, callback: ILoginCallback?) =
        withCurrent({ code, msg -> callback?.onFailed(code, msg) }) { login(activity, it.aid, callback) }

    fun refreshAccount(callback: ILoginCallback?) = withCurrent({ code, msg -> callback?.onFailed(code, msg) }) { current ->
        verify(current, { code, msg -> callback?.onFailed(code, msg) }) { callback?.onSuccess(PorteAccountManager.update(it)) }
    }

    fun logout(callback: ILogoutCallback?, isServer: Boolean) {
        val done = {
            PorteAccountManager.setLoginStatus(false)
            PorteAccountManager.clearCurrentAccount()
            callback?.onSuccess()
        }
        val current = PorteAccountManager.getCurrentAccount()
        if (isServer && current != null) {
            post("/passport/logout", mapOf("token" to current.tokenStr), { code, msg -> callback?.onFailed(code, msg) }) { done() }
        } else {
            onMain { done() }
        }
    }

    /** Trades a token of one type for a new one of another; the answer's tokenStr is the new token. */
    fun exchangeToken(dstTokenType: Int, mid: String, srcTokenStr: String, srcTokenType: Int, callback: IExchangeTokenCallback?) =
        post("/passport/token/exchange", mapOf("mid" to mid, "token" to srcTokenStr, "src_type" to srcTokenType, "dst_type" to dstTokenType),
            { code, msg -> callback?.onFailed(code, msg) }) { callback?.onSuccess(account(it)) }

    private fun refreshToken(type: TokenType, callback: IRefreshTokenCallback?) =
        withCurrent({ code, msg -> callback?.onFailed(code, msg) }) { current ->
            exchangeToken(type.type, current.mid, current.tokenStr, TokenType.TOKEN_TYPE_STOKEN.type, object : IExchangeTokenCallback {
                override fun onSuccess(account: Account?) {
                    callback?.onSuccess(account?.tokenStr.orEmpty())
                }

                override fun onFailed(code: Int, msg: String) {
                    callback?.onFailed(code, msg)
                }
            })
        }

    fun refreshCookieToken(callback: IRefreshTokenCallback?) = refreshToken(TokenType.TOKEN_TYPE_COOKIE_TOKEN, callback)

    fun refreshLToken(callback: IRefreshTokenCallback?) = refreshToken(TokenType.TOKEN_TYPE_LTOKEN, callback)

    /** Asks the game's real-name view (PorteCustomUIHelper) for a real name and binds what the user confirms. */
    private fun askRealName(actionTicket: String?, done: ICommonCallback?) {
        val handler = PorteCustomUIHelper.realNameViewHandler
            ?: return onMain { done?.onFailed(ErrorCode.REAL_NAME_REQUIRED, "a real name is required") }
        handler.show(object : IPorteRealNameEventListener {
            override fun onConfirm(name: String, identity: String, callback: ICommonCallback) =
                realName(name, identity, object : ICommonCallback {
                    override fun onSuccess() {
                        callback.onSuccess()
                        done?.onSuccess()
                    }

                    override fun onFailed(code: Int, msg: String) = callback.onFailed(code, msg)
                }, actionTicket)
        })
    }

    /** Succeeds when the current account has a real name; otherwise asks for one. */
    fun checkRealName(activity: Activity, callback: ICheckRealNameCallback?) {
        callback?.onStart()
        withCurrent({ code, msg -> callback?.onError(code, msg) }) { current ->
            verify(current, { code, msg -> callback?.onError(code, msg) }) {
                if (!PorteAccountManager.update(it).realName.isNullOrEmpty()) callback?.onSuccess()
                else askRealName(null, object : ICommonCallback {
                    override fun onSuccess() {
                        callback?.onSuccess()
                    }

                    override fun onFailed(code: Int, msg: String) {
                        callback?.onFailed(code, msg)
                    }
                })
            }
        }
    }

    /** Binds a real name to the current account; a second one needs an action ticket. */
    fun realName(name: String, identity: String, callback: ICommonCallback?, actionTicket: String?) =
        withCurrent({ code, msg -> callback?.onFailed(code, msg) }) { current ->
            post("/passport/realname/bind", mapOf("token" to current.tokenStr, "name" to name, "identity" to identity, "action_ticket" to actionTicket),
                { code, msg -> callback?.onFailed(code, msg) }) {
                PorteAccountManager.update(account(it))
                callback?.onSuccess()
            }
        }

    fun rebindRealName(context: Context, callback: ICommonCallback?, actionTicket: String?) = askRealName(actionTicket, callback)

    fun actionTicket(actionType: String, callback: IActionTicketCallback?) =
        withCurrent({ code, msg -> callback?.onFailed(code, msg) }) { current ->
            post("/passport/action_ticket", mapOf("token" to current.tokenStr, "action_type" to actionType),
                { code, msg -> callback?.onFailed(code, msg) }) { callback?.onSuccess(it["ticket"].asString) }
        }

    /** Skips when the server asks no real-person check of the account; a face scan cannot be done here. */
    fun realPerson(activity: Activity, type: RealPersonType, callback: IPorteRealPersonCallback?) =
        withCurrent({ code, msg -> callback?.onFailed(code, msg) }) { current ->
            verify(current, { code, msg -> callback?.onFailed(code, msg) }) {
                if (!PorteAccountManager.update(it).needRealPerson) callback?.onSkip()
                else callback?.onFailed(ErrorCode.REAL_PERSON_UNAVAILABLE, "face verification is not available")
            }
        }

    /** Finding a password is a web page of the real SDK; here the user closes it. */
    fun loginFindPassword(activity: Activity, callback: ILoginFindPasswordCallback?) = onMain { callback?.onClosed() }

    private fun qrTicket(url: String): String? =
        Uri.parse(url).takeIf { it.path.orEmpty().endsWith("/passport/qr") }?.getQueryParameter("ticket")

    fun isNewQRCode(url: String): Boolean = qrTicket(url) != null

    /** Tells the server that the current account scanned the code; answers the code's status. */
    fun fetchQRStatus(url: String, callback: IFetchQRStatusCallback?) =
        withCurrent({ code, msg -> callback?.onFailed(code, msg) }) { current ->
            post("/passport/qr/scan", mapOf("ticket" to qrTicket(url), "token" to current.tokenStr),
                { code, msg -> callback?.onFailed(code, msg) }) { callback?.onSuccess(it["status"].asString) }
        }

    fun confirmQRLogin(activity: Activity, url: String, extParam: String?, callback: IQRLoginCallback?) =
        withCurrent({ code, msg -> callback?.onFailed(code, msg) }) { current ->
            post("/passport/qr/confirm", mapOf("ticket" to qrTicket(url), "token" to current.tokenStr, "ext" to extParam),
                { code, msg -> callback?.onFailed(code, msg) }) { callback?.onSuccess() }
        }

    fun cancelQRLogin(url: String) = post("/passport/qr/cancel", mapOf("ticket" to qrTicket(url)), null) {}

    /** Opens the forum app to authorise this game; it answers through a broadcast with a ticket. */
    fun openMYSAuth(context: Context, authKey: String, packageName: String, appSign: String, bbsPackageName: String,
                    bbsSupportMinVersion: String): Int {
        val launch = context.packageManager.getLaunchIntentForPackage(bbsPackageName) ?: return ErrorCode.MYS_NOT_INSTALLED
        return try {
            context.startActivity(launch.putExtra("auth_key", authKey).putExtra("package_name", packageName)
                .putExtra("app_sign", appSign).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            0
        } catch (e: Exception) {
            ErrorCode.MYS_OPEN_FAILED
        }
    }

    fun isAuthConfirmed(resultCode: String?): Boolean = resultCode == "0"

    fun loginByAuthTicket(activity: Activity, ticket: String?, nickName: String?, callback: ILoginCallback?) =
        post("/passport/login/ticket", mapOf("ticket" to ticket), { code, msg -> callback?.onFailed(code, msg) }) {
            val account = account(it).apply { if (this.nickName.isNullOrEmpty()) this.nickName = nickName }
            callback?.onSuccess(PorteAccountManager.saveLogin(account, LOGIN_TYPE_AUTH))
        }

    /** Asks the carrier (the stand-in server) for this device's number and keeps it for one-key login. */
    fun oneKeyLoginGetPhone(callback: IOneKeyLoginGetPhoneCallback?, timeout: Int) =
        post("/passport/onekey/phone", emptyMap(), { code, msg -> callback?.onFailed(code, msg) }) {
            val info = OneKeyLoginInfo(it["number"].asString, it["telecom"].asString, it["protocol_name"].asString, it["protocol_url"].asString)
            PorteInfo.keep(info, it["token"].asString)
            callback?.onSuccess(info)
        }

    /** Logs the kept number in with its one-time carrier token. */
    fun oneKeyLogin(activity: Activity, callback: ILoginCallback?) {
        val token = PorteInfo.carrierToken
            ?: return onMain { callback?.onFailed(ErrorCode.ONE_KEY_LOGIN_UNAVAILABLE, "no carrier number on this device") }
        PorteInfo.resetOneKeyLoginInfo()
        loginWith("/passport/login/onekey", mapOf("token" to token), LOGIN_TYPE_PHONE, callback)
    }

    /** The user centre checks the current account with the server, then the user closes it. */
    fun openUserCenter(activity: Activity, callback: IUserCenterCallback?, comboAppId: String?) =
        withCurrent({ code, msg -> callback?.onResult(UserCenterCallbackType.FAILED, code, msg) }) { current ->
            verify(current, { code, msg ->
                val type = if (ErrorCode.isTokenInvalid(code)) UserCenterCallbackType.ACCOUNT_INVALID else UserCenterCallbackType.FAILED
                callback?.onResult(type, code, msg)
            }) {
                PorteAccountManager.update(it)
                callback?.onResult(UserCenterCallbackType.USER_CLOSE, null, "")
            }
        }

    /** The stand-in starts no screens of its own, so no result comes back to it. */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int) {
    }

    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) {
    }
}

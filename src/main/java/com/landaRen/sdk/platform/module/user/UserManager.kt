/*
 * Opens the account user center, the forgotten-password flow and the personal info page, choosing
 * between the passport platform UI and web pages for each. openUserCenter keeps the caller's
 * callback in the shared mCallback, checks that an activity exists and that someone is logged in,
 * then routes to either the web user center or the passport user center; the passport result types
 * are later reported through mCallback. openPersonalInfo gets cookie tokens through
 * getCookieToken, blanks any old auth cookies on the page URL with resetCookies, writes the new
 * ones with syncCookies and only then opens the page. Kibana reports mark the call, succeed and
 * failed stages of that flow.
 */
package com.landaRen.sdk.platform.module.user

import android.webkit.CookieManager
import com.torvinor.module.platform.TokenInvalidAction
import com.torvinor.module.platform.http.ProgressSubscriber
import com.torvinor.module.platform.module.user.PersonalInfoViewUtils
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.MDKInternal
import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.GetCookieTokenEntity
import com.landaRen.sdk.platform.module.kibana.MDKKibanaReport
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.sdk.platform.module.passport.PassportBridge
import com.landaRen.sdk.platform.module.web.WebManager
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.platform.account.sdk.bean.Account
import com.landaren.platform.account.sdk.callback.IExchangeTokenCallback
import com.landaren.platform.account.sdk.callback.ILoginFindPasswordCallback
import com.landaren.platform.account.sdk.constant.TokenType
import com.landaren.platform.account.sdk.usercenter.IUserCenterCallback
import com.landaren.platform.account.sdk.usercenter.UserCenterCallbackType

object UserManager {

    /**
     * Domain attribute given to every cookie that syncCookies writes.
     */
    const val COOKIE_DOMAIN = "platform.example"
    /**
     * Cookie lifetime in seconds for Max-Age: 30 * 24 * 3600 = 2,592,000, which is thirty days.
     */
    const val COOKIE_DEFAULT_AGE = 30 * 24 * 3600
    const val UNI_WEBVIEW = "uniwebview"

    /**
     * Set on every openUserCenter call, even one that then fails. The passport callback reads it
     * only when a result arrives, so a later openUserCenter call changes which listener gets the
     * events of a center that is already open.
     */
    private var mCallback: IAccountModule.IUserCenterCallback? = null

    @JvmStatic
    fun getUcCallback(): IAccountModule.IUserCenterCallback? {
        return mCallback
    }

    @JvmStatic
    fun openUserCenter(callback: IAccountModule.IUserCenterCallback?) {
        mCallback = callback
        // Without a current activity nothing can be shown, so the caller gets -1 before any UI is
        // touched.
        if (MDKTools.isActivityEmpty()) {
            LogUtils.e("please init first")
            callback?.onFailed(-1, "open failed, not init")
            return
        }

        // No logged-in account: the user sees a toast and the caller gets -1.
        if (MDKAccountManager.getCurrentAccount() == null) {
            ReplaceableUIManager.showToast(MDKTools.getString("login_first"))
            callback?.onFailed(-1, "open failed, not login")
            return
        }

        // Type 3 accounts, and every account when passport is off, use the web user center.
        // Otherwise UserCenter.ABTest picks the passport UI. Example: a type 4 account with
        // passport on and ABTest false goes to the web page with the taptap flag. Only the
        // passport route reports back through mCallback.
        if (MDKAccountManager.getCurrentAccount()?.type == 3 ||
            !MDKInternal.isOpenPassport()
        ) {
            openOldUserCenter()
        } else {
            if (UserCenter.ABTest) {
                openUserCenterFromPassport()
            } else {
                openOldUserCenter()
            }
        }

    }

    private fun openOldUserCenter() {
        // Type 3 accounts send an empty token and uid in the URL. All other accounts send their
        // own values, which may be null if the account changed in between.
        val token =
            if (MDKAccountManager.getCurrentAccount()?.type == 3) {
                ""
            } else {
                MDKAccountManager.getCurrentAccount()?.token
            }
        val uid =
            if (MDKAccountManager.getCurrentAccount()?.type == 3) {
                ""
            } else {
                MDKAccountManager.getCurrentAccount()?.uid
            }
        var url =
            MdkDomain.webUserCenter
        // The taptap flag is appended to the template before formatting, so it becomes part of the
        // formatted URL.
        if (MDKAccountManager.getCurrentAccount()?.type == 4) {
            url += "&plat=taptap"
        }

        // The template's placeholders are filled in this order: passport app id, token, uid, combo
        // id, game key.
        val loadUrl = url.format(
            ConfigCenter.currentConfig().passportAppId,
            token,
            uid,
            MDKConfig.getInstance().gameConfig.comboId,
            MDKConfig.getInstance().gameConfig.gameKey
        )
        WebManager.getInstance()
            .load(
                loadUrl,
                null,
                null,
                8,
                MDKTools.getString("user_center")
            )
    }

    private fun openUserCenterFromPassport() {
        // If passportPlatform() returns null, no UI opens and mCallback is never called.
        val passport = MDKInternal.passportPlatform()
        passport?.openUserCenter(
            MDKConfig.getInstance().activity,
            object :
                IUserCenterCallback {
                // Every handled result is passed to mCallback.onSuccess, failures included, and
                // only the message string tells them apart.
                override fun onResult(type: UserCenterCallbackType, code: Int?, msg: String) {
                    when (type) {
                        UserCenterCallbackType.SWITCH_ACCOUNT -> {
                            // Login state is cleared before the caller hears of the switch.
                            userCenterClearAccount()
                            mCallback?.onSuccess("switch account")
                        }
                        UserCenterCallbackType.USER_CLOSE -> {
                            mCallback?.onSuccess("user close")
                        }
                        UserCenterCallbackType.ACCOUNT_INVALID -> {
                            var toastMsg = msg

                            // An empty message is replaced by the text PassportBridge gives for
                            // the code. If the code is null, the message stays empty.
                            if (toastMsg.isEmpty()) {
                                toastMsg = code?.let { PassportBridge.toastMessage(it, msg) } ?: msg
                            }

                            // The caller is told only inside the block given to
                            // TokenInvalidAction, after it has handled the invalid token.
                            TokenInvalidAction.invoke(MDKConfig.getInstance().activity, toastMsg) {
                                mCallback?.onSuccess("token invalid")
                            }
                        }
                        UserCenterCallbackType.UNREGISTER -> {
                            userCenterClearAccount()
                            mCallback?.onSuccess("unregister")
                        }
                        UserCenterCallbackType.CHANGE_PWD -> {
                            ReplaceableUIManager.showToast(
                                MDKTools.getString("change_password_success"),
                                "positive"
                            )
                            // After a password change, both the LToken and the cookie token are
                            // refreshed, with no callback for either refresh.
                            passport.refreshLToken(null)
                            passport.refreshCookieToken(null)
                            mCallback?.onSuccess("change password")
                        }
                        UserCenterCallbackType.FAILED -> {
                            var toastMsg = msg
                            if (toastMsg.isEmpty()) {
                                toastMsg = code?.let { PassportBridge.toastMessage(it, msg) } ?: msg
                            }
                            ReplaceableUIManager.showToast(toastMsg, "positive")
                            mCallback?.onSuccess("other failure")
                        }
                        else -> {

                        }

                    }
                }
            },
            SDKInfo.getEnvInfo().appId.toString()
        )
    }

    /**
     * 清除登录状态并通知账号切换
     */
    internal fun userCenterClearAccount() {
        // The status is set to logged out before the listeners run, so onAccountSwitch handlers
        // already see no active login.
        MDKAccountManager.setLoginStatus(false)
        LoginManager.getInstance().notifyCallbacks.forEach { it.onAccountSwitch() }
    }

    @JvmStatic
    fun openForgetPassword() {
        // With passport on, the passport find-password UI is used and the returned username is
        // logged in right away. Otherwise the web forget-password page is shown.
        if (MDKInternal.isOpenPassport()) {
            val passport = MDKInternal.passportPlatform()
            passport?.loginFindPassword(
                ComboApplication.getCurrentActivity(),
                object : ILoginFindPasswordCallback {
                    override fun onSuccess(userName: String) {
                        ReplaceableUIManager.showToast(
                            MDKTools.getString("change_password_success"),
                            "positive"
                        )
                        LoginManager.getInstance().accountLoginWithUsername(userName)
                    }

                    override fun onClosed() {

                    }
                })
        } else {
            LoginManager.getInstance().showWeb(MdkDomain.webForgetPwd)
        }
    }

    @JvmStatic
    fun openPersonalInfo() {
        // Records that the personal info page was asked for, before any token work starts.
        MDKKibanaReport.report(
            "web",
            "open_personal_info",
            ext = hashMapOf("stage" to "call")
        )

        // type is 1 for type 3 accounts, which get no cookies, and 0 otherwise. It becomes the
        // last placeholder of the page URL, the client login method.
        getCookieToken(succeedAction = { type, cookies ->
            var clientType = PlatformTools.clientTypeStr(SDKInfo.getClientType())
            val baseUrl = MdkDomain.webPersonalInfo.format(
                SDKInfo.getCallerInfo().language,//语言
                SDKInfo.gameBiz(), //游戏所属
                SDKInfo.game(),//游戏标志
                MDKConfig.getInstance().gameConfig?.region ?: "",//服区
                clientType,
                SDKInfo.getChannelId(),  //渠道
                type //客户端登录方式
            )
            if (cookies != null) {
                // Old auth cookies are blanked first, so a previous account's values cannot linger
                // next to the new ones. This is skipped when cookies is null, as for type 3
                // accounts.
                resetCookies(baseUrl)
                syncCookies(baseUrl, cookies)
            }

            PersonalInfoViewUtils.open(baseUrl)

            MDKKibanaReport.report(
                "web",
                "open_personal_info",
                ext = hashMapOf(
                    "stage" to "succeed",
                    "url" to baseUrl
                )
            )
        }, failedAction = {
        })
    }

    /**
     * Reads the cookie header stored for the URL and, for each known auth cookie name found in it,
     * writes that name with an empty value using the same Domain, Path and Max-Age. Example: a
     * header of "account_id=5; cookie_token=abc" leads to "account_id=" and "cookie_token=" being
     * written. The matching is a plain substring search on the header.
     */
    internal fun resetCookies(url: String) {
        if (url.isNotEmpty()) {
            val names = setOf(
                "account_id=",
                "cookie_token=",
                "account_id_v2=",
                "account_mid_v2=",
                "cookie_token_v2="
            )
            val currentCookies = CookieManager.getInstance().getCookie(url)
            if (currentCookies != null) {
                val cookiesList = arrayListOf<String>()
                names.forEach { name ->
                    if (currentCookies.contains(name))
                        cookiesList.add(name)
                }
                syncCookies(url, cookiesList)
            }
        }
    }

    /**
     * Works out the cookies for the current account in one of three ways and reports the result
     * through exactly one of the two actions. Type 3 accounts succeed at once with no cookies.
     * With passport on, the stoken is exchanged for a cookie token. Otherwise the legacy
     * AccountService endpoint is called.
     */
    private fun getCookieToken(
        succeedAction: ((type: Int, cookies: List<String>?) -> Unit)?,
        failedAction: (() -> Unit)?
    ) {
        val currentAccount = MDKAccountManager.getCurrentAccount()
        if (currentAccount == null) {
            ReplaceableUIManager.showToast(PlatformTools.getString("list_token_request_fail"))
            MDKKibanaReport.report(
                "web",
                "open_personal_info",
                ext = hashMapOf(
                    "stage" to "failed",
                    "reason" to "no account"
                )
            )
            failedAction?.invoke()
            return
        }

        if (currentAccount.type == 3) {
            succeedAction?.invoke(1, null)
            return
        }

        if (MDKInternal.isOpenPassport()) { //new passport
            // The stored token is sent as an stoken and a cookie token is asked for in return. A
            // null mid is sent as an empty string.
            MDKInternal.passportPlatform()?.exchangeToken(
                TokenType.TOKEN_TYPE_COOKIE_TOKEN.type,
                currentAccount.mid ?: "",
                currentAccount.token,
                TokenType.TOKEN_TYPE_STOKEN.type,
                object : IExchangeTokenCallback {
                    override fun onFailed(code: Int, msg: String) {
                        MDKKibanaReport.report(
                            "web",
                            "open_personal_info",
                            -1,
                            ext = hashMapOf(
                                "stage" to "failed",
                                "reason" to "exchange token",
                                "code" to code,
                                "msg" to msg
                            )
                        )
                        ReplaceableUIManager.showToast(PlatformTools.getString("list_token_request_fail"))
                        failedAction?.invoke()
                        return
                    }

                    override fun onSuccess(account: Account?) {
                        // The v2 cookie names are used for the passport route. resetCookies also
                        // blanks these names.
                        val cookieArray = listOf(
                            "account_id_v2=${account?.aid}",
                            "account_mid_v2=${account?.mid}",
                            "cookie_token_v2=${account?.tokenStr}"
                        )
                        succeedAction?.invoke(0, cookieArray)
                    }
                })
            return
        }

        // A uid that is not numeric becomes null here instead of throwing.
        AccountService.getCookieToken(currentAccount.uid.toIntOrNull(), currentAccount.token).subscribe(
            object : ProgressSubscriber<GetCookieTokenEntity>() {
                override fun call(t: GetCookieTokenEntity?) {
                    val uid = t?.uid
                    val cookieToken = t?.cookieToken
                    // Both uid and cookieToken must be present. If either is missing, the user
                    // sees a toast and the failure path runs.
                    if (cookieToken != null && uid != null) {
                        val cookieArray = listOf("account_id=$uid", "cookie_token=$cookieToken")
                        succeedAction?.invoke(0, cookieArray)
                        return
                    }
                    ReplaceableUIManager.showToast(PlatformTools.getString("list_token_request_fail"))
                    failedAction?.invoke()
                }

                // Supplies the text that ProgressSubscriber uses for API exceptions in this
                // request.
                override fun getAPIExceptionShow(): String {
                    return PlatformTools.getString("list_token_request_fail")
                }

                override fun onError(e: Throwable?) {
                    // The base handling runs first, then the failure is reported and the failed
                    // action runs.
                    super.onError(e)
                    MDKKibanaReport.report(
                        "web",
                        "open_personal_info",
                        -1,
                        ext = hashMapOf(
                            "stage" to "failed",
                            "reason" to "exchange token",
                            "msg" to e?.message
                        )
                    )
                    failedAction?.invoke()
                }
            })
    }


    /**
     * Turns on cookie acceptance, then writes each entry for the URL with Path=/, the shared
     * Domain and Max-Age. Example: "account_id=5" becomes "account_id=5; Path=/;
     * Domain=platform.example; Max-Age=2592000".
     */
    internal fun syncCookies(url: String, cookieList: List<String>) {
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieList.forEach {
            cookieManager.setCookie(
                url,
                "$it; Path=/; Domain=${COOKIE_DOMAIN}; Max-Age=${COOKIE_DEFAULT_AGE}"
            )
        }
        // Writes the cookies to persistent storage now, so the page opened next can find them.
        cookieManager.flush()
    }
}

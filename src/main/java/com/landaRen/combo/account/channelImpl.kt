/*
 * Login runs in two steps: the SDK's own login, then the framework server's verify through
 * ComboLoginManager. Only a verified login fills loginData and accountType, which the getters read
 * and invalidLoginState clears on logout or on an account switch. After login, the SDK's notices
 * (phone bind, real name, guest bind, account switch) reach the game as a type and a JSON string
 * through the one callback held by registerNotifyCallback. Role, server and level come from
 * SDKData's gameData, and the anti-addiction interval is kept between checks so a failed check can
 * reuse the last one.
 */
package com.landaren.combo.account

import android.app.Application
import com.landaRen.sdk.platform.MiHoYoSDKProxy
import com.landaRen.sdk.platform.callback.BindCallback
import com.landaRen.sdk.platform.callback.InitCallback
import com.landaRen.sdk.platform.callback.LoginCallback as SDKLoginCallback
import com.landaRen.sdk.platform.callback.LogoutCallback as SDKLogoutCallback
import com.landaRen.sdk.platform.callback.WebBindCallback
import com.landaRen.sdk.platform.config.GameConfig
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IChannelModule
import com.landaren.combo.interf.IGameLifecycle
import com.torvinor.module.platform.PlatformApiServer
import com.torvinor.module.platform.data.SDKData
import com.torvinor.openapi.ComboApplication
import org.json.JSONObject

/**
 * The SDK's channel: each call of the account module carried out through MiHoYoSDKProxy and the
 * SDK's managers, the SDK's results turned into the module's callbacks. The SDK shows no logout or
 * exit dialog of its own, so the module asks for confirmation first.
 */
object channelImpl : ICNChannelModule, IChannelModule, IGameLifecycle {

    /**
     * Reported for a failed guest bind, because the SDK's BindCallback gives a message but no
     * code.
     */
    const val CODE_FAILED = -1
    /**
     * Reported when a bind page returns null or empty data, which webBind treats as the page
     * closing without a bind.
     */
    const val CODE_CANCEL = -102

    /** The interval between two anti-addiction checks unless the server names another. */
    const val ANTI_ADDICTION_INTERVAL_MS = 5 * 60 * 1000L

    /**
     * Set only once the framework server verified a login, and cleared by invalidLoginState, so
     * getLoginData and getAccountId give null before login and after logout or an account switch.
     */
    private var loginData: IAccountModule.LoginData? = null
    /**
     * The verified entity's account type as a string, kept and cleared together with loginData.
     */
    private var accountType: String? = null
    /**
     * Only one receiver is held: a later registration replaces the earlier one, and notices are
     * dropped while none is registered.
     */
    private var notifyCallback: IAccountModule.IMiHoYoSDKNotifyCallback? = null
    /**
     * Starts at 300000 ms and takes the server's interval_ms on each successful check; a failed
     * check leaves it unchanged.
     */
    private var antiAddictionInterval = ANTI_ADDICTION_INTERVAL_MS

    /**
     * Read from getInstance on every use instead of being stored in a field.
     */
    private val proxy: MiHoYoSDKProxy
        get() = MiHoYoSDKProxy.getInstance()

    override fun init(context: Application) {}

    override fun onGameInitStart() {}

    override fun onGameInitSuccess() {}

    /** The SDK learns the role's server and id (userId is the role, region its server). */
    override fun onGameEnter(userId: String, region: String) = proxy.onEnterGame(region, userId)

    override fun onGameExit() {}

    override fun setLanguage(lang: String) {}

    override fun setEnvironment(env: Int) {}

    /**
     * InitCallback has no failure method, so the module's callback only ever hears of success from
     * here.
     */
    override fun realInit(callback: IAccountModule.IAccountModuleInitCallback) {
        val gameConfig = GameConfig().apply {
            gameKey = SDKInfo.game()
            appKey = SDKInfo.appKey
            bbsAuthKey = SDKInfo.bbsAuthKey
            taptapClientId = SDKInfo.taptapClientId
            deviceId = SDKInfo.deviceId()
        }
        // The game's hosts (config_mdk.json) are read before init, which caches pages from them.
        proxy.setActivity(ComboApplication.getCurrentActivity())
        proxy.initFinish()
        proxy.setEnv()
        proxy.init(ComboApplication.getCurrentActivity(), gameConfig, object : InitCallback {
            override fun onSuccess() = callback.onSuccess()
        })
    }

    override fun login(callback: IAccountModule.ILoginCallback) {
        // Set before the SDK's login opens, so from now on InvokeInterceptor lets account calls
        // through instead of answering them with its not-logged-in code.
        ComboLoginManager.loginCalled = true
        proxy.login(object : SDKLoginCallback {
            override fun onLoginSuccess(uid: String, token: String, isGuest: Boolean) {
                // The SDK's result goes to the server for verification, for example
                // {"uid":"1","token":"t","guest":false}; the game is only told after the server
                // accepts it.
                val data = JSONObject().put("uid", uid).put("token", token).put("guest", isGuest)
                ComboLoginManager.loginVerify(data, object : ComboLoginManager.IComboLoginVerifyCallback {
                    override fun onSuccess(verifyEntity: PlatformApiServer.LoginVerifyEntity) {
                        loginData = IAccountModule.LoginData(verifyEntity.openId, verifyEntity.comboToken)
                        accountType = verifyEntity.accountType.toString()
                        // The verified combo id is written into the SDK's game config.
                        MDKConfig.getInstance().gameConfig.comboId = verifyEntity.comboId
                        // The game receives the whole verified entity as one JSON object string.
                        callback.onSuccess(JSONObject(verifyEntity.toMap()).toString())
                    }

                    // The server's code and message pass on unchanged, and loginData keeps
                    // whatever value it had before.
                    override fun onFailed(code: Int, message: String) = callback.onFailed(code, message)
                })
            }

            override fun onLoginCancel() = callback.onCancel()

            override fun onBindPhoneNotify(uid: String) = notify("bind_phone", JSONObject().put("uid", uid))

            override fun onRealNameNotify(uid: String) = notify("realname", JSONObject().put("uid", uid))

            override fun onBindUserCenterNotify(guestId: String, aid: String, token: String) =
                notify("guest_bind", JSONObject().put("guest_id", guestId).put("aid", aid).put("token", token))

            // The login state is cleared first, then the logout callback registered with
            // ComboLoginManager (if any) runs, and finally the game gets an account_switch notice
            // with an empty object.
            override fun onAccountSwitch() {
                invalidLoginState()
                ComboLoginManager.comboLogoutCallback?.onSuccess()
                notify("account_switch", JSONObject())
            }
        })
    }

    /**
     * Turns the JSON into a string for the game, and does nothing while no callback is registered.
     */
    private fun notify(type: String, data: JSONObject) {
        notifyCallback?.onNotify(type, data.toString())
    }

    override fun cloudGameLogin(callback: IAccountModule.ILoginCallback) = login(callback)

    /**
     * The login state is cleared only after the SDK reports a successful logout; the game's
     * callback may be null.
     */
    override fun logout(callback: IAccountModule.ILogoutCallback?) {
        proxy.logout(object : SDKLogoutCallback {
            override fun onLogoutSuccess() {
                invalidLoginState()
                callback?.onSuccess()
            }
        })
    }

    /**
     * Takes the same path as logout, because logoutType reports that no dialog is shown here.
     */
    override fun logoutWithoutConfirm(callback: IAccountModule.ILogoutCallback) = logout(callback)

    /**
     * Unlike logout, switching role leaves loginData and accountType in place.
     */
    override fun switchRole(callback: IAccountModule.ISwitchRoleCallback) {
        proxy.switchRole(object : SDKLogoutCallback {
            override fun onLogoutSuccess() = callback.onSuccess()
        })
    }

    override fun exitGame(callback: IAccountModule.IExitCallback) = callback.onExit()

    override fun exitType() = IChannelModule.ExitType.EXIT_TYPE_NOT_DIALOG

    override fun logoutType() = IChannelModule.LogoutType.LOGOUT_TYPE_NOT_DIALOG

    override fun setAccount(uid: String?, token: String?, account: String?) {
        proxy.setAutoLoginTokenAndUid(uid, token, account)
    }

    override fun invalidLoginState() {
        loginData = null
        accountType = null
    }

    /**
     * Sends the role id and server id saved in gameData to the SDK through onGameEnter; levelUp
     * repeats the same report.
     */
    override fun createRole() {
        val gameData = SDKData.instance.gameData
        onGameEnter(gameData.roleId, gameData.serverId)
    }

    override fun levelUp() = createRole()

    override fun guestBindPhone(callback: IAccountModule.IGuestBindCallback) {
        proxy.bind(object : BindCallback {
            // An org.json put with a null value drops that key, so any field the SDK leaves null
            // is missing from the JSON.
            override fun onSuccess(guestId: String?, aid: String?, token: String?) =
                callback.onSuccess(JSONObject().put("guest_id", guestId).put("aid", aid).put("token", token).toString())

            // A null message from the SDK becomes an empty string.
            override fun onFailed(msg: String?) = callback.onFailed(CODE_FAILED, msg.orEmpty())
        })
    }

    /**
     * Adapts the SDK's bind page result to the module's callback, so all four bind pages share one
     * success and cancel rule.
     */
    private fun webBind(callback: IAccountModule.IResultCallback) = object : WebBindCallback {
        override fun onResult(data: String?) {
            if (data.isNullOrEmpty()) callback.onFailed(CODE_CANCEL, "not bound") else callback.onSuccess(data)
        }
    }

    override fun bindMobile(callback: IAccountModule.IResultCallback) = proxy.openBindMobileWeb(webBind(callback))

    override fun bindEmail(callback: IAccountModule.IResultCallback) = proxy.openBindEmailWeb(webBind(callback))

    override fun bindRealName(callback: IAccountModule.IResultCallback) = proxy.openRealNameWeb(webBind(callback))

    override fun verifyEmail(callback: IAccountModule.IResultCallback) = proxy.openVerifyEmailWeb(webBind(callback))

    override fun registerNotifyCallback(callback: IAccountModule.IMiHoYoSDKNotifyCallback) {
        notifyCallback = callback
    }

    override fun hasForum() = false

    override fun openForum() {}

    override fun openPersonalInfo() = proxy.openPersonalInfo()

    override fun hasUserCenter() = SDKData.instance.initData.enableUserCenter

    override fun openUserCenter(callback: IAccountModule.IUserCenterCallback) = proxy.openUserCenter(callback)

    override fun closeUserCenter() {}

    override fun hasCustomerService() = false

    override fun openCustomerService() {}

    override fun hasScanLogin() = false

    override fun openScanCode(params: String) {}

    override fun getAccountName(): String = proxy.accountName

    override fun getAsteriskAccountName(): String = proxy.desenAccountName

    override fun isAccountBindMobile() = proxy.isCurrentAccountBindMobile

    override fun isAccountRealName() = proxy.isCurrentAccountRealName

    override fun getBindState(): String = proxy.userState

    override fun getLoginData() = loginData

    override fun getAccountId(): String? = loginData?.openId

    override fun getAccountType(): String? = accountType

    /**
     * The SDK's user data is copied into a new HashMap, so changes the caller makes do not reach
     * the SDK's map.
     */
    override fun getQrCodeRawData() = HashMap<String, Any>(proxy.userData)

    override fun getPassportAppId() = SDKInfo.getEnvInfo().appId.toString()

    override fun getRoleId() = SDKData.instance.gameData.roleId

    override fun getServerId() = SDKData.instance.gameData.serverId

    override fun getRoleLevel() = SDKData.instance.gameData.roleLevel

    override fun extensionCreateOrderParams(): Map<String, Any>? = null

    /** Asks the framework server whether the logged-in player must stop playing now. */
    override fun checkAntiAddiction(callback: ICNChannelModule.IAntiAddictionCallback) {
        // The body is the framework's account JSON from ComboLoginManager.accountJson.
        ComboLoginManager.request("/combo/anti_addiction/check", ComboLoginManager.accountJson(), object : ComboLoginManager.IDataCallback {
            override fun onSuccess(data: String) {
                val json = JSONObject(data)
                // A missing interval_ms falls back to 5 minutes. For example,
                // {"stop":false,"interval_ms":60000} schedules the next check one minute later,
                // and 60000 is kept for antiAddictionIntervalTime.
                antiAddictionInterval = json.optLong("interval_ms", ANTI_ADDICTION_INTERVAL_MS)
                // A missing stop reads as false and a missing message as an empty string, so a
                // bare {} simply continues the checks.
                callback.onResult(json.optBoolean("stop"), json.optString("message"), antiAddictionInterval)
            }

            override fun onFailed(code: Int, message: String) = callback.onFailed(code, message)
        })
    }

    /**
     * Read by AntiIndulgenceManager after a failed check, giving the last interval the server
     * named, or the default if it never named one.
     */
    override fun antiAddictionIntervalTime() = antiAddictionInterval
}

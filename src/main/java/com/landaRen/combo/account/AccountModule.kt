/*
 * Keeps one account-module singleton that turns each game-facing "ForInvoke" call into a call on
 * the channel implementation `channelImpl`, with tracing and timing around it. Each entry point
 * wraps the caller's `IInvokeCallback` in a callback object for that action, then forwards to an
 * interface method. Most interface methods pass straight through to `channelImpl`. Entering the
 * game starts the anti-indulgence and fatigue timers, and app foreground/background events later
 * restart or pause them. `init(context)` has to run before the other entry points, because it
 * registers the invoke interceptor and the logout callback that they depend on.
 */
package com.landaren.combo.account

import android.app.Application
import android.os.SystemClock
import android.text.TextUtils

import com.torvinor.framework.AbnormalCheck
import com.torvinor.framework.trace.FrameworkTracker
import com.torvinor.framework.view.EnsureTwoBtnDialog
import com.torvinor.module.platform.CommonUIManager
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.module.fatigue.FatigueRemindManager
import com.torvinor.module.platform.trace.MDKTracker
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.SDKInternalTracer
import com.landaren.combo.account.antiaddiction.AntiIndulgenceManager
import com.landaren.combo.account.goods.GoodsPlatform
import com.landaren.combo.account.goods.h5log.GoodsPlatH5Report
import com.landaren.combo.account.price.PriceTierManager
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.LifecycleObservable
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IChannelModule
import com.landaren.combo.interf.IGameLifecycle
import com.landaren.combo.tracer.ComboTracker
import com.landaren.combo.tracer.SDKInitEvent
import com.landaren.platform.utilities.LifecycleIdHelper

/**
 * Members of the three interfaces that are not overridden here go to `channelImpl` through Kotlin
 * delegation. Many members are overridden anyway with explicit forwarding, so a change in
 * `channelImpl` reaches callers by either route.
 */
object AccountModule : ICNChannelModule by channelImpl, IChannelModule by channelImpl, IGameLifecycle by channelImpl {

    @JvmField
    var exitDialog: EnsureTwoBtnDialog? = null

    @JvmField
    var logoutDialog: EnsureTwoBtnDialog? = null

    /**
     * Runs once, on first access to the object, before any member call. The login manager
     * therefore has the channel implementation and the lifecycle observer from the very first
     * call.
     */
    init {
        ComboLoginManager.setAccountModuleImpl(channelImpl)
        // Going to the background stops anti-indulgence and pauses the fatigue reminder, and
        // coming back restarts and resumes them. Play time is therefore only counted while the app
        // is in the foreground.
        LifecycleObservable.registerApplicationObserver(object : LifecycleObservable.ApplicationLifecycleCallback {
            override fun onForeground() {
                AntiIndulgenceManager.instance.restart()
                FatigueRemindManager.resume(ComboApplication.getContext())
            }

            override fun onBackground() {
                AntiIndulgenceManager.instance.stop()
                FatigueRemindManager.pause()
            }
        })
    }

    /**
     * The steps run in order: anti-indulgence setup, the invoke interceptor, the logout callback,
     * and only then the channel's own init. The channel therefore sees these hooks already in
     * place.
     */
    override fun init(context: Application) {
        AntiIndulgenceManager.instance.init()
        ComboInternal.registerInvokeInterceptor(InvokeInterceptor(context))
        ComboLoginManager.setComboLogoutCallback(ComboLogoutCallback())
        channelImpl.init(context)
    }

    fun realInitForInvoke(callback: IInvokeCallback) {
        ComboInternal.performanceModule()?.onActionStart("COMBO_INIT", "NET")

        // Any result other than NORMAL ends the call with code -115 and the check's message, and
        // neither `realInit` nor the timing end marker is reached.
        val checkResult = AbnormalCheck.getCheckResult()
        if (checkResult.code != AbnormalCheck.AbnormalCode.NORMAL) {
            callback.callback(-115, checkResult.msg)
            return
        }

        // `onActionEnd` on the next line runs as soon as `realInit` returns, not when
        // `RealInitCallback` fires.
        realInit(RealInitCallback(callback))

        ComboInternal.performanceModule()?.onActionEnd("COMBO_INIT")
    }

    fun loginForInvoke(callback: IInvokeCallback) {
        ComboInternal.performanceModule()?.onActionStart("LOGIN", "UI")
        login(LoginCallback(callback))
    }

    fun logoutForInvoke(callback: IInvokeCallback) {
        ComboInternal.performanceModule()?.onActionStart("LOGOUT", "UI")
        logout(LogoutCallback(callback))
    }

    fun logoutWithoutConfirmForInvoke(callback: IInvokeCallback) {
        logoutWithoutConfirm(LogoutWithoutConfirmCallback(callback))
    }

    /**
     * Reports success to the caller before `enterGameSuccess` runs its side effects.
     * `willEnterGameForInvoke` below follows the same path and differs only in its timing label
     * and message.
     */
    fun enterGameForInvoke(params: String?, callback: IInvokeCallback) {
        ComboInternal.performanceModule()?.onActionStart("ENTER_GAME", "LOCAL")
        callback.callbackSuccess("enter_game success")
        enterGameSuccess(params)
        ComboInternal.performanceModule()?.onActionEnd("ENTER_GAME")
    }

    override fun onGameEnter(userId: String, region: String) {
        channelImpl.onGameEnter(userId, region)
    }

    override fun onGameInitStart() {
        channelImpl.onGameInitStart()
    }

    override fun onGameInitSuccess() {
        channelImpl.onGameInitSuccess()
    }

    fun willEnterGameForInvoke(params: String?, callback: IInvokeCallback) {
        ComboInternal.performanceModule()?.onActionStart("WILL_ENTER_GAME", "LOCAL")
        callback.callbackSuccess("will_enter_game success")
        enterGameSuccess(params)
        ComboInternal.performanceModule()?.onActionEnd("WILL_ENTER_GAME")
    }

    fun switchRoleForInvoke(callback: IInvokeCallback) {
        ComboInternal.performanceModule()?.onActionStart("SWITCH_ROLE", "LOCAL")
        switchRole(SwitchRoleCallback(callback))
    }

    fun guestBindPhoneForInvoke(callback: IInvokeCallback) {
        guestBindPhone(GuestBindCallback(callback))
    }

    /**
     * `resolveUserData` runs first, so the channel's `createRole`/`levelUp` hooks see the role
     * data from these params.
     */
    fun createRoleForInvoke(params: String?) {
        ComboLoginManager.resolveUserData(params)
        createRole()
    }

    fun levelUpForInvoke(params: String?) {
        ComboLoginManager.resolveUserData(params)
        ComboInternal.noticeInternal()?.levelUp(params)
        levelUp()
    }

    fun setServerIdForInvoke(params: String?) {
        // Null or empty params are ignored. The `!!` holds because `TextUtils.isEmpty` returns
        // true for null.
        if (!TextUtils.isEmpty(params)) {
            SDKData.instance.gameData.serverId = params!!
            ComboInternal.noticeInternal()?.setServerID(params)
        }
    }

    fun payForInvoke(
        amount: Int?,
        gameProductId: String?,
        currency: String?,
        productName: String?,
        productDesc: String?,
        expend: String?,
        orderId: String?,
        notifyUrl: String?,
        priceTier: String?,
        goodsPlat: String?,
        bizMeta: String?,
        callback: IInvokeCallback
    ) {
        // Takes one of two routes: the pay platform pays directly only when it is present, reports
        // that it is in use, and the channel id equals 1. Otherwise an order id is created first,
        // and `CreateOrderIdCallback` keeps the product fields and the caller's callback for the
        // next step.
        MDKTracker.tracePay(0, 4)
        val payPlatform = ComboInternal.payPlatformInternal()
        if (payPlatform?.didUsePayPlatform() == true && SDKInfo.getChannelId() == 1) {
            payPlatform.startPay(
                amount,
                gameProductId,
                currency,
                productName,
                productDesc,
                expend,
                orderId,
                notifyUrl,
                priceTier,
                goodsPlat,
                bizMeta,
                callback
            )
        } else {
            // The argument order differs from `payForInvoke`: `expend` moves after `priceTier`,
            // and the channel's extra order params are added. Keep this order when changing the
            // signature.
            ComboLoginManager.createOrderId(
                amount,
                gameProductId,
                currency,
                productName,
                productDesc,
                orderId,
                notifyUrl,
                priceTier,
                expend,
                extensionCreateOrderParams(),
                goodsPlat,
                bizMeta,
                CreateOrderIdCallback(
                    gameProductId,
                    productName,
                    productDesc,
                    expend,
                    currency,
                    goodsPlat,
                    bizMeta,
                    amount,
                    callback
                )
            )
        }
    }

    fun exitForInvoke(callback: IInvokeCallback) {
        // When the channel has no exit, or has no exit dialog of its own, the common confirm
        // dialog with `ExitAction` is shown instead. Only channels that handle the dialog
        // themselves receive `exitGame` directly.
        val type = channelImpl.exitType()
        if (type == IChannelModule.ExitType.EXIT_TYPE_NO_IMPLEMENT
            || type == IChannelModule.ExitType.EXIT_TYPE_NOT_DIALOG
        ) {
            CommonUIManager.showDefaultConfirm(
                PlatformTools.getString("combo_platform_ensure_exit"),
                PlatformTools.getString("combo_platform_cancel"),
                PlatformTools.getString("combo_platform_ensure"),
                ExitAction(callback)
            )
        } else {
            exitGame(ExitCallback(callback))
        }
    }

    @Deprecated("use GET_PRODUCT_LIST")
    fun getPriceTierForInvoke(params: String?, callback: IInvokeCallback) {
        ComboLoginManager.fetchPriceTier(params, FetchPriceTierCallback(callback))
    }

    fun getProductListForInvoke(
        currency: String?,
        data: String?,
        callback: IInvokeCallback
    ) {
        // `PriceTierManager` chooses between the V2 product-list path and the older one. Each path
        // gets its own callback type because the two result formats are handled separately.
        if (PriceTierManager.useV2Interface()) {
            PriceTierManager.fetchProductList(currency, data, FetchProductListV2Callback(callback))
        } else {
            ComboLoginManager.fetchProductList(currency, data, FetchProductListCallback(callback))
        }
    }

    fun getListGoodsForInvoke(
        authKey: String?,
        authKeyVersion: String?,
        currency: String?,
        goodsIdList: String?,
        goodsTypeList: String?,
        callback: IInvokeCallback
    ) {
        // `elapsedRealtime` is monotonic, so the duration that `GoodsCallback` measures from
        // `startTime` does not change if the wall clock is set. It is taken before the report, so
        // report time counts toward the duration.
        val startTime = SystemClock.elapsedRealtime()
        MDKTracker.traceGoodsPlatform(1)
        // The report includes the auth key and its version as given, null values included.
        GoodsPlatH5Report.payModuleKibanaReport(
            "pay_get_goods", mapOf(
                "msg" to "call function",
                "auth_key" to authKey,
                "auth_version" to authKeyVersion,
                "currency" to currency,
                "goods_id_list" to goodsIdList,
                "goods_type_list" to goodsTypeList
            )
        )
        GoodsPlatform.fetchGoods(
            authKey,
            authKeyVersion,
            currency,
            goodsIdList,
            goodsTypeList,
            GoodsCallback(callback, startTime)
        )
    }

    override fun hasForum(): Boolean {
        return channelImpl.hasForum()
    }

    override fun openForum() {
        channelImpl.openForum()
    }

    override fun openPersonalInfo() {
        channelImpl.openPersonalInfo()
    }

    /**
     * Read from the init config data rather than asked of the channel, unlike the other `has*`
     * checks here.
     */
    override fun hasUserCenter(): Boolean {
        return SDKData.instance.initData.enableUserCenter
    }

    override fun getAccountName(): String {
        return channelImpl.getAccountName()
    }

    override fun getAsteriskAccountName(): String {
        return channelImpl.getAsteriskAccountName()
    }

    fun openUserCenterForInvoke(callback: IInvokeCallback) {
        openUserCenter(UserCenterCallback(callback))
    }

    /**
     * `return` here passes back `Unit`, the result of `channelImpl.openUserCenter`.
     */
    override fun openUserCenter(callback: IAccountModule.IUserCenterCallback) {
        return channelImpl.openUserCenter(callback)
    }

    override fun closeUserCenter() {
        channelImpl.closeUserCenter()
    }

    override fun hasCustomerService(): Boolean {
        return channelImpl.hasCustomerService()
    }

    override fun openCustomerService() {
        channelImpl.openCustomerService()
    }

    override fun hasScanLogin(): Boolean {
        return channelImpl.hasScanLogin()
    }

    override fun openScanCode(params: String) {
        channelImpl.openScanCode(params)
    }

    override fun isAccountBindMobile(): Boolean {
        return channelImpl.isAccountBindMobile()
    }

    override fun isAccountRealName(): Boolean {
        return channelImpl.isAccountRealName()
    }

    override fun getBindState(): String {
        return channelImpl.getBindState()
    }

    fun bindMobileForInvoke(callback: IInvokeCallback) {
        bindMobile(BindMobileCallback(callback))
    }

    fun bindEmailForInvoke(callback: IInvokeCallback) {
        bindEmail(BindEmailCallback(callback))
    }

    fun bindRealNameForInvoke(callback: IInvokeCallback) {
        bindRealName(BindRealNameCallback(callback))
    }

    fun verifyEmailForInvoke(callback: IInvokeCallback) {
        verifyEmail(VerifyEmailCallback(callback))
    }

    /**
     * The order is: role info to the tracer, the framework log, the login manager's own
     * bookkeeping, then the anti-indulgence and fatigue timers are started.
     */
    private fun enterGameSuccess(params: String?) {
        SDKInternalTracer.setGameRoleInfo(params)
        FrameworkTracker.log(FrameworkTracker.GAME_ENTER_GAME)
        ComboLoginManager.enterGameSuccess(params)
        AntiIndulgenceManager.instance.start()
        FatigueRemindManager.start(ComboApplication.getContext())
    }

    /**
     * `gameInitStart` is marked before the channel begins its init, and the init event is logged
     * after the channel call returns. The caller's callback reaches the channel only inside
     * `RealInitModuleCallback`.
     */
    override fun realInit(callback: IAccountModule.IAccountModuleInitCallback) {
        ComboLoginManager.gameInitStart()
        channelImpl.realInit(RealInitModuleCallback(callback))
        ComboTracker.log(SDKInitEvent(1), "", "", "")
    }

    override fun login(callback: IAccountModule.ILoginCallback) {
        FrameworkTracker.log(FrameworkTracker.GAME_CALL_LOGIN)
        FrameworkTracker.log(FrameworkTracker.USER_CHANNEL_LOGIN)
        // The login lifecycle id is built for the CN area from the device id before the channel
        // login starts, so events traced during login can carry it. The callback is passed on
        // unwrapped, unlike in `switchRole` and `logout`.
        LifecycleIdHelper.initLoginLifecycleId(LifecycleIdHelper.AREA.CN, SDKInfo.deviceId())

        channelImpl.login(callback)
    }

    override fun switchRole(callback: IAccountModule.ISwitchRoleCallback) {
        channelImpl.switchRole(SwitchRoleWrapperCallback(callback))
    }

    override fun logout(callback: IAccountModule.ILogoutCallback?) {
        // A null callback stays null instead of being wrapped, so the channel and `LogoutAction`
        // get null when the caller wants no result.
        val wrapperCallback = if (callback == null) {
            null
        } else {
            LogoutWrapperCallback(callback)
        }

        if (channelImpl.logoutType() == IChannelModule.LogoutType.LOGOUT_TYPE_NOT_DIALOG
            || channelImpl.logoutType() == IChannelModule.LogoutType.LOGOUT_TYPE_NO_IMPLEMENT
        ) { // 兼容逻辑 走com sdk弹窗
            CommonUIManager.showDefaultConfirm(
                PlatformTools.getString("combo_account_ensure_logout"),
                PlatformTools.getString("combo_platform_cancel"),
                PlatformTools.getString("combo_platform_ensure"),
                LogoutAction(callback, wrapperCallback)
            )
        } else {
            channelImpl.logout(wrapperCallback)
        }
    }

    /**
     * Forwards the callback as given. `logoutWithoutConfirmForInvoke` has already wrapped it, so
     * no `LogoutWrapperCallback` is added here.
     */
    override fun logoutWithoutConfirm(callback: IAccountModule.ILogoutCallback) {
        channelImpl.logoutWithoutConfirm(callback)
    }

    override fun setAccount(uid: String?, token: String?, account: String?) {
        channelImpl.setAccount(uid, token, account)
    }

    override fun invalidLoginState() {
        channelImpl.invalidLoginState()
    }

    override fun exitGame(callback: IAccountModule.IExitCallback) {
        channelImpl.exitGame(callback)
    }

    override fun bindEmail(callback: IAccountModule.IResultCallback) {
        channelImpl.bindEmail(callback)
    }

    override fun verifyEmail(callback: IAccountModule.IResultCallback) {
        channelImpl.verifyEmail(callback)
    }

    override fun exitType(): IChannelModule.ExitType {
        return channelImpl.exitType()
    }

    override fun logoutType(): IChannelModule.LogoutType {
        return channelImpl.logoutType()
    }

    override fun bindRealName(callback: IAccountModule.IResultCallback) {
        channelImpl.bindRealName(callback)
    }

    override fun createRole() {
        channelImpl.createRole()
    }

    override fun levelUp() {
        return channelImpl.levelUp()
    }

    override fun guestBindPhone(callback: IAccountModule.IGuestBindCallback) {
        channelImpl.guestBindPhone(callback)
    }

    override fun registerNotifyCallback(callback: IAccountModule.IMiHoYoSDKNotifyCallback) {
        channelImpl.registerNotifyCallback(callback)
    }

    override fun setLanguage(lang: String) {
        channelImpl.setLanguage(lang)
    }

    override fun getLoginData(): IAccountModule.LoginData? {
        return channelImpl.getLoginData()
    }

    override fun checkAntiAddiction(callback: ICNChannelModule.IAntiAddictionCallback) {
        channelImpl.checkAntiAddiction(callback)
    }

    override fun antiAddictionIntervalTime(): Long {
        return channelImpl.antiAddictionIntervalTime()
    }

    /**
     * Config is reloaded for the new environment before the channel switches to it.
     */
    override fun setEnvironment(env: Int) {
        ComboLoginManager.loadConfigWhenSetEnvironment()
        channelImpl.setEnvironment(env)
    }

    override fun cloudGameLogin(callback: IAccountModule.ILoginCallback) {
        channelImpl.cloudGameLogin(callback)
    }

    override fun getAccountId(): String? {
        return channelImpl.getAccountId()
    }

    override fun getAccountType(): String? {
        return channelImpl.getAccountType()
    }

    override fun getQrCodeRawData(): HashMap<String, Any> {
        return channelImpl.getQrCodeRawData()
    }

    override fun onGameExit() {
        channelImpl.onGameExit()
    }

    override fun getPassportAppId(): String {
        return channelImpl.getPassportAppId()
    }

    /**
     * These three getters read the shared game data rather than the channel, so they return
     * whatever `setServerIdForInvoke` or other writers of `SDKData` last stored.
     */
    override fun getRoleId(): String {
        return SDKData.instance.gameData.roleId
    }

    override fun getServerId(): String {
        return SDKData.instance.gameData.serverId
    }

    override fun getRoleLevel(): String {
        return SDKData.instance.gameData.roleLevel
    }

    /**
     * The channel's extra parameters are added to every order-creation request in `payForInvoke`'s
     * fallback route; a null result is passed through as is.
     */
    override fun extensionCreateOrderParams(): Map<String, Any>? {
        return channelImpl.extensionCreateOrderParams()
    }

}

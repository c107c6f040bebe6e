/*
 * Presents the passport platform to the rest of the app through one object that implements
 * IPassportPlatformModuleInternal. Most calls are handed, with their arguments unchanged, to one
 * of four collaborators. PassportPlatformHandler covers enablement, app id, the A/B listener, the
 * transfer flag and the platform version. Porte covers login, token, QR, real-name and
 * activity-result flows, PorteAccountManager covers stored accounts and login status, and
 * PorteTapLoginManager covers TapTap login. The object keeps no fields, so any call order,
 * threading or persistence rules come from those collaborators.
 */
package com.torvinor.module.passport.platform

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import com.torvinor.framework.utils.ComboLog
import com.landaren.platform.account.sdk.Porte
import com.landaren.platform.account.sdk.PorteAccountManager
import com.landaren.platform.account.sdk.bean.Account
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
import com.landaren.platform.account.sdk.login.realperson.IPorteRealPersonCallback
import com.landaren.platform.account.sdk.login.realperson.RealPersonType
import com.landaren.platform.account.sdk.login.tap.PorteTapLoginManager
import com.landaren.platform.account.sdk.usercenter.IUserCenterCallback

/**
 * As a Kotlin object there is one shared instance; every caller reaches the same delegates without
 * constructing anything.
 */
object PassportPlatformModule : IPassportPlatformModuleInternal {

    /**
     * Enablement is answered by PassportPlatformHandler, not Porte, so this flag and the Porte
     * calls below are separate paths.
     */
    override fun isEnabled(): Boolean {
        return PassportPlatformHandler.isEnable()
    }

    override fun passportAppId(): String {
        return PassportPlatformHandler.passportAppId()
    }

    override fun registerABTestResponseListener(listener: IPassportABTestResponseListener) {
        PassportPlatformHandler.registerABTestResponseListener(listener)
    }

    /**
     * Paired with getAccountsTransferStatus; both go to PassportPlatformHandler, so a value set
     * here is what that getter reads through the handler.
     */
    override fun setAccountsTransferStatus(status: Boolean) {
        PassportPlatformHandler.setAccountsTransferStatus(status)
    }

    override fun getAccountsTransferStatus(): Boolean {
        return PassportPlatformHandler.getAccountsTransferStatus()
    }

    override fun onGameInitStart() {
        PassportPlatformHandler.onGameInitStart()
    }

    override fun onGameInitSuccess() {
        ComboLog.d("onGameInitSuccess")
    }

    override fun onGameEnter(userId: String, region: String) {
        ComboLog.d("onGameEnter")
    }

    override fun onGameExit() {
    }

    override fun setEnvironment(env: Int) {
    }

    override fun setLanguage(lang: String) {
    }

    override fun init(context: Application) {
    }

    override fun setDebugEnable(enable: Boolean) {
        Porte.setDebugEnable(enable)
    }

    /**
     * The login overloads differ in how many String arguments they take: two for username and
     * password, three for area code, phone number and captcha, one for aid.
     */
    override fun login(
        activity: Activity,
        username: String,
        password: String,
        callback: ILoginCallback?
    ) {
        Porte.login(activity, username, password, callback)
    }

    override fun login(
        activity: Activity,
        areaCode: String,
        phoneNumber: String,
        phoneCaptcha: String,
        callback: ILoginCallback?
    ) {
        Porte.login(activity, areaCode, phoneNumber, phoneCaptcha, callback)
    }

    override fun login(activity: Activity, aid: String, callback: ILoginCallback?) {
        Porte.login(activity, aid, callback)
    }

    /**
     * Takes the same areaCode and phoneNumber pair as the three-string login overload above; the
     * callback may be null and is passed on as is.
     */
    override fun loginSendPhoneCaptcha(
        activity: Activity,
        areaCode: String,
        phoneNumber: String,
        callback: ISendCaptchaCallback?
    ) {
        Porte.loginSendPhoneCaptcha(activity, areaCode, phoneNumber, callback)

    }

    /**
     * The callback comes before the timeout here, matching the Porte signature, and the timeout is
     * forwarded without checks for zero or negative values.
     */
    override fun oneKeyLoginGetPhone(callback: IOneKeyLoginGetPhoneCallback?, timeout: Int) {
        Porte.oneKeyLoginGetPhone(callback, timeout)
    }

    override fun oneKeyLogin(
        activity: Activity,
        callback: ILoginCallback?
    ) {
        Porte.oneKeyLogin(activity, callback)
    }

    /**
     * isServer is forwarded unchanged, and the same flag name appears on deleteAccountByAid below.
     */
    override fun logout(callback: ILogoutCallback?, isServer: Boolean) {
        Porte.logout(callback, isServer)
    }

    /**
     * Login status lives in PorteAccountManager, so setLoginStatus and updateAccounts, which also
     * takes a status, write to the same place this reads.
     */
    override fun getLoginStatus(): Boolean {
        return PorteAccountManager.getLoginStatus()
    }

    override fun setLoginStatus(status: Boolean) {
        PorteAccountManager.setLoginStatus(status)
    }

    override fun getCurrentAccount(): Account? {
        return PorteAccountManager.getCurrentAccount()
    }

    override fun updateToken(aid: String, token: String) {
        PorteAccountManager.updateToken(aid, token)
    }

    override fun clearCurrentAccount() {
        PorteAccountManager.clearCurrentAccount()
    }

    /**
     * The interface name deleteAccountByAid maps onto PorteAccountManager.deleteByAid.
     */
    override fun deleteAccountByAid(aid: String, isServer: Boolean) {
        PorteAccountManager.deleteByAid(aid, isServer)
    }

    /**
     * includeTapTap decides whether TapTap accounts are part of the result; firstAccount below
     * takes the same switch.
     */
    override fun accounts(includeTapTap: Boolean): MutableList<Account> {
        return PorteAccountManager.accounts(includeTapTap)
    }

    override fun firstAccount(includeTapTap: Boolean): Account? {
        return PorteAccountManager.firstAccount(includeTapTap)
    }

    override fun setAccountNumberLimit(value: Int) {
        PorteAccountManager.setAccountNumberLimit(value)
    }

    /**
     * The JSON array string may be null and is passed on unchecked, together with the login status
     * to apply.
     */
    override fun updateAccounts(jsonArrayStr: String?, loginStatus: Boolean) {
        PorteAccountManager.updateAccounts(jsonArrayStr, loginStatus)
    }

    override fun loginCheck(
        activity: Activity,
        callback: ILoginCallback?
    ) {
        // The second argument is fixed to false, so callers of this interface cannot choose it,
        // and the callback is given by name.
        Porte.loginCheck(activity, false, callback = callback)
    }

    override fun refreshAccount(callback: ILoginCallback?) {
        Porte.refreshAccount(callback)
    }

    override fun exchangeToken(
        dstTokenType: Int,
        mid: String,
        srcTokenStr: String,
        srcTokenType: Int,
        callback: IExchangeTokenCallback?
    ) {
        // Token types are plain Ints, passed in the same order as declared: destination type
        // first, then mid, the source token string and its type.
        Porte.exchangeToken(dstTokenType, mid, srcTokenStr, srcTokenType, callback)
    }

    override fun checkRealName(activity: Activity, realNameCallback: ICheckRealNameCallback?) {
        Porte.checkRealName(activity, realNameCallback)
    }

    override fun actionTicket(actionType: String, callback: IActionTicketCallback?) {
        Porte.actionTicket(actionType, callback)
    }

    override fun loginFindPassword(activity: Activity, callback: ILoginFindPasswordCallback?) {
        Porte.loginFindPassword(activity, callback)
    }

    /**
     * isNewQRCode, fetchQRStatus, confirmQRLogin and cancelQRLogin all take the scanned url string
     * as their key.
     */
    override fun isNewQRCode(url: String): Boolean {
        return Porte.isNewQRCode(url)
    }

    override fun fetchQRStatus(url: String, callback: IFetchQRStatusCallback?) {
        Porte.fetchQRStatus(url, callback)
    }

    override fun confirmQRLogin(
        activity: Activity,
        url: String,
        extParam: String?,
        callback: IQRLoginCallback?
    ) {
        Porte.confirmQRLogin(activity, url, extParam, callback)
    }

    override fun cancelQRLogin(url: String) {
        Porte.cancelQRLogin(url)
    }

    override fun openMYSAuth(
        context: Context,
        authKey: String,
        packageName: String,
        appSign: String,
        bbsPackageName: String,
        bbsSupportMinVersion: String
    ): Int {
        // The Int result from Porte is returned unchanged; this method gives it no meaning.
        return Porte.openMYSAuth(
            context,
            authKey,
            packageName,
            appSign,
            bbsPackageName,
            bbsSupportMinVersion
        )
    }

    override fun isAuthConfirmed(resultCode: String?): Boolean {
        return Porte.isAuthConfirmed(resultCode)
    }

    override fun loginByAuthTicket(
        activity: Activity,
        ticket: String?,
        nickName: String?,
        callback: ILoginCallback?
    ) {
        Porte.loginByAuthTicket(activity, ticket, nickName, callback)
    }

    override fun taptapInit() {
        PorteTapLoginManager.init()
    }

    /**
     * Unlike the Porte login calls, the callback here is non-null, so callers must always supply
     * one.
     */
    override fun taptapVerify(activity: Activity, callback: ILoginCallback) {
        PorteTapLoginManager.verify(activity, callback)
    }

    /**
     * TapTap results go to PorteTapLoginManager with the Intent, while onActivityResult below
     * sends only the codes to Porte. The two are separate, so a result routed to one does not
     * reach the other through this object.
     */
    override fun taptapOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        PorteTapLoginManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun realName(
        name: String,
        identity: String,
        callback: ICommonCallback?,
        actionTicket: String?
    ) {
        Porte.realName(name, identity, callback, actionTicket)
    }

    override fun rebindRealName(activity: Activity, callback: ICommonCallback?, actionTicket: String?) {
        // Named arguments are used, with the Activity supplied as the context parameter.
        Porte.rebindRealName(context = activity, callback = callback, actionTicket = actionTicket)
    }

    override fun realPerson(activity: Activity, type: RealPersonType, callback: IPorteRealPersonCallback?) {
        Porte.realPerson(activity, type, callback)
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int) {
        Porte.onActivityResult(activity, requestCode, resultCode)
    }

    override fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<out String>?,
        grantResults: IntArray?
    ) {
        // Both arrays may be null and are forwarded without checks.
        Porte.onRequestPermissionsResult(activity, requestCode, permissions, grantResults)
    }

    override fun getPortePlatformVersion(): String {
        return PassportPlatformHandler.getPortePlatformVersion()
    }

    /**
     * comboAppId is optional and reaches Porte.openUserCenter as given.
     */
    override fun openUserCenter(activity: Activity, callback: IUserCenterCallback?, comboAppId: String?) {
        Porte.openUserCenter(activity, callback, comboAppId)
    }

    /**
     * refreshCookieToken and refreshLToken take the same callback type but call different Porte
     * methods.
     */
    override fun refreshCookieToken(callback: IRefreshTokenCallback?) {
        Porte.refreshCookieToken(callback)
    }

    override fun refreshLToken(callback: IRefreshTokenCallback?) {
        Porte.refreshLToken(callback)
    }
}

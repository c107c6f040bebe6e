/*
 * Resumes a remembered login without user input. startVerify picks either an account built from
 * the constructor's old uid, token and user name, or the first stored account, and checks it
 * against the server or the passport module. Depending on the account type, the check runs through
 * token auto-login, guest login or the current AccessToken. The responses then pass through the
 * same follow-up steps: reactivation, device re-grant, safe-phone binding, and finally
 * goRealNameOrSuccess for real-name, real-person or loginResult. Failures delete or keep the
 * stored row and return the user to a login screen, and each ending path closes the interface it
 * leaves open.
 */
package com.landaRen.sdk.platform.module.login

import android.os.Handler
import com.torvinor.module.platform.http.SimpleSubscriber
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.MDKInternal
import com.landaRen.sdk.platform.callback.BindSafePhoneCallback
import com.landaRen.sdk.platform.callback.RealNameCallback
import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.GuestLoginEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.bind.BindManager
import com.landaRen.sdk.platform.module.login.reactive.ReactivateManager
import com.landaRen.sdk.platform.module.login.third.TapTapManager
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.sdk.platform.module.passport.PassportBridge
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameManager
import com.landaRen.sdk.platform.module.shiren.RealPersonManager
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaRen.support.http.APIException
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.plugin.ui.BaseInterfacePresenter
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.taptap.sdk.AccessToken
import java.util.HashMap
import okhttp3.RequestBody
import rx.Observable

/**
 * The three old values describe one account to verify in place of the first stored one. They are
 * mutable, but only startVerify reads them, and only at its start.
 */
class NewAutoLoginPresenter(currentInterfaceId: String, var oldUid: String?, var oldToken: String?, var oldUserName: String?) : BaseInterfacePresenter(currentInterfaceId) {
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the presenter. startVerify posts the stored-account check through it.
     */
    private var mTimeHandler: Handler = Handler()

    /**
     * Shared by all instances and by every anonymous callback below. Each method first checks this
     * field: when it is set and isRedirect answers true for the method's index, invocationDispatch
     * takes the call and the method's own body is skipped. Indexes are counted per object, so
     * numbers 0 to 4 recur in the callbacks with different targets.
     */
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * Answers false to the base class unless index 1 is redirected.
     */
    override fun needTraceUIStack(): (Boolean) {
        val aPatchRedirect = m__m
        if (aPatchRedirect != null && aPatchRedirect.isRedirect(1)) {
            return (aPatchRedirect.invocationDispatch(1, this, *ArrayHelper.EMPTY
            ) as Boolean)
        }
        return false
    }

    /**
     * Public entry point. With usable old values, verification starts inside this call and treats
     * the account as temporary. Otherwise the first stored account is read now, but its check is
     * posted to the handler, so this method returns before that check starts.
     */
    fun startVerify() {
        var aPatchRedirect = m__m
        if (aPatchRedirect != null && aPatchRedirect.isRedirect(0)) {
            aPatchRedirect.invocationDispatch(0, this, *ArrayHelper.EMPTY
            )
            return
        }
        // Example: oldUid "42", oldToken "abc" and oldUserName "me" give a type 2 Account. Its uid
        // and token later reach verifyToken, and isTemp true makes every outcome clear the old
        // auto-login data instead of deleting a stored row.
        if (!StringUtils.isEmpty(oldUid, oldToken, oldUserName)) {
            var account = Account()
            account.token = oldToken
            account.uid = oldUid
            account.type  = 2
            account.loginAccount = oldUserName
            // isOpenPassport is read per call and picks the verifier. Both verifiers take the same
            // account and isTemp flag.
            if(MDKInternal.isOpenPassport()) passportStartVerify(account, true) else startVerify(account, true)
            return
        }

        // When no stored account exists, check has already switched to phone login and closed
        // Loading, so nothing is left to do here.
        var account: Account = check() ?: return
        // A zero delay still defers the run to a later message on the handler's looper, after
        // startVerify has returned to its caller.
        mTimeHandler.postDelayed(object : Runnable {
            override fun run() {
                var mPatchRedirect = m__m
                if (mPatchRedirect != null && mPatchRedirect.isRedirect(0)) {
                    mPatchRedirect.invocationDispatch(0, this, *ArrayHelper.EMPTY
                    )
                    return
                }
                if(MDKInternal.isOpenPassport())  passportStartVerify(account, false)
                else startVerify(account, false)
            }
        }, 0L)
    }

    /**
     * Returns getFirstAccount(true) when it finds one. When it finds none, it opens phone login
     * with a null argument and closes the "Common.Loading" interface before returning null, so
     * callers only need to stop.
     */
    private fun check(): (Account?) {
        val aPatchRedirect = m__m
        if (aPatchRedirect != null && aPatchRedirect.isRedirect(2)) {
            return (aPatchRedirect.invocationDispatch(2, this, *ArrayHelper.EMPTY
            ) as Account?)
        }
        val account = MDKAccountManager.getFirstAccount(true)
        if (account == null) {
            LoginManager.getInstance().phoneLogin(null)
            ReplaceableUIManager.closeUserInterface("Common.Loading")
            return null
        }
        return account
    }

    /**
     * Token path for stored and temporary accounts. Type 3 goes to guestAccountVerify and type 4
     * to tapTapAccountVerify, and neither of them clears the "mdk_old_auto_login" preference.
     * Every other type sends uid and token through verifyToken and handles the reply in the
     * subscriber below.
     */
    private fun startVerify(entity: Account, isTemp: Boolean) {
        var aPatchRedirect = m__m
        if (aPatchRedirect != null && aPatchRedirect.isRedirect(4)) {
            aPatchRedirect.invocationDispatch(4, this, entity, isTemp
            )
            return
        }
        // Recorded before the type split, so guest and third-party checks also log this start
        // event. Within this method, the 3,6 and 3,7 events come only from the subscriber below.
        MDKInternalTracker.traceLogin(3, 5)
        if (entity.type == 3) {
            guestAccountVerify()
            return
        }
        if (entity.type == 4)
        {
            tapTapAccountVerify(entity,isTemp)
            return
        }
        val subscriber = object : SimpleSubscriber<PhoneLoginEntity?>() {
            // Handles the autoLogin reply in a fixed order. It records account info, clears
            // temporary auto-login data, then stops at the first of reactivation, device grant or
            // safe-phone binding. Only a reply needing none of these goes straight to
            // goRealNameOrSuccess.
            override fun call(entityTmp: PhoneLoginEntity?) {
                var mPatchRedirect = m__m
                if (mPatchRedirect != null && mPatchRedirect.isRedirect(0)) {
                    mPatchRedirect.invocationDispatch(0, this, entityTmp
                    )
                    return
                }
                // The uid comes from the reply, while the type comes from the checked entity
                // combined with isTemp.
                MDKConfig.getInstance().setAccountInfo(entityTmp!!.account?.uid, entity.getType(isTemp))
                MDKInternalTracker.traceLogin(3, 6)
                val account: Account
                // Cleared as soon as any reply arrives, so a temporary account is tried only once
                // whatever the outcome; onError does the same.
                if (isTemp) {
                    PreferenceTools.removeString(ComboApplication.getContext(), "mdk_old_auto_login")
                    LoginManager.getInstance().clearOldAutoLogin()
                }

                // The checked entity, not the reply's account, is handed to reactivation as the
                // logging account.
                if (entityTmp.isReactiveRequired) {
                    MDKConfig.getInstance().setLoggingAccount(entity)
                    ReactivateManager.navigate()
                    ReplaceableUIManager.closeUserInterface("Common.Loading")
                    return
                }
                // Login status is set false, a re_login toast is shown and the stored row is
                // removed. Type 1 accounts then get phone login, and every other type gets account
                // login.
                if (entityTmp.isDeviceGrantRequired) {
                    MDKAccountManager.setLoginStatus(false)
                    ReplaceableUIManager.showToast(MDKTools.getString("re_login"))
                    DBManager.getInstance().deleteById(entity!!.id)
                    if (entity.type == 1) {
                        LoginManager.getInstance().phoneLogin(null)
                    } else {
                        LoginManager.getInstance().accountLogin(null)
                    }
                    ReplaceableUIManager.closeUserInterface("Common.Loading")
                    return
                }
                // Built from the reply's account, but the type, login name and nick name are
                // copied from the checked entity.
                account = entityTmp.account.toAccount()
                account.setType(entity.getType(isTemp))
                account.loginAccount = entity.getLoginAccount()
                account.setNickName(entity.getNickName())
                // Binding comes before any real-name step. Only onSuccess continues to
                // goRealNameOrSuccess; onBack reopens the login UI and onClose closes this
                // interface.
                if (entityTmp.isSafeMobileRequired) {
                    BindManager.getInstance().bindSafePhone(object : BindSafePhoneCallback {
                        override fun onSuccess() {
                            var mPatchRedirect = m__m
                            if (mPatchRedirect != null && mPatchRedirect.isRedirect(0)) {
                                mPatchRedirect.invocationDispatch(0, this, *ArrayHelper.EMPTY
                                )
                                return
                            }
                            goRealNameOrSuccess(entityTmp, account)
                        }

                        override fun onBack() {
                            var mPatchRedirect = m__m
                            if (mPatchRedirect != null && mPatchRedirect.isRedirect(1)) {
                                mPatchRedirect.invocationDispatch(1, this, *ArrayHelper.EMPTY
                                )
                                return
                            }
                            LoginManager.getInstance().reShowLoginUI(currentInterfaceId)
                        }

                        override fun onClose() {
                            var mPatchRedirect = m__m
                            if (mPatchRedirect != null && mPatchRedirect.isRedirect(2)) {
                                mPatchRedirect.invocationDispatch(2, this, *ArrayHelper.EMPTY
                                )
                                return
                            }
                            ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                        }
                    }, account!!.uid, account.token, account.email)
                    // This presenter's interface closes right after the bind flow opens. The
                    // callbacks still hold the captured reply and account.
                    ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                    return
                }
                goRealNameOrSuccess(entityTmp, account)
            }

            // Replaces the API error text with the "token_invalid" string, unless index 1 is
            // redirected.
            override fun getAPIExceptionShow(): (String?) {
                var mPatchRedirect = m__m
                if (mPatchRedirect != null && mPatchRedirect.isRedirect(1)) {
                    return (mPatchRedirect.invocationDispatch(1, this, *ArrayHelper.EMPTY
                    ) as String?)!!
                }
                return MDKTools.getString("token_invalid")
            }

            // Closes Loading and lets the base handler run before branching. An APIException whose
            // isTokenInvalid is true leads to the login home page, and the stored row is deleted
            // only for non-temporary accounts, since a temporary one was built from constructor
            // values rather than read from the store. Any other error sets login status false and
            // reshows the login UI.
            override fun onError(e: Throwable) {
                var mPatchRedirect = m__m
                if (mPatchRedirect != null && mPatchRedirect.isRedirect(2)) {
                    mPatchRedirect.invocationDispatch(2, this, e
                    )
                    return
                }
                ReplaceableUIManager.closeUserInterface("Common.Loading")
                super.onError(e)
                MDKInternalTracker.traceLogin(3, 7)
                if (isTemp) {
                    PreferenceTools.removeString(ComboApplication.getContext(), "mdk_old_auto_login")
                    LoginManager.getInstance().clearOldAutoLogin()
                }
                if (e is APIException) {
                    val apiException = e as APIException?
                    if (apiException!!.isTokenInvalid) {
                        if (!isTemp) {
                            DBManager.getInstance().deleteById(entity!!.id)
                        }
                        LoginManager.getInstance().showLoginHomePage(currentInterfaceId)
                        return
                    }
                }
                MDKAccountManager.setLoginStatus(false)
                LoginManager.getInstance().reShowLoginUI(currentInterfaceId)
            }

            // Loading is closed here as well, because the call branches that reach
            // goRealNameOrSuccess leave it open.
            override fun onCompleted() {
                var mPatchRedirect = m__m
                if (mPatchRedirect != null && mPatchRedirect.isRedirect(3)) {
                    mPatchRedirect.invocationDispatch(3, this, *ArrayHelper.EMPTY
                    )
                    return
                }
                super.onCompleted()
                ReplaceableUIManager.closeUserInterface("Common.Loading")
            }
        }
        // The subscription joins the inherited compositeSubscription, which the guest and
        // third-party checks use as well.
        compositeSubscription.add(verifyToken(entity.uid, entity.token).subscribe(subscriber))
    }

    /**
     * Same contract as startVerify(Account, Boolean), except that non-guest accounts are checked
     * by the passport module's loginCheck on the current activity rather than by uid and token.
     * Type 4 has no branch here, so it goes to loginCheck like the other types.
     */
    private fun passportStartVerify(entity: Account, isTemp: Boolean) {
        var aPatchRedirect = m__m
        if (aPatchRedirect != null && aPatchRedirect.isRedirect(3)) {
            aPatchRedirect.invocationDispatch(3, this, entity, isTemp
            )
            return
        }

        MDKInternalTracker.traceLogin(3, 5)

        if (entity.type == 3) {
            guestAccountVerify()
            return
        }

        val passportModule = MDKInternal.passportPlatform()
        passportModule?.loginCheck(ComboApplication.getCurrentActivity(), object : ILoginCallback {
            // Here and in onClose, only the ILoginCallback behaviour runs; this presenter acts on
            // cancel, failure and success.
            override fun onAuthLoginEnd(it: com.landaren.platform.account.sdk.bean.Account?) {
                var aPatchRedirect = m__m
                if (aPatchRedirect != null && aPatchRedirect.isRedirect(3)) {
                    aPatchRedirect.invocationDispatch(3, this, it
                    )
                    return
                }
                super.onAuthLoginEnd(it)
            }

            // Cancelling only reopens the login UI.
            override fun onCancel(loginCloseStatus: Int) {
                var aPatchRedirect = m__m
                if (aPatchRedirect != null && aPatchRedirect.isRedirect(0)) {
                    aPatchRedirect.invocationDispatch(0, this, loginCloseStatus
                    )
                    return
                }
                LoginManager.getInstance().reShowLoginUI(currentInterfaceId)
            }

            override fun onClose(loginCloseStatus: Int) {
                var aPatchRedirect = m__m
                if (aPatchRedirect != null && aPatchRedirect.isRedirect(4)) {
                    aPatchRedirect.invocationDispatch(4, this, loginCloseStatus
                    )
                    return
                }
                super.onClose(loginCloseStatus)
            }

            // Follows the token path's onError. The toast text comes from PassportBridge for the
            // status and message, temporary data is cleared, Loading is closed and login status
            // set false. Then PassportBridge.isTokenInvalid chooses the login home page over
            // reshowing the login UI. No stored row is deleted on this path.
            override fun onFailed(loginCloseStatus: Int, errorMessage: String) {
                var aPatchRedirect = m__m
                if (aPatchRedirect != null && aPatchRedirect.isRedirect(1)) {
                    aPatchRedirect.invocationDispatch(1, this, loginCloseStatus, errorMessage
                    )
                    return
                }
                ReplaceableUIManager.showToast(PassportBridge.toastMessage(loginCloseStatus, errorMessage))
                MDKInternalTracker.traceLogin(3, 7)
                if (isTemp) {
                    PreferenceTools.removeString(ComboApplication.getContext(), "mdk_old_auto_login")
                    LoginManager.getInstance().clearOldAutoLogin()
                }
                ReplaceableUIManager.closeUserInterface("Common.Loading")
                MDKAccountManager.setLoginStatus(false)

                if (PassportBridge.isTokenInvalid(loginCloseStatus)) {
                    LoginManager.getInstance().showLoginHomePage(currentInterfaceId)
                } else {
                    LoginManager.getInstance().reShowLoginUI(currentInterfaceId)
                }
            }

            // Success logs 3,6, clears temporary data and closes this interface before deciding. A
            // null account, or one without needRealPerson, goes straight to loginResult with its
            // aid and tokenStr. Otherwise real-person verification runs with callbacks that either
            // close this interface or reopen the login UI.
            override fun onSuccess(it: com.landaren.platform.account.sdk.bean.Account?) {
                var mPatchRedirect = m__m
                if (mPatchRedirect != null && mPatchRedirect.isRedirect(2)) {
                    mPatchRedirect.invocationDispatch(2, this, it
                    )
                    return
                }
                MDKInternalTracker.traceLogin(3, 6)
                if (isTemp) {
                    PreferenceTools.removeString(ComboApplication.getContext(), "mdk_old_auto_login")
                    LoginManager.getInstance().clearOldAutoLogin()
                }
                ReplaceableUIManager.closeUserInterface(currentInterfaceId)

                if (it == null || !it.needRealPerson) {
                    LoginManager.getInstance().loginResult(it?.aid, it?.tokenStr, false)
                } else {
                    RealPersonManager.passportRealPeron(
                            {
                                ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                            },
                            {
                                LoginManager.getInstance().reShowLoginUI(currentInterfaceId)
                            }
                    )
                }
            }
        })
    }

    /**
     * Builds the two-key map {"uid": uid, "token": token} and returns AccountService.autoLogin for
     * it. The caller subscribes to the result.
     */
    private fun verifyToken(uid: String, token: String): Observable<PhoneLoginEntity> {
        val aPatchRedirect = m__m
        if (aPatchRedirect != null && aPatchRedirect.isRedirect(9)) {
            return (aPatchRedirect.invocationDispatch(9, this, uid, token
            ) as Observable<PhoneLoginEntity>)
        }
        val hashMap = HashMap<String, String>()
        hashMap["uid"] = uid
        hashMap["token"] = token
        return AccountService.autoLogin(hashMap)
    }

    /**
     * Shared finish for the token and third-party paths. The account is saved first and the stored
     * result becomes currentAccount, so every branch below already has it. The checks run in
     * priority order: bind real name, then modify real name, then real person. loginResult fires
     * only when none of them applies.
     */
    fun goRealNameOrSuccess(entity: PhoneLoginEntity, backAccount: Account) {
        var aPatchRedirect = m__m
        if (aPatchRedirect != null && aPatchRedirect.isRedirect(7)) {
            aPatchRedirect.invocationDispatch(7, this, entity, backAccount
            )
            return
        }
        MDKConfig.getInstance().currentAccount = DBManager.getInstance().saveOrUpdate(backAccount)
        // The RealNameCallback shows the old-login tip when real-name entry completes. This
        // interface closes immediately rather than waiting for that.
        if (entity.needBindRealName()) {
            RealNameManager.getInstance().open(object : RealNameCallback {
                override fun onCompleted() {
                    var mPatchRedirect = m__m
                    if (mPatchRedirect != null && mPatchRedirect.isRedirect(0)) {
                        mPatchRedirect.invocationDispatch(0, this, *ArrayHelper.EMPTY
                        )
                        return
                    }
                    LoginSuccessTipsManager.getInstance().showOld()
                }
            }, 1)
            ReplaceableUIManager.closeUserInterface(currentInterfaceId)
        } else if (entity.needModifyRealName()) {
            ModifyRealNameManager.open(entity)
            ReplaceableUIManager.closeUserInterface(currentInterfaceId)
        } else if (entity.needRealPerson()){
            RealPersonManager.open(entity,currentInterfaceId)
        } else {
            // Final success passes false as the third argument, where guestAccountVerify passes
            // true. The tip is shown and Loading closed after the result is reported.
            LoginManager.getInstance().loginResult(backAccount.uid, backAccount.token, false)
            LoginSuccessTipsManager.getInstance().showOld()
            ReplaceableUIManager.closeUserInterface("Common.Loading")
        }
    }

    /**
     * Guest accounts are not checked by stored token; a fresh guest login is requested instead.
     * Client type and device id form the map, and the game version forms the params.
     * HttpCompleteUtils.completeSign turns both into the request body. On success,
     * saveGuestAccount stores the account and it becomes current. On error, login status goes
     * false and the login UI reappears.
     */
    private fun guestAccountVerify() {
        val aPatchRedirect = m__m
        if (aPatchRedirect != null && aPatchRedirect.isRedirect(5)) {
            aPatchRedirect.invocationDispatch(5, this, *ArrayHelper.EMPTY
            )
            return
        }
        val map = HashMap<String, Any?>()
        map["client"] = SDKInfo.getClientType()
        map["device"] = MDKConfig.getInstance().gameConfig.deviceId
        val params = HashMap<String, Any?>()
        params["g_version"] = SDKInfo.getCallerInfo().gameVersion
        compositeSubscription.add(guestLogin(HttpCompleteUtils.completeSign(map, params)).subscribe(object : SimpleSubscriber<GuestLoginEntity?>() {
            override fun call(guestLoginEntity: GuestLoginEntity?) {
                var mPatchRedirect = m__m
                if (mPatchRedirect != null && mPatchRedirect.isRedirect(0)) {
                    mPatchRedirect.invocationDispatch(0, this, guestLoginEntity
                    )
                    return
                }
                // obtainGuest yields the account whose uid and token are reported and saved.
                val account = guestLoginEntity!!.obtainGuest()
                MDKConfig.getInstance().currentAccount = DBManager.getInstance().saveGuestAccount(account)
                LoginManager.getInstance().loginResult(account.uid, account.token, true)
                LoginSuccessTipsManager.getInstance().showOld()
                ReplaceableUIManager.closeUserInterface(currentInterfaceId)
            }

            override fun onError(e: Throwable) {
                var mPatchRedirect = m__m
                if (mPatchRedirect != null && mPatchRedirect.isRedirect(1)) {
                    mPatchRedirect.invocationDispatch(1, this, e
                    )
                    return
                }
                super.onError(e)
                MDKAccountManager.setLoginStatus(false)
                LoginManager.getInstance().reShowLoginUI(currentInterfaceId)
            }
        }))
    }

    /**
     * Thin wrapper over AccountService.guestLogin, with its own redirect index 8.
     */
    fun guestLogin(body: RequestBody): Observable<GuestLoginEntity> {
        val aPatchRedirect = m__m
        return if (aPatchRedirect != null && aPatchRedirect.isRedirect(8)) {
            (aPatchRedirect.invocationDispatch(8, this, body
            ) as Observable<GuestLoginEntity>)
        } else AccountService.guestLogin(body)
    }


    /**
     * Uses the current AccessToken instead of the stored token. With no token, the stored row is
     * deleted and the login UI reshown. With a token lacking mac_key or kid, login status is also
     * set false and a re_login toast shown. Otherwise compileTaptapModel exchanges the key pair
     * for a PhoneLoginEntity, which is handled much like the token path.
     */
    private fun tapTapAccountVerify(entity: Account, isTemp: Boolean) {
        val aPatchRedirect = m__m
        if (aPatchRedirect != null && aPatchRedirect.isRedirect(6)) {
            aPatchRedirect.invocationDispatch(6, this, entity, isTemp
            )
            return
        }
        val tapToken = AccessToken.getCurrentAccessToken()
        if (null == tapToken){
            LogUtils.d("access token is null")
            DBManager.getInstance().deleteById(entity.id)
            LoginManager.getInstance().reShowLoginUI(currentInterfaceId)
            return
        }

        if (StringUtils.isEmpty(tapToken.mac_key, tapToken.kid)){
            MDKAccountManager.setLoginStatus(false)
            ReplaceableUIManager.showToast(MDKTools.getString("re_login"))
            DBManager.getInstance().deleteById(entity.id)
            LoginManager.getInstance().reShowLoginUI(currentInterfaceId)
            return
        }

        val compileSubscriber = TapTapManager.getInstance().compileTaptapModel(tapToken.mac_key, tapToken.kid, false)
                .subscribe(object : SimpleSubscriber<PhoneLoginEntity?>() {

                    override fun onCompleted() {
                        val aPatchRedirect = m__m
                        if (aPatchRedirect != null && aPatchRedirect.isRedirect(2)) {
                            aPatchRedirect.invocationDispatch(2, this, *ArrayHelper.EMPTY
                            )
                            return
                        }
                        super.onCompleted()
                        ReplaceableUIManager.closeUserInterface("Common.Loading")
                    }

                    // Only an APIException with code -288 removes the stored row and opens the
                    // login home page. Any other error keeps the row, sets login status false and
                    // reshows the login UI.
                    override fun onError(e: Throwable?) {
                        val aPatchRedirect = m__m
                        if (aPatchRedirect != null && aPatchRedirect.isRedirect(1)) {
                            aPatchRedirect.invocationDispatch(1, this, e
                            )
                            return
                        }
                        super.onError(e)
                        if (e is APIException && e.code == -288){
                            DBManager.getInstance().deleteById(entity.id)
                            LoginManager.getInstance().showLoginHomePage(currentInterfaceId)
                        } else {
                            MDKAccountManager.setLoginStatus(false)
                            LoginManager.getInstance().reShowLoginUI(currentInterfaceId)
                        }
                    }

                    override fun call(entityTapTap: PhoneLoginEntity?) {
                        val aPatchRedirect = m__m
                        if (aPatchRedirect != null && aPatchRedirect.isRedirect(0)) {
                            aPatchRedirect.invocationDispatch(0, this, entityTapTap
                            )
                            return
                        }
                        // A null reply returns without further steps; onCompleted still closes
                        // Loading.
                        val result = entityTapTap ?: return
                        if (result.isReactiveRequired) {
                            MDKConfig.getInstance().loggingAccount = entity
                            ReactivateManager.navigate()
                            ReplaceableUIManager.closeUserInterface("Common.Loading")
                            return
                        }

                        // Device grant here always returns to the login home page, rather than
                        // choosing phone or account login by type as the token path does.
                        if (result.isDeviceGrantRequired){
                            MDKAccountManager.setLoginStatus(false)
                            ReplaceableUIManager.showToast(MDKTools.getString("re_login"))
                            DBManager.getInstance().deleteById(entity.id)
                            LoginManager.getInstance().showLoginHomePage(currentInterfaceId)
                            ReplaceableUIManager.closeUserInterface("Common.Loading")
                            return
                        }

                        // Built from the reply, keeping the stored login name and forced to type
                        // 4. It is saved and made current before safe-phone binding, and
                        // goRealNameOrSuccess saves it again later.
                        val tapAccount = result.account.toTapTapAccount()
                        tapAccount.loginAccount = entity.loginAccount
                        tapAccount.type = 4
                        MDKConfig.getInstance().currentAccount = DBManager.getInstance().saveOrUpdate(tapAccount)

                        // Same bind callbacks as the token path: only onSuccess proceeds to
                        // goRealNameOrSuccess, and this interface closes once binding opens.
                        if (result.isSafeMobileRequired){
                            val bindCallback = object : BindSafePhoneCallback {
                                override fun onSuccess() {
                                    val aPatchRedirect = m__m
                                    if (aPatchRedirect != null && aPatchRedirect.isRedirect(0)) {
                                        aPatchRedirect.invocationDispatch(0, this, *ArrayHelper.EMPTY
                                        )
                                        return
                                    }
                                    goRealNameOrSuccess(result, tapAccount)
                                }

                                override fun onBack() {
                                    val aPatchRedirect = m__m
                                    if (aPatchRedirect != null && aPatchRedirect.isRedirect(1)) {
                                        aPatchRedirect.invocationDispatch(1, this, *ArrayHelper.EMPTY
                                        )
                                        return
                                    }
                                    LoginManager.getInstance().reShowLoginUI(currentInterfaceId)
                                }

                                override fun onClose() {
                                    val aPatchRedirect = m__m
                                    if (aPatchRedirect != null && aPatchRedirect.isRedirect(2)) {
                                        aPatchRedirect.invocationDispatch(2, this, *ArrayHelper.EMPTY
                                        )
                                        return
                                    }
                                    ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                                }
                            }
                            BindManager.getInstance().bindSafePhone(bindCallback, tapAccount.uid, tapAccount.token, tapAccount.email)
                            ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                        } else {
                            goRealNameOrSuccess(result, tapAccount)
                        }
                    }
                })
        if (null == compileSubscriber) {
            MDKAccountManager.setLoginStatus(false)
            ReplaceableUIManager.showToast(MDKTools.getString("re_login"))
            DBManager.getInstance().deleteById(entity.id)
            LoginManager.getInstance().reShowLoginUI(currentInterfaceId)
            return
        }
        compositeSubscription.add(compileSubscriber)
    }
}

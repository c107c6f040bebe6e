/*
 * Handles signing in again from a list of saved accounts. startVerify picks one of three routes
 * from the account type and the passport setting. Each route sends its request, reports request,
 * success and failure to MDKInternalTracker, and on success stores the account, closes the SDK
 * activity and passes uid and token to LoginManager. Successful token checks may first go through
 * reactivation, safe-phone binding and real-name steps, and invalid tokens usually remove the
 * saved account and reopen a login screen through backLoginView. Every method and callback first
 * checks the static m__m; when it is set and isRedirect is true for that slot, the arguments go to
 * invocationDispatch and the local body is skipped.
 */
package com.landaRen.sdk.platform.module.login

import android.view.View
import com.torvinor.module.platform.http.ProgressSubscriber
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.MDKInternal
import com.landaRen.sdk.platform.callback.BindSafePhoneCallback
import com.landaRen.sdk.platform.callback.PhoneLoginEntityProgressSubscriber
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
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
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.support.ToastUtils
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.taptap.sdk.AccessToken

/**
 * Presenter for SelectUiActivity, backed by a SelectUiModel that supplies the guestLogin and
 * verifyToken requests; mActivity, mModel and compositeSubscription come from BaseMvpPresenter.
 */
@Deprecated(message = "使用plugin ui重构")
class SelectUiPresenter(activity: SelectUiActivity) :
    BaseMvpPresenter<SelectUiActivity, SelectUiModel>(activity, SelectUiModel()) {

    /**
     * Entry point for one chosen saved account. Type 3 is handled here with a signed guest-login
     * request; any other type goes to the passport flow when MDKInternal.isOpenPassport() is true,
     * and otherwise to the MDK token flow.
     */
    fun startVerify(account: Account?) {
        // Method slot 0; when redirected, the raw argument is dispatched, even a null one, before
        // the null check below.
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, account)
            return
        }
        // A null account does nothing at all: no request is sent and nothing is traced.
        val verifyAccount = account ?: return
        if (verifyAccount.type == 3) {
            // The client type and device id form the map that gets signed, and the game version
            // goes in as a separate second map; the signed result is the request body for
            // guestLogin.
            val params = HttpCompleteUtils.completeSign(
                hashMapOf(
                    "client" to SDKInfo.getClientType(),
                    "device" to MDKConfig.getInstance().gameConfig.deviceId
                ),
                mutableMapOf("g_version" to SDKInfo.getCallerInfo().gameVersion)
            )
            // The request is traced with the uid stored in the list, before the subscription
            // starts.
            MDKInternalTracker.traceAccountListLogin(
                MDKInternalTracker.ACCOUNT_LIST_LOGIN_REQUEST,
                verifyAccount.uid
            )
            // mModel!! assumes the base presenter always has a model; the subscription is kept in
            // compositeSubscription with the presenter's other requests.
            val subscription = mModel!!.guestLogin(params)
                .subscribe(object : ProgressSubscriber<GuestLoginEntity>() {
                    override fun call(entity: GuestLoginEntity) {
                        // Callbacks reuse the director captured when startVerify began, not a
                        // fresh read of m__m, and they use their own slot numbers with the
                        // callback object as the receiver.
                        val runt = runtimeDirector
                        if (runt != null && runt.isRedirect(0)) {
                            runt.invocationDispatch(0, this, entity)
                            return
                        }
                        // The activity is closed before the guest account is saved and reported.
                        // The third loginResult argument is true here, while every other route
                        // passes false.
                        mActivity.sdkActivity.finish()
                        val account = entity.obtainGuest()
                        // The value returned by saveGuestAccount, not the unsaved entity account,
                        // becomes the current account.
                        MDKConfig.getInstance()
                            .setCurrentAccount(DBManager.getInstance().saveGuestAccount(account))
                        //callback
                        LoginManager.getInstance()
                            .loginResult(account.getUid(), account.getToken(), true)
                        //show tips
                        LoginSuccessTipsManager.getInstance().showOld()
                        // Success is traced with the list entry's uid, not with the uid returned
                        // by the server.
                        MDKInternalTracker.traceAccountListLogin(
                            MDKInternalTracker.ACCOUNT_LIST_LOGIN_SUCCESS,
                            verifyAccount.uid
                        )
                    }

                    override fun onError(e: Throwable) {
                        val runt = runtimeDirector
                        if (runt != null && runt.isRedirect(1)) {
                            runt.invocationDispatch(1, this, e)
                            return
                        }
                        // The base ProgressSubscriber error handling runs first; after that only
                        // the login status is cleared, and the saved guest account is kept.
                        super.onError(e)
                        MDKAccountManager.setLoginStatus(false)
                        MDKInternalTracker.traceAccountListLogin(
                            MDKInternalTracker.ACCOUNT_LIST_LOGIN_FAILED,
                            verifyAccount.uid
                        )
                    }
                })
            compositeSubscription.add(subscription)
        } else if (MDKInternal.isOpenPassport())
            // Passport mode applies to every non-guest type, including the type 4 handled in the
            // MDK flow.
            passportAccountListLogin(verifyAccount)
        else
            mdkAccountListLogin(verifyAccount)
    }

    /**
     * Type 4 accounts are checked with the current TapTap access token; every other type is
     * checked with verifyToken using the stored uid and token.
     */
    private fun mdkAccountListLogin(account: Account) {
        //mdk logic
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, account)
            return
        }
        if (account.type == 4) {
            // A missing access token yields null mac_key and kid through the safe calls, so it
            // lands in the same branch as empty values.
            val currentAccessToken = AccessToken.getCurrentAccessToken()
            if (StringUtils.isEmpty(
                    currentAccessToken?.mac_key,
                    currentAccessToken?.kid
                )
            ) {
                MDKAccountManager.setLoginStatus(false)
                ToastUtils.show(MDKTools.getString("re_login"))
                // The stale entry is deleted first, so firstNotTapTap checks the list without it.
                // Only when that returns null is a login screen opened and the activity finished;
                // otherwise the selection activity stays open.
                DBManager.getInstance().deleteById(account.id)
                if (DBManager.getInstance().firstNotTapTap == null) {
                    backLoginView()
                    mActivity.sdkActivity.finish()
                }
                return
            }
            // compilePresenterVerify gets the activity, the model, both token parts and two
            // labelled lambdas, one for success and one for failure; it may return null.
            val subscription = TapTapManager.getInstance()
                .compilePresenterVerify(
                    mActivity.sdkActivity,
                    mModel,
                    currentAccessToken?.mac_key,
                    currentAccessToken?.kid,
                    OnSuccessListener@{ entity ->
                        val runt = runtimeDirector
                        if (runt != null && runt.isRedirect(0)) {
                            runt.invocationDispatch(
                                0,
                                this@SelectUiPresenter,
                                entity
                            )
                            return@OnSuccessListener
                        }
                        // The account comes from the response, with type and loginAccount copied
                        // from the saved entry; these copies are what saveOrUpdate stores later.
                        val backAccount = entity.account.toTapTapAccount()
                        backAccount.type = account.type
                        backAccount.loginAccount = account.loginAccount
                        // For reactivation, the response account is kept in loggingAccount and
                        // navigation gets this activity's class name; nothing is saved or reported
                        // on this branch.
                        if (entity.isReactiveRequired()) {
                            MDKConfig.getInstance().loggingAccount = backAccount
                            ReactivateManager.navigate("com.landaRen.sdk.platform.module.login.SelectUiActivity")
                            return@OnSuccessListener
                        }
                        if (entity.isSafeMobileRequired()) {
                            //show bindSafePhone
                            mActivity.mLayout?.visibility = View.GONE
                            // The bind request gets the callback plus the uid, token and email of
                            // the account returned by the server, not the saved entry.
                            BindManager.getInstance().bindSafePhone(
                                object : BindSafePhoneCallback {
                                    override fun onSuccess() {
                                        val run = runtimeDirector
                                        if (run != null && run.isRedirect(0)) run.invocationDispatch(
                                            0,
                                            this,
                                            *ArrayHelper.EMPTY
                                        )
                                        else {
                                            // goRealNameOrSuccess finishes the activity before
                                            // mLayout is made visible again.
                                            goRealNameOrSuccess(
                                                entity,
                                                backAccount
                                            )
                                            mActivity.mLayout
                                                ?.visibility = View.VISIBLE
                                        }
                                    }

                                    override fun onBack() {
                                        val run = runtimeDirector
                                        if (run != null && run.isRedirect(1)) run.invocationDispatch(
                                            1,
                                            this,
                                            *ArrayHelper.EMPTY
                                        )
                                        else mActivity.mLayout?.visibility =
                                            View.VISIBLE
                                    }

                                    override fun onClose() {
                                        val run = runtimeDirector
                                        if (run != null && run.isRedirect(2)) run.invocationDispatch(
                                            2,
                                            this,
                                            *ArrayHelper.EMPTY
                                        )
                                        else mActivity.sdkActivity.finish()
                                    }
                                }, backAccount.uid, backAccount.token,
                                backAccount.email
                            )
                        } else goRealNameOrSuccess(entity, backAccount)
                    }, OnFailListener@{ e ->
                        val runt = runtimeDirector
                        if (runt != null && runt.isRedirect(0)) {
                            runt.invocationDispatch(
                                0,
                                this@SelectUiPresenter,
                                e
                            )
                            return@OnFailListener
                        }
                        //登录错误，提示错误信息，token 失效时返回登录页
                        if (e is APIException) {
                            ToastUtils.show(e.getDescribe())
                            // An invalid token and code -288 are handled the same way: delete the
                            // entry, clear the status, open a login screen. The activity is not
                            // finished here, and errors that are not APIException show no message
                            // from this lambda.
                            if (e.isTokenInvalid || e.getCode() == -288) {
                                //token invalid,delete And jump view
                                DBManager.getInstance().deleteById(account.id)
                                MDKAccountManager.setLoginStatus(false)
                                backLoginView()
                            }
                        }
                    })
            // A null subscription is handled exactly like a missing or empty TapTap token.
            if (subscription == null) {
                MDKAccountManager.setLoginStatus(false)
                ToastUtils.show(MDKTools.getString("re_login"))
                DBManager.getInstance().deleteById(account.id)
                if (DBManager.getInstance().firstNotTapTap == null) {
                    backLoginView()
                    mActivity.sdkActivity.finish()
                }
                return
            }
            compositeSubscription.add(subscription)
            // This return keeps the type 4 path from falling through to the verifyToken request
            // below.
            return
        }
        MDKInternalTracker.traceAccountListLogin(
            MDKInternalTracker.ACCOUNT_LIST_LOGIN_REQUEST,
            account.uid
        )
        // PhoneLoginEntityProgressSubscriber is built with the activity; call0 is its success hook
        // and getAPIExceptionShow gives the message text for API errors.
        val subscription = mModel!!.verifyToken(account.uid, account.token)
            .subscribe(object : PhoneLoginEntityProgressSubscriber(
                mActivity.sdkActivity
            ) {
                override fun getAPIExceptionShow(): String {
                    val runt = runtimeDirector
                    // A redirect here has to return a String, because the result is cast directly.
                    return if (runt != null && runt.isRedirect(0)) runt.invocationDispatch(
                        0,
                        this,
                        *ArrayHelper.EMPTY
                    ) as String
                    else MDKTools.getString("token_invalid")
                }

                override fun call0(entity: PhoneLoginEntity) {
                    val runt = runtimeDirector
                    if (runt != null && runt.isRedirect(1)) {
                        runt.invocationDispatch(1, this, entity)
                        return
                    }
                    // Success is traced before the reactivation and device checks, so accounts
                    // sent to reactivation or rejected for device grant still count as successes.
                    MDKInternalTracker.traceAccountListLogin(
                        MDKInternalTracker.ACCOUNT_LIST_LOGIN_SUCCESS,
                        account.uid
                    )
                    if (entity.isReactiveRequired()) {
                        // Unlike the TapTap path, the saved list entry itself, not the response
                        // account, is kept for reactivation.
                        MDKConfig.getInstance().loggingAccount = account
                        ReactivateManager.navigate("com.landaRen.sdk.platform.module.login.SelectUiActivity")
                        return
                    }
                    // A required device grant is handled like an invalid token: toast, clear
                    // status, delete the entry, open a login screen and finish.
                    if (entity.isDeviceGrantRequired()) {
                        ToastUtils.show(MDKTools.getString("token_invalid"))
                        MDKAccountManager.setLoginStatus(false)
                        DBManager.getInstance().deleteById(account.id)
                        backLoginView()
                        mActivity.sdkActivity.finish()
                        return
                    }

                    // type, loginAccount and nickName are copied from the saved entry, so for
                    // example a saved nickname survives even though the response account is built
                    // fresh.
                    val backAccount = entity.account.toAccount()
                    backAccount.type = account.type
                    backAccount.loginAccount = account.loginAccount
                    backAccount.nickName = account.nickName
                    if (entity.isSafeMobileRequired()) {
                        //show bindSafePhone
                        mActivity.sdkActivity.window.decorView.visibility = View.GONE
                        BindManager.getInstance().bindSafePhone(
                            object : BindSafePhoneCallback {
                                override fun onSuccess() {
                                    val run = runtimeDirector
                                    if (run != null && run.isRedirect(0)) run.invocationDispatch(
                                        0,
                                        this,
                                        *ArrayHelper.EMPTY
                                    )
                                    else {
                                        goRealNameOrSuccess(entity, backAccount)
                                        mActivity.sdkActivity
                                            .window.decorView.visibility = View.VISIBLE
                                    }
                                }

                                override fun onBack() {
                                    val run = runtimeDirector
                                    if (run != null && run.isRedirect(1)) run.invocationDispatch(
                                        1,
                                        this,
                                        *ArrayHelper.EMPTY
                                    )
                                    else mActivity.sdkActivity.window.decorView.visibility =
                                        View.VISIBLE
                                }

                                override fun onClose() {
                                    val run = runtimeDirector
                                    if (run != null && run.isRedirect(2)) run.invocationDispatch(
                                        2,
                                        this,
                                        *ArrayHelper.EMPTY
                                    )
                                    else mActivity.sdkActivity.finish()
                                }
                            }, backAccount.uid, backAccount.token,
                            backAccount.email
                        )
                    } else goRealNameOrSuccess(entity, backAccount)
                }

                override fun onError(e: Throwable) {
                    val runt = runtimeDirector
                    if (runt != null && runt.isRedirect(2)) {
                        runt.invocationDispatch(2, this, e)
                        return
                    }
                    super.onError(e)
                    MDKInternalTracker.traceAccountListLogin(
                        MDKInternalTracker.ACCOUNT_LIST_LOGIN_FAILED,
                        account.uid
                    )
                    // Only an APIException flagged isTokenInvalid removes the entry. Here the
                    // activity is finished before backLoginView, and other errors get only the
                    // base handling and the failure trace.
                    if (e is APIException) {
                        if (e.isTokenInvalid) {
                            DBManager.getInstance().deleteById(account.id)
                            MDKAccountManager.setLoginStatus(false)
                            mActivity.sdkActivity.finish()
                            backLoginView()
                        }
                    }
                }
            })
        compositeSubscription.add(subscription)
    }

    /**
     * Passport flow: the platform's login call does the check and reports back through
     * ILoginCallback.
     */
    private fun passportAccountListLogin(account: Account) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, this, account)
            return
        }
        MDKInternalTracker.traceAccountListLogin(
            MDKInternalTracker.ACCOUNT_LIST_LOGIN_REQUEST,
            account.uid
        )
        // If passportPlatform() returns null, the REQUEST trace stays without a matching success
        // or failure. The login uses ComboApplication's current activity, not mActivity.
        MDKInternal.passportPlatform()
            ?.login(
                ComboApplication.getCurrentActivity(),
                account.uid,
                object : ILoginCallback {
                    override fun onSuccess(data: com.landaren.platform.account.sdk.bean.Account?) {
                        val runtimeDirector = runtimeDirector
                        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
                            runtimeDirector.invocationDispatch(2, this, data)
                        } else {
                            // data?.aid may be null, and the trace then gets a null id.
                            MDKInternalTracker.traceAccountListLogin(
                                MDKInternalTracker.ACCOUNT_LIST_LOGIN_SUCCESS,
                                data?.aid
                            )
                            // When real-person verification is needed, only the completion lambda
                            // finishes the activity, and loginResult is not called on this path.
                            // The second argument is passed as null.
                            if (data != null && data.needRealPerson) {
                                RealPersonManager.passportRealPeron(
                                    {
                                        val runtimeDirector =
                                            runtimeDirector
                                        if (runtimeDirector != null && runtimeDirector.isRedirect(
                                                0
                                            )
                                        ) {
                                            runtimeDirector.invocationDispatch(
                                                0,
                                                this@SelectUiPresenter,
                                                *ArrayHelper.EMPTY
                                            )
                                            return@passportRealPeron
                                        }
                                        mActivity.sdkActivity.finish()
                                    }, null
                                )
                            } else {
                                // A null data reports null aid and token to loginResult.
                                mActivity.sdkActivity.finish()
                                LoginManager.getInstance()
                                    .loginResult(data?.aid, data?.tokenStr, false)
                            }
                        }
                    }

                    override fun onFailed(retCode: Int, msg: String) {
                        val runtimeDirector = runtimeDirector
                        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                            runtimeDirector.invocationDispatch(1, this, retCode, msg)
                            return
                        }
                        // Failure is traced with the list uid. The saved account is never deleted
                        // in this flow, even when PassportBridge.isTokenInvalid is true; in that
                        // case the activity is finished and a login screen is opened.
                        MDKInternalTracker.traceAccountListLogin(
                            MDKInternalTracker.ACCOUNT_LIST_LOGIN_FAILED,
                            account.uid
                        )
                        ReplaceableUIManager.showToast(PassportBridge.toastMessage(retCode, msg))
                        if (PassportBridge.isTokenInvalid(retCode)) {
                            mActivity.sdkActivity.finish()
                            backLoginView()
                        }
                    }

                    // Cancelling brings back the login UI through reShowLoginUI(null) and leaves
                    // this activity open.
                    override fun onCancel(retCode: Int) {
                        val runtimeDirector = runtimeDirector
                        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) runtimeDirector.invocationDispatch(
                            0,
                            this,
                            retCode
                        )
                        else LoginManager.getInstance().reShowLoginUI(null)
                    }
                })
    }

    /**
     * Shared final step for both MDK token routes. The account is saved with saveOrUpdate and
     * becomes current, the activity is finished, and then the first requirement that holds wins:
     * bind real name, modify real name, real person. An entity needing both binding and modifying
     * opens only RealNameManager.open(1). Only when none holds are loginResult and the tips shown.
     */
    fun goRealNameOrSuccess(entity: PhoneLoginEntity, backAccount: Account) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            runtimeDirector.invocationDispatch(
                3,
                this,
                entity,
                backAccount
            )
            return
        }
        MDKConfig.getInstance()
            .setCurrentAccount(DBManager.getInstance().saveOrUpdate(backAccount))
        mActivity.sdkActivity.finish()
        if (entity.needBindRealName()) RealNameManager.getInstance().open(1)
        else if (entity.needModifyRealName()) ModifyRealNameManager.open(entity)
        else if (entity.needRealPerson()) RealPersonManager.open(entity)
        else {
            //callback
            LoginManager.getInstance()
                .loginResult(backAccount.uid, backAccount.token, false)
            //show tips
            LoginSuccessTipsManager.getInstance().showOld()
        }
    }

    /**
     * A false initConfig.isAccount opens phone login and a true one opens account login; both get
     * a null argument.
     */
    fun backLoginView() { //清登录的时候检查是否开启账号密码，根据其来开启不同的登录页
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
            runtimeDirector.invocationDispatch(4, this, *ArrayHelper.EMPTY)
            return
        }
        if (!MDKConfig.getInstance().initConfig.isAccount)
            LoginManager.getInstance().phoneLogin(null)
        else LoginManager.getInstance().accountLogin(null)
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}

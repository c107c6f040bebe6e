/*
 * Runs an account reactivation screen hosted inside SdkActivity. A companion navigate overload
 * starts SdkActivity with this class name as the "model" extra, plus optional back-model, code or
 * key extras, and the init block builds the layout and wires its two buttons. The main button
 * sends the logging account's reactivate ticket, and on success afterLogin routes the returned
 * account depending on whether a temporary account exists. With a temporary account it either
 * binds through createTicket and then startTapTapBinding, or binds the guest through startBinding;
 * otherwise it runs device verification, safe-phone binding or realNameCheck. Every request
 * subscription is added to one CompositeSubscription, which onDestroy unsubscribes.
 */
package com.landaRen.sdk.platform.module.login.reactive

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.callback.BindSafePhoneCallback
import com.landaRen.sdk.platform.callback.PhoneLoginEntityProgressSubscriber
import com.landaRen.sdk.platform.callback.RealNameCallback
import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaRen.sdk.platform.module.bind.BindManager
import com.landaRen.sdk.platform.module.init.InitManager
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameManager
import com.landaRen.sdk.platform.module.shiren.RealPersonManager
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaRen.support.http.APIException
import com.landaRen.support.utils.Base64Utils
import com.landaRen.support.utils.GsonUtils
import com.landaren.combo.support.ToastUtils
import rx.subscriptions.CompositeSubscription

/** 账号重新激活界面 */
@Deprecated("使用plugin ui重构")
class ReactivateAccountActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseActivity(sdkActivity, intent) {

    /**
     * Collects every request subscription started here so that onDestroy can cancel them together,
     * stopping callbacks that would otherwise still call finish and navigate after destruction.
     */
    private var compositeSubscription: CompositeSubscription = CompositeSubscription()
    private var mLayout: ReactivateAccountLayout? = null

    companion object {
        /**
         * JvmOverloads gives Java callers both navigate() and navigate(backModel); the back_model
         * extra is only added when backModel is neither null nor empty.
         */
        @JvmOverloads
        fun navigate(backModel: String? = null) {
            val context = MDKConfig.getInstance().activity
            val intent = Intent(context, SdkActivity::class.java)
            intent.putExtra("model", ReactivateAccountActivity::class.java.name)
            if (!TextUtils.isEmpty(backModel)) {
                intent.putExtra("back_model", backModel)
            }
            // CLEAR_TOP makes an SdkActivity already in the task come to the front with the
            // activities above it cleared, instead of stacking another copy.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            MDKConfig.getInstance().activity.startActivity(intent)
        }

        /**
         * Adds a "code" extra; afterLogin forwards it to the real-name binding screen when a
         * temporary account exists and no mac_key extra was given.
         */
        fun navigate(code: String, backModel: String?) {
            val context = MDKConfig.getInstance().activity
            val intent = Intent(context, SdkActivity::class.java)
            intent.putExtra("model", ReactivateAccountActivity::class.java.name)
            if (!TextUtils.isEmpty(backModel)) {
                intent.putExtra("back_model", backModel)
            }
            intent.putExtra("code", code)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            MDKConfig.getInstance().activity.startActivity(intent)
        }

        /**
         * mac_key and kid are stored together; afterLogin checks only mac_key, and when it is
         * present it also reads kid and takes the createTicket path.
         */
        fun navigate(macKey: String?, kid: String?, backModel: String?) {
            val context = MDKConfig.getInstance().activity
            val intent = Intent(context, SdkActivity::class.java)
            if (macKey != "") {
                intent.putExtra("mac_key", macKey)
                intent.putExtra("kid", kid)
            }
            intent.putExtra("model", ReactivateAccountActivity::class.java.name)
            if (!TextUtils.isEmpty(backModel)) {
                intent.putExtra("back_model", backModel)
            }
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            MDKConfig.getInstance().activity.startActivity(intent)
        }
    }

    init {
        // The layout becomes the host's content view before its listeners are attached.
        mLayout = ReactivateAccountLayout(sdkActivity)
        sdkActivity.setContentView(mLayout)
        MDKInternalTracker.trace(MDKInternalTracker.ACTIVE_REVEAL)
        mLayout?.setMainStyleListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Without a logging account the click does nothing: no trace is recorded and no
                // request is sent.
                val loggingAccount = MDKConfig.getInstance().loggingAccount ?: return
                MDKInternalTracker.trace(MDKInternalTracker.ACTIVE_REQUEST)
                val subscribe = ReactivateAccountService.reactivateAccount(
                    loggingAccount.reactivateTicket
                ).subscribe(object : PhoneLoginEntityProgressSubscriber(sdkActivity) {
                    override fun getNoticeText(): String {
                        return MDKTools.getString("login_request")
                    }

                    // The failure trace is recorded after the base subscriber's error handling.
                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        MDKInternalTracker.trace(MDKInternalTracker.ACTIVE_REQUEST_FAILED)
                    }

                    override fun call0(entity: PhoneLoginEntity) {
                        MDKInternalTracker.trace(MDKInternalTracker.ACTIVE_REQUEST_SUCCESS)
                        val reactiveAccount = ReactivateAccountService.reactivateAccount(
                            loggingAccount.reactivateTicket
                        )
                        // When the logging account's type is 4 the response account is converted
                        // with toTapTapAccount, otherwise with toAccount. Either way type,
                        // loginAccount and nickName are copied from the logging account, so these
                        // three fields come from the local account rather than from the server
                        // response.
                        val account = if (loggingAccount.type == 4) {
                            entity.account.toTapTapAccount()
                        } else {
                            entity.account.toAccount()
                        }.also {
                            it.type = loggingAccount.type
                            it.loginAccount = loggingAccount.loginAccount
                            it.nickName = loggingAccount.nickName
                        }
                        afterLogin(account, entity)
                    }
                })
                compositeSubscription.add(subscribe)
            }
        })
        mLayout?.setCloseOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Finishes the host, records the close trace, then calls onBackPressed(true),
                // whose handling lives in BaseActivity.
                sdkActivity.finish()
                MDKInternalTracker.trace(MDKInternalTracker.ACTIVE_CLOSE)
                onBackPressed(true)
            }
        })
    }

    /**
     * Routes the reactivated account. With a temporary account and a mac_key extra it goes to
     * createTicket. With a temporary account and no mac_key, the temporary account is replaced and
     * then either the real-name binding screen or startBinding opens. With no temporary account it
     * checks, in order, device verification, safe-phone binding and then realNameCheck.
     */
    internal fun afterLogin(reactiveAccount: Account, entity: PhoneLoginEntity) {
        if (MDKConfig.getInstance().tempAccount != null) {
            val macKey = intent.getStringExtra("mac_key")
            if (macKey != null) {
                createTicket(
                    entity,
                    reactiveAccount.mobile,
                    reactiveAccount.uid,
                    reactiveAccount.token,
                    macKey,
                    intent.getStringExtra("kid")
                )
            } else {
                // The replacement must happen before startBinding, which reads tempAccount.uid as
                // the "aid" parameter.
                MDKConfig.getInstance().tempAccount = reactiveAccount

                // The "code" extra passed to navigate(code, backModel) is forwarded here together
                // with uid and token.
                if (entity.needBindRealName()) { /* 未绑定实名认证，进入绑定实名界面 */
                    sdkActivity.finish()
                    val newIntent = Intent()
                    newIntent.putExtra("code", intent.getStringExtra("code"))
                    newIntent.putExtra("uid", reactiveAccount.uid)
                    newIntent.putExtra("token", reactiveAccount.token)
                    RealNameManager.instance.open(
                        "com.landaRen.sdk.platform.module.bind.NewGuestBindPhoneActivity", newIntent, 3
                    )
                } else {
                    startBinding(reactiveAccount)
                }
            }
        } else {
            // Device verification takes precedence: when both flags are set, only verification
            // runs and the safe-phone branch is skipped.
            if (entity.isDeviceGrantRequired) { /* 设备需要验证 */
                MDKConfig.getInstance().currentAccount =
                    DBManager.instance.saveOrUpdate(reactiveAccount)
                LoginManager.instance.startLoginVerify(
                    sdkActivity,
                    entity.account.verifyMobile,
                    entity.account.verifyType,
                    !TextUtils.isEmpty(entity.account.mobile),
                    !TextUtils.isEmpty(entity.account.safeMobile),
                    entity,
                    null
                )
                sdkActivity.finish()
            } else if (entity.isSafeMobileRequired) { /* 需要绑定保密手机号操作 */
                MDKConfig.getInstance().currentAccount =
                    DBManager.instance.saveOrUpdate(reactiveAccount)
                // The screen is hidden while the safe-phone flow is shown; onSuccess and onBack
                // make it visible again, while onClose only finishes the host.
                sdkActivity.window.decorView.visibility = View.GONE
                BindManager.instance.bindSafePhone(object : BindSafePhoneCallback {
                    override fun onSuccess() {
                        // A successful bind then goes through the same realNameCheck used when
                        // neither device nor safe-phone checks are required.
                        realNameCheck(entity, reactiveAccount)
                        sdkActivity.window.decorView.visibility = View.VISIBLE
                    }

                    override fun onBack() {
                        sdkActivity.finish()
                        LoginManager.instance.reShowLoginUI(null)
                        sdkActivity.window.decorView.visibility = View.VISIBLE
                    }

                    override fun onClose() {
                        sdkActivity.finish()
                    }
                }, reactiveAccount.uid, reactiveAccount.token, reactiveAccount.email)
            } else { /* 实名认证，设备不用验证或者验证通过 */
                realNameCheck(entity, reactiveAccount)
            }
        }
    }

    /**
     * Finishes the host and saves the account as current first, then checks binding real name,
     * modifying real name and real-person verification in that order. loginResult reports uid and
     * token only when none of them applies.
     */
    private fun realNameCheck(entity: PhoneLoginEntity, reactiveAccount: Account) {
        sdkActivity.finish()
        MDKConfig.getInstance().currentAccount = DBManager.instance.saveOrUpdate(reactiveAccount)
        if (entity.needBindRealName()) { /* 未绑定实名认证，进入绑定实名界面 */
            val intent = Intent()
            intent.putExtra("uid", reactiveAccount.uid)
            intent.putExtra("token", reactiveAccount.token)
            RealNameManager.instance.open("", intent, 3)
        } else if (entity.needModifyRealName()) { /* 新规则下需要修改实名 */
            ModifyRealNameManager.open(entity)
        } else if (entity.needRealPerson()) {
            RealPersonManager.open(entity)
        } else {
            /* 实名认证通过或者不需要实名认证，通知结果，关闭界面 */
            LoginManager.instance.loginResult(reactiveAccount.uid, reactiveAccount.token, false)
        }
    }

    /**
     * When the back model is either of the two login screens, this returns a fresh intent with
     * check_agreement_status false. A username extra is added only for logging-account types 1 or
     * 2 with a non-empty loginAccount; type 4 yields no username. Every other back model gets
     * backIntent unchanged.
     */
    override fun getBackData(): Intent {
        if (TextUtils.equals(backModel, "com.landaRen.sdk.platform.module.login.NewAccountLoginActivity") ||
            TextUtils.equals(backModel, "com.landaRen.sdk.platform.module.login.NewPhoneLoginActivity")
        ) {
            val intent = Intent()
            intent.putExtra("check_agreement_status", false)
            MDKConfig.getInstance().loggingAccount?.let {
                if (!TextUtils.isEmpty(it.loginAccount) &&
                    (it.type == 2 || it.type == 1)
                ) {
                    intent.putExtra("username", it.loginAccount)
                }
            }
            return intent
        }
        return backIntent
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeSubscription.unsubscribe()
    }

    /**
     * Builds the guest-bind parameters from the current account's uid, the device id,
     * tempAccount.uid as aid, the region and the reactivated token, then signs them with
     * completeSign before calling guestBind.
     */
    private fun startBinding(reactiveAccount: Account) {
        val appInfo = HashMap<String, Any?>()
        appInfo["guest_id"] = MDKAccountManager.getCurrentAccount()?.uid
        appInfo["device"] = MDKConfig.getInstance().gameConfig.deviceId
        appInfo["aid"] = MDKConfig.getInstance().tempAccount.uid
        appInfo["region"] = MDKConfig.getInstance().gameConfig.region
        appInfo["token"] = reactiveAccount.token
        val completeSign = HttpCompleteUtils.completeSign(appInfo)
        val subscribe = AccountService.guestBind(completeSign).subscribe(object :
            ProgressSubscriber<Any>() {
            override fun getNoticeText(): String {
                return MDKTools.getString("bind_request")
            }

            override fun call(t: Any?) {
                // These values are read before temp2Current, so bindSuccessTips receives the ids
                // and token from before the switch.
                val currentAccount: String? = MDKAccountManager.getCurrentAccount()?.uid
                val aid: String = MDKConfig.getInstance().tempAccount.uid
                val token: String = MDKConfig.getInstance().tempAccount.token
                MDKConfig.getInstance().temp2Current()
                // The newly current account is persisted and the guest records are deleted.
                DBManager.instance.saveOrUpdate(MDKAccountManager.getCurrentAccount())
                DBManager.instance.deleteGuest()
                sdkActivity.finish()
                // The bind callback fires only when the current account has a non-empty mobile,
                // and the real-name callback only when it has a non-empty identityCard; both
                // receive aid.
                if (!TextUtils.isEmpty(MDKAccountManager.getCurrentAccount()?.mobile)) {
                    InitManager.callBindCallback(aid)
                }
                if (!TextUtils.isEmpty(MDKAccountManager.getCurrentAccount()?.identityCard)) {
                    InitManager.callRealNameCallback(aid)
                }
                BindManager.instance.bindSuccessTips(
                    MDKAccountManager.getCurrentAccount()?.showName ?: "",
                    currentAccount, aid, token
                )
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // Clearing tempAccount on failure means a later afterLogin call takes the branch
                // for no temporary account.
                MDKConfig.getInstance().tempAccount = null
            }
        })
        compositeSubscription.add(subscribe)
    }

    /**
     * Requests a "bind_third" action ticket for uid and token, with unsigned parameters. A result
     * with isSuccess passes the ticket to startTapTapBinding; an unsuccessful result and a request
     * error both end in bindError.
     */
    fun createTicket(
        entity: PhoneLoginEntity,
        loginAccount: String,
        uid: String?,
        token: String?,
        macKey: String?,
        kid: String?
    ) {
        val appInfo = hashMapOf(
            "action_type" to "bind_third",
            "account_id" to uid,
            "game_token" to token
        )
        val subscribe = AccountService.createTicket(
            HttpCompleteUtils.completeNotSign(appInfo)
        ).subscribe(object : ProgressSubscriber<TicketEntity>() {
            override fun getNoticeText(): String {
                return MDKTools.getString("bind_request")
            }

            override fun call(ticketEntity: TicketEntity) {
                if (ticketEntity.isSuccess) {
                    startTapTapBinding(
                        entity,
                        loginAccount,
                        ticketEntity.ticket,
                        macKey,
                        kid
                    )
                } else {
                    bindError()
                }
            }

            override fun onError(e: Throwable?) {
                super.onError(e)
                bindError()
            }
        })
        compositeSubscription.add(subscribe)
    }

    fun startTapTapBinding(
        entity: PhoneLoginEntity,
        loginAccount: String,
        ticket: String?,
        macKey: String?,
        kid: String?
    ) {
        // client_id is added to the mac_key and kid map, and the map is serialized with Gson and
        // Base64-encoded to form access_token.
        val appInfo = hashMapOf("mac_key" to macKey, "kid" to kid)
        appInfo["client_id"] = MDKConfig.getInstance().gameConfig.taptapClientId

        val data = HashMap<String, Any?>()
        data["action_ticket"] = ticket
        data["thirdparty"] = "tp"
        data["access_token"] = Base64Utils.encode(GsonUtils.toString(appInfo).toByteArray())

        // The ticket, the fixed thirdparty value "tp" and the encoded token are signed together
        // before the bind request.
        val completeSign = HttpCompleteUtils.completeSign(data)
        val subscribe = AccountService.taptapBind(completeSign).subscribe(object :
            ProgressSubscriber<Any>() {
            override fun getNoticeText(): String {
                return MDKTools.getString("bind_request")
            }

            override fun call(value: Any?) {
                // The temporary account becomes current before goRealNameOrBack stores the
                // response account.
                MDKConfig.getInstance().temp2Current()
                goRealNameOrBack(entity, loginAccount)
            }

            override fun onError(e: Throwable?) {
                // bindError runs first for every failure. A repeated-bind APIException then shows
                // its own toast instead of the base error handling; any other error, including a
                // non-API one, goes to super.onError.
                bindError()
                val exception = (e as? APIException)
                if (exception?.isBindRepeated == true) {
                    ToastUtils.show(MDKTools.getString("taptap_tips_phone_bind_repeated"))
                } else {
                    super.onError(e)
                }
            }
        })
        compositeSubscription.add(subscribe)
    }

    /**
     * Converts the response account with toAccount, overrides loginAccount and sets type to 1
     * whatever the original type was, then saves it as current. It follows the same real-name
     * order as realNameCheck, but opens real-name binding with a callback and request code 5.
     */
    private fun goRealNameOrBack(entity: PhoneLoginEntity, loginAccount: String) {
        val taptapAccount = entity.account?.toAccount()
        taptapAccount?.loginAccount = loginAccount
        taptapAccount?.type = 1
        MDKConfig.getInstance().currentAccount = DBManager.instance.saveOrUpdate(taptapAccount)
        sdkActivity.finish()
        if (entity.needBindRealName()) { // 未绑定实名认证，进入绑定实名界面
            RealNameManager.instance.open(object : RealNameCallback {}, 5)
        } else if (entity.needModifyRealName()) { // 新规则下需要修改实名
            ModifyRealNameManager.open(entity)
        } else if (entity.needRealPerson()) {
            RealPersonManager.open(entity)
        } else {
            LoginManager.instance.loginResult(taptapAccount!!.uid, taptapAccount.token, false)
        }
    }

    /**
     * Abandons the binding: finishes the host, reopens phone login and clears tempAccount.
     */
    private fun bindError() {
        sdkActivity.finish()
        LoginManager.instance.phoneLogin(null)
        MDKConfig.getInstance().tempAccount = null
    }
}

/*
 * Decides whether the MYS quick-login entry and view may be shown, builds and shows the
 * "Login.MiYouSheLogin" replaceable UI, and launches the external MYS authorization. openMYSAuth
 * first registers one local-broadcast receiver on AUTH_BROADCAST_ACTION and then opens the
 * external app, either through the passport platform or through an ACTION_VIEW auth URI. The
 * result that arrives on that action comes back into mdkReceiveAuthResult or
 * passportReceiveAuthResult, chosen by MDKInternal.isOpenPassport(). The object holds shared
 * state: a single receiver reference that each openMYSAuth replaces, and two flags that allow each
 * visibility report only once per process. A failed launch or a cancelled auth ends in a toast
 * plus AuthTracker.loginFailed with a reason.
 */
package com.landaRen.sdk.platform.module.login.auth

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.net.Uri
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.utils.ApkUtils
import com.landaRen.sdk.platform.MDKInternal
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.module.kibana.MDKKibanaReport
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.login.localphone.LocalPhoneLoginManager
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.ComboElementFactory
import com.landaren.combo.plugin.ui.DefaultActivityLikeListener
import com.landaren.combo.plugin.ui.IActivityLikeListener
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.trace.KibanaDataReport
import com.landaren.combo.utils.APKHelper
import kotlin.jvm.JvmStatic

object AuthLoginManager {

    /**
     * Outcome of the visibility checks; value is the code sent in the report, 0 for success and a
     * distinct negative number for each failing check.
     */
    enum class FailType(private val code: Int) {
        Succeed(0),
        AuthKey(-1),
        ChannelId(-2),
        ServerConfig(-3),
        MYSSupport(-4),
        AlreadyLogin(-5);

        val value: Int get() = code
    }

    /**
     * The receiver registered in startMYSAuthReceiver filters on exactly this string, so any
     * sender of the auth result must broadcast with the same action or the result is never
     * received.
     */
    val AUTH_BROADCAST_ACTION = "mdk.auth.broadcast.action"

    // 仅特定渠道 Entry 及 View 才显示 MYS 快捷登录入口
    val showMYSEntryChannelSet = setOf(1, 2)
    /**
     * Both sets are matched against SDKInfo.subChannelId(): sub channel 1 passes only the entry
     * check, while 2 passes both the entry and the view checks.
     */
    val showMYSViewChannelSet = setOf(2)

    // 标记 埋点仅可上报一次
    private var showEntryReported = false
    /**
     * The object is a singleton and these flags are never reset, so only the first call of each
     * check is reported, even if later calls return a different result.
     */
    private var showViewReported = false

    @JvmStatic
    fun hasAuthLoginView(): Boolean {
        // The checks run in order and the first failing one fixes type, so a device with a stored
        // account reports AlreadyLogin even when the auth key is also missing.
        val type: FailType
        var msg = ""
        if (MDKAccountManager.getFirstAccount(true) != null) {
            type = FailType.AlreadyLogin
        } else if (MDKConfig.getInstance().gameConfig?.bbsAuthKey.isNullOrEmpty()) {
            type = FailType.AuthKey
        } else if (!showMYSViewChannelSet.contains(SDKInfo.subChannelId())) {
            type = FailType.ChannelId
            // msg carries the rejected sub channel, e.g. sub channel 1 yields "1" here because it
            // is in the entry set but not in the view set.
            msg = SDKInfo.subChannelId().toString()
        } else if (!MDKConfig.getInstance().initConfig.isAuthLoginEnable) {
            type = FailType.ServerConfig
        } else if (!APKHelper.isMYSSupported(ComboApplication.getContext())) {
            type = FailType.MYSSupport
            // The cached version string goes into msg so the report shows which installed version
            // failed the support check.
            msg = APKHelper.getCachedMYSVersion()
        } else {
            type = FailType.Succeed
        }

        // 打点上报
        if (!showViewReported) {
            // Sent on the first call whatever the outcome, with the failing code and message, e.g.
            // code -3 and an empty msg when the server switch is off.
            MDKKibanaReport.report(
                "mys_auth", "is_show_view", ext = hashMapOf(
                    "code" to type.value,
                    "msg" to msg
                )
            )
            showViewReported = true
        }

        // True only when no account is stored, the auth key is non-empty, the sub channel is in
        // the view set, the server switch is on and the installed app passes isMYSSupported.
        return type == FailType.Succeed
    }

    @JvmStatic
    fun hasAuthLoginEntry(): Boolean {
        // Same chain as hasAuthLoginView minus the stored-account and install-support checks and
        // with the wider entry set, so on sub channel 1 the entry can be true while the view is
        // false.
        val type: FailType
        var msg = ""
        if (MDKConfig.getInstance().gameConfig?.bbsAuthKey.isNullOrEmpty()) {
            type = FailType.AuthKey
        } else if (!showMYSEntryChannelSet.contains(SDKInfo.subChannelId())) {
            type = FailType.ChannelId
            msg = SDKInfo.subChannelId().toString()
        } else if (!MDKConfig.getInstance().initConfig.isAuthLoginEnable) {
            type = FailType.ServerConfig
        } else {
            // 经过之前检测确认了策略开关配置，这里将是一个正确的 entry
            type = FailType.Succeed
        }

        // 打点上报
        if (!showEntryReported) {
            MDKKibanaReport.report(
                "mys_auth", "is_show_entry", ext = hashMapOf(
                    "code" to type.value,
                    "msg" to msg
                )
            )
            showEntryReported = true
        }

        return type == FailType.Succeed
    }

    @JvmStatic
    fun openAuthLoginView() {
        // One presenter instance serves both the UI lifecycle and every click handler registered
        // below, so they all act on the same state.
        val presenter = AuthLoginPresenter("Login.MiYouSheLogin")
        val uiEvent = object :
            BaseActivityComboUIEvent<AuthLoginPresenter>("Login.MiYouSheLogin") {
            override fun getLifecyclePresenter() = presenter

            // Launches SdkActivity with the activity class name in the "model" extra;
            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing SdkActivity in the task by clearing the
            // activities above it rather than stacking another.
            override fun show() {
                val intent =
                    Intent(
                        MDKConfig.getInstance().activity,
                        SdkActivity::class.java
                    )
                intent.putExtra("model", "com.landaRen.sdk.platform.module.login.auth.AuthLoginActivity")
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                MDKConfig.getInstance().activity.startActivity(intent)
            }

            override fun closeActivity(activity: Activity) {
                activity.finish()
            }
        }
        // Lifecycle and back handling are attached before the event is handed to
        // ReplaceableUIManager; back closes the whole UI by its id rather than finishing a single
        // activity.
        uiEvent.registerDefaultUILifecycle(uiEvent.getLifecyclePresenter())
        uiEvent.registerActivityLikeListener(object : DefaultActivityLikeListener(),
            IActivityLikeListener {
            override fun onBackPressed() {
                ReplaceableUIManager.closeUserInterface("Login.MiYouSheLogin")
            }
        })

        ReplaceableUIManager.registerDefaultInterfaceImpl(uiEvent)
        // Elements are registered on whatever event the manager returns for this id after the
        // default is registered, not directly on uiEvent.
        val eventInterface = ReplaceableUIManager.getInterfaceEvent("Login.MiYouSheLogin")

        // 返回
        val layBackBtn = ComboElementFactory.baseElement(
            "Login.MiYouSheLogin.BackButton",
            { _, _ ->
                LoginManager.getInstance().showLoginUI("Login.MiYouSheLogin")
            },
            "",
            false,
            null
        )
        eventInterface.elementsManager().registerElement(layBackBtn)

        // 关闭
        val layCloseButton = ComboElementFactory.baseElement(
            "Login.MiYouSheLogin.CloseButton",
            { _, _ ->
                presenter.onClose()
            },
            "",
            true,
            null
        )
        eventInterface.elementsManager().registerElement(layCloseButton)

        //勾选框
        val layUserAgreementCb = ComboElementFactory.baseElement(
            "Login.MiYouSheLogin.UserAgreementCheckBox",
            { eventData, _ ->
                eventInterface.elementsManager()
                    .getElement("Login.MiYouSheLogin.UserAgreementCheckBox")
                    .checked = eventData?.getBoolean("checked") ?: false
            },
            "",
            true,
            null,
            0L
        )
        eventInterface.elementsManager().registerElement(layUserAgreementCb)

        //用户协议提示
        val layUserAgreementTipTv = ComboElementFactory.baseElement(
            "Login.MiYouSheLogin.UserAgreementTip",
            { _, _ -> },
            MDKTools.getString("user_agreement_notice"),
            true,
            null
        )
        eventInterface.elementsManager().registerElement(layUserAgreementTipTv)

        //用户协议
        val layUserAgreementBtn = ComboElementFactory.baseElement(
            "Login.MiYouSheLogin.UserAgreement",
            { _, _ ->
                presenter.onUserAgreementClick()
            },
            MDKTools.getString("user_agreement_notice_ua"),
            true,
            null
        )
        eventInterface.elementsManager().registerElement(layUserAgreementBtn)

        //隐私协议
        val layUserPrivacyBtn = ComboElementFactory.baseElement(
            "Login.MiYouSheLogin.UserPrivacy",
            { _, _ ->
                presenter.onUserPrivacyClick()
            },
            MDKTools.getString("user_agreement_notice_privacy"),
            true,
            null
        )
        eventInterface.elementsManager().registerElement(layUserPrivacyBtn)

        //米游社登录按钮
        val layMiYouSheLoginButton = ComboElementFactory.baseElement(
            "Login.MiYouSheLogin.MiYouSheLoginButton",
            { _, _ ->
                presenter.authLogin()
            },
            MDKTools.getString("login_mys_auth"),
            true,
            null
        )
        eventInterface.elementsManager().registerElement(layMiYouSheLoginButton)

        // 其他账号登录按钮
        val layLoginOtherButton = ComboElementFactory.baseElement(
            "Login.MiYouSheLogin.LoginOtherAccountButton",
            { _, _ ->
                presenter.otherLoginClick()
            },
            MDKTools.getString("login_other"),
            true,
            null
        )
        eventInterface.elementsManager().registerElement(layLoginOtherButton)

        // 展示
        ReplaceableUIManager.showUserInterface("Login.MiYouSheLogin")
        MDKInternalTracker.traceLogin(10, 1)

        LocalPhoneLoginManager.silenceGetPhone()
    }

    /**
     * Maps the source view to a tracker source type, then registers the receiver before opening
     * the external app, so a result cannot arrive while nothing is listening.
     */
    fun openMYSAuth(
        activity: Activity,
        sourceViewID: String,
        authInvoke: (ticket: String?, nickName: String?) -> Unit
    ) {
        // E.g. "Login.PhoneLogin" gives SOURCE_VIEW_CAPTCHA; any unlisted id gives an empty source
        // type in later tracking.
        val sourceType: String = when (sourceViewID) {
            "Login.MiYouSheLogin" -> AuthTracker.SOURCE_VIEW_AUTH
            "Login.PhoneLogin" -> AuthTracker.SOURCE_VIEW_CAPTCHA
            "Login.AccountLogin" -> AuthTracker.SOURCE_VIEW_ACCOUNT
            else -> ""
        }

        startMYSAuthReceiver(sourceViewID, sourceType, authInvoke)

        if (MDKInternal.isOpenPassport()) {
            passportOpenMYSAuth(activity, sourceType)
        } else {
            mdkOpenMYSAuth(activity, sourceType)
        }
    }

    /**
     * sdk托管passport打开米游社
     */
    private fun passportOpenMYSAuth(activity: Activity, sourceType: String) {
        // errorMsg is null when passportPlatform() returns null; then, as for any code other than
        // the two listed below, no toast or failure tracking happens here.
        val errorMsg = MDKInternal.passportPlatform()?.openMYSAuth(
            activity,
            MDKConfig.getInstance().gameConfig.bbsAuthKey,
            activity.packageName,
            ApkUtils.getSignature(activity) ?: "",
            APKHelper.MYS_PACKAGE_NAME,
            APKHelper.getMYSSupportVersion()
        )
        // -20071 leads to the uninstall toast and FAIL_REASON_NOT_INSTALL, -20072 to the open-fail
        // toast and FAIL_REASON_PULL.
        when (errorMsg) {
            -20071 -> {
                //米游社未安装
                ReplaceableUIManager.showToast(MDKTools.getString("login_mys_uninstall"))
                AuthTracker.loginFailed(
                    "",
                    sourceType,
                    AuthTracker.FAIL_REASON_NOT_INSTALL
                )
            }

            -20072 -> {
                ReplaceableUIManager.showToast(MDKTools.getString("login_mys_open_fail"))
                AuthTracker.loginFailed("", sourceType, AuthTracker.FAIL_REASON_PULL)
            }
        }
    }

    /**
     * 使用 scheme 链接打开米游社
     */
    private fun mdkOpenMYSAuth(activity: Activity, sourceType: String) {
        // 展示米游社之前再次检测是否支持协议(米游社版本过低)
        if (!APKHelper.isMYSSupported(ComboApplication.getContext())) {
            // The support check is repeated just before launching so a version change since
            // hasAuthLoginView is caught; the report carries the cached version.
            ReplaceableUIManager.showToast(MDKTools.getString("login_mys_uninstall"))
            MDKKibanaReport.report(
                "mys_auth",
                "open_mys",
                ext = hashMapOf("msg" to APKHelper.getCachedMYSVersion())
            )
            AuthTracker.loginFailed(
                "",
                sourceType,
                AuthTracker.FAIL_REASON_NOT_INSTALL
            )
            return
        }

        val applicationInfo: ApplicationInfo = activity.applicationInfo
        val applicationName = activity.packageManager.getApplicationLabel(applicationInfo)
        val bbsAuthKey = MDKConfig.getInstance().gameConfig.bbsAuthKey
        val signature: String? = ApkUtils.getSignature(activity)
        // Each query value goes through Uri.encode so characters such as spaces or & in the app
        // label cannot split the query; a null signature is sent as an empty app_sign.
        val uri = Uri.parse("mihoyobbs://auth?auth_key=${Uri.encode(bbsAuthKey)}&app_name=${Uri.encode(applicationName.toString())}&pkg_name=${Uri.encode(activity.packageName)}&app_sign=${Uri.encode(signature ?: "")}")
        val intent = Intent(Intent.ACTION_VIEW, uri)

        // ActivityNotFoundException is caught before Exception, so no app handling the scheme is
        // reported as code -1 with NOT_INSTALL, and any other launch error as code -2 with PULL.
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            LogUtils.e("mys not found", e)
            ReplaceableUIManager.showToast(MDKTools.getString("login_mys_uninstall"))
            MDKKibanaReport.report(
                "mys_auth", "open_mys", -1,
                ext = hashMapOf("code" to -1, "msg" to e.message)
            )
            AuthTracker.loginFailed(
                "",
                sourceType,
                AuthTracker.FAIL_REASON_NOT_INSTALL
            )
        } catch (e: Exception) {
            LogUtils.e("mys open failed", e)
            ReplaceableUIManager.showToast(MDKTools.getString("login_mys_open_fail"))
            MDKKibanaReport.report(
                "mys_auth",
                "open_mys",
                -1, ext = hashMapOf("code" to -2, "msg" to e.message)
            )
            AuthTracker.loginFailed("", sourceType, AuthTracker.FAIL_REASON_PULL)
        }
    }

    /**
     * True only when the host is "auth"; a null uri gives null, which never equals "auth", so it
     * returns false.
     */
    fun isValidAuthLink(uri: Uri?) = uri?.host == "auth"

    /**
     * At most one receiver is registered at a time; startMYSAuthReceiver replaces it on every
     * openMYSAuth.
     */
    private var receiver: BroadcastReceiver? = null

    /**
     * 监听 mys appauth 返回结果
     */
    private fun startMYSAuthReceiver(
        sourceViewID: String,
        sourceType: String,
        authInvoke: (ticket: String?, nickName: String?) -> Unit
    ) {
        // The previous receiver is unregistered first so repeated openMYSAuth calls do not deliver
        // one result to stale callbacks as well.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(ComboApplication.getContext())
                .unregisterReceiver(receiver!!)
        }

        receiver = MYSAuthReceiver(sourceViewID, sourceType, authInvoke)
        LocalBroadcastManager.getInstance(ComboApplication.getContext())
            .registerReceiver(receiver!!, IntentFilter(AUTH_BROADCAST_ACTION))
    }

    /**
     * Unregisters but leaves the reference set, so the next startMYSAuthReceiver unregisters it
     * again before registering a new one.
     */
    fun stopMYSAuthReceiver() {
        receiver?.let {
            LocalBroadcastManager.getInstance(ComboApplication.getContext())
                .unregisterReceiver(it)
        }
    }

    internal fun mdkReceiveAuthResult(
        intent: Intent,
        sourceType: String,
        authInvoke: (ticket: String?, nickName: String?) -> Unit
    ) {
        // result_code is compared as a string; a missing extra is null and falls into the cancel
        // branch.
        val errorCode = intent.getStringExtra("result_code")
        val token = intent.getStringExtra("ticket")
        val nickName = intent.getStringExtra("nick_name")

        // The raw result code is reported before branching, so cancels and successes are both
        // logged.
        KibanaDataReport.getInstance().report(
            hashMapOf(
                "module" to "auth_login",
                "function" to "receive_intent",
                "msg" to errorCode,
            )
        )

        // Success only when result_code is exactly "0"; the ticket and nickname then go to the
        // caller's authInvoke, which performs the login itself.
        if (errorCode == "0") {
            authInvoke(token, nickName)
        } else {
            ReplaceableUIManager.showToast(MDKTools.getString("login_cancel"))
            AuthTracker.loginFailed(
                token,
                sourceType,
                AuthTracker.FAIL_REASON_CANCEL
            )
        }
    }

    /**
     * Unlike mdkReceiveAuthResult, this takes no authInvoke; the passport platform does the login
     * and PassportReceiveAuthResultCallback handles its outcome.
     */
    internal fun passportReceiveAuthResult(
        intent: Intent,
        sourceViewID: String,
        sourceType: String,
    ) {
        val errorCode = intent.getStringExtra("result_code")
        val token = intent.getStringExtra("ticket")
        val nickName = intent.getStringExtra("nick_name")

        KibanaDataReport.getInstance().report(
            hashMapOf(
                "module" to "auth_login",
                "function" to "receive_intent",
                "msg" to errorCode,
            )
        )

        // 授权确认
        if (MDKInternal.passportPlatform()?.isAuthConfirmed(errorCode) == true) {
            // Uses the current foreground activity, not the one that opened the auth, since the
            // external app may have changed it.
            MDKInternal.passportPlatform()?.loginByAuthTicket(
                ComboApplication.getCurrentActivity(),
                token,
                nickName,
                PassportReceiveAuthResultCallback(sourceViewID, token, sourceType)
            )
        } else {
            //用户取消
            ReplaceableUIManager.showToast(MDKTools.getString("login_cancel"))
            AuthTracker.loginFailed(
                token,
                sourceType,
                AuthTracker.FAIL_REASON_CANCEL
            )
        }
    }
}

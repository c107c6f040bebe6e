/*
 * Decides whether the local-phone (one-key) login entry is shown, fetches the operator's phone
 * info, and opens the one-key login screen. The init block runs once, on first access to this
 * singleton, and flags blacklisted devices; that flag and its timeout drive getLocalPhoneTimeout,
 * entry visibility and the trace source labels. getPhoneAndOneKeyLogin uses the info cached in
 * PorteInfo or requests it behind a loading overlay. Every successful path ends in
 * openLocalPhoneLoginView, which stores localPhoneInfo, registers a combo UI event and its
 * elements under one view ID, then shows it. On a failed request, downGrade clears the cache and
 * the flow falls back to account or phone login.
 */
package com.landaRen.sdk.platform.module.login.localphone

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.MDKInternal
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.module.UIManager
import com.landaRen.sdk.platform.module.kibana.MDKKibanaReport
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.ComboElementFactory
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.platform.account.sdk.PorteInfo
import com.landaren.platform.account.sdk.bean.OneKeyLoginInfo
import com.landaren.platform.account.sdk.callback.IOneKeyLoginGetPhoneCallback
import com.landaren.platform.account.sdk.config.PorteBoxConfigManager

import kotlin.jvm.JvmStatic

/**
 *  @Description: 本机号码登录入口逻辑管理类
 */
object LocalPhoneLoginManager {
    /**
     * Assigned only in openLocalPhoneLoginView, before the screen's elements are built, so the
     * slogan, number and protocol text read this value; nothing here clears it afterwards.
     */
    var localPhoneInfo: OneKeyLoginInfo? = null
        private set
    /**
     * 是否是厂商黑名单中的特殊设备
     */
    private var isSpecialDevice = false
    /**
     * 特殊设备的取号超时时间
     */
    private var specialDeviceTimeout = 0
    /**
     * 默认取号超时时间
     */
    const val LOCAL_PHONE_LOGIN_TIMEOUT = 4

    /**
     * 一键登录功能的状态
     */
    enum class CheckResult(val value: Int) {
        // 一键登录状态码定义
        SUCCEED(0),
        PASSPORT_CLOSE(-1),  // 通行证云控被关闭
        DOWN_GRADE(-2),  // 一键登录功能降级
        ALREADY_LOGIN(-3),  // 已经登录账号
        SERVER_CONFIG_CLOSE(-4) // 业务服务端配置开关被关闭
    }

    /**
     * Guards the is_enable report so it is sent at most once while this flag stays true; it is
     * exposed to Java as a plain field.
     */
    @JvmField
    var hasOpenReported = false

    /**
     * The passport check wins over the server switch: with passport closed the reported code is -1
     * even if the switch is on, and the result is false either way. The report uses the status
     * computed in this same call.
     */
    @JvmStatic
    fun hasOpen(): Boolean {
        // 检查账户安全中心开关和一键登录功能总开关
        var status = CheckResult.SUCCEED
        if (!MDKInternal.isOpenPassport) {
            status = CheckResult.PASSPORT_CLOSE
        } else if (!MDKConfig.getInstance().initConfig.isLocalPhoneLoginOpen) {
            status = CheckResult.SERVER_CONFIG_CLOSE
        }
        // 仅首次调用时上报埋点
        if (!hasOpenReported) {
            MDKKibanaReport.report("onekey", "is_enable", 0, null, hashMapOf("code" to status.value))
            hasOpenReported = true
        }
        return status == CheckResult.SUCCEED
    }

    /**
     * 是否展示本机号码登录入口
     */
    @JvmStatic
    fun isLocalPhoneEntryShow(): Boolean {
        var showEntry = false
        // Branches are tried top-down and the first match wins. Passport closed or switch off hide
        // the entry without any report. Cached phone info shows the entry on any network. A
        // blacklisted device with no cached info shows it only on cellular; on Wi-Fi it falls to
        // the last branch and reports no_phone_info.
        when {
            !MDKInternal.isOpenPassport -> {
            }
            // show入口是关闭状态
            !MDKConfig.getInstance().initConfig.isLocalPhoneLoginOpen -> {
            }
            // 缓存命中展示入口
            isGetPhoneSucceed() -> {
                showEntry = true
            }
            // 特殊设备在移动网络下展示入口
            isSpecialDevice && networkType === NetworkType.MOBILE -> {
                MDKKibanaReport.report("onekey", "is_local_entry_show", 0, null,
                    hashMapOf("code" to "true", "msg" to "special_device"))
                showEntry = true
            }
            // show入口是开启状态，但是没有获取到号码
            else -> {
                MDKKibanaReport.report("onekey", "is_local_entry_show", 0, null,
                    hashMapOf("code" to "false", "msg" to "no_phone_info"))
            }
        }
        return showEntry
    }

    fun isSpecialDevice(): Boolean {
        return isSpecialDevice
    }

    /**
     * 获取取号超时时间，特殊设备使用下发的超时时间，否则取配置值
     */
    fun getLocalPhoneTimeout(): Int {
        // For a blacklisted device the timeout sent by the manufacturer check is returned as
        // stored. Otherwise the config value is parsed as an integer: "6" gives 6, while "0", "-1"
        // or "abc" keep the default 4.
        var timeout = LOCAL_PHONE_LOGIN_TIMEOUT
        if (isSpecialDevice()) {
            timeout = specialDeviceTimeout
        } else {
            val tmp = ConfigCenter.prodConfig().config.get("get_local_phone_timeout")
            val tmpTime = tmp.toString().toIntOrNull()
            if (tmpTime != null && tmpTime > 0) {
                timeout = tmpTime
            }
        }
        return timeout
    }

    /**
     * Background prefetch that returns early when passport or the switch is off, or when info is
     * already cached. It passes no callback, so nothing here reacts to the outcome; later checks
     * read PorteInfo.obtainOneKeyLoginInfo instead.
     */
    fun silenceGetPhone() {
        if (!MDKInternal.isOpenPassport) {
            return
        }
        if (!MDKConfig.getInstance().initConfig.isLocalPhoneLoginOpen) {
            return
        }
        val onekeyloginInfo = PorteInfo.obtainOneKeyLoginInfo()
        if (onekeyloginInfo == null) {
            MDKInternal.passportPlatform()?.oneKeyLoginGetPhone(null, getLocalPhoneTimeout())
        }
    }

    /**
     * 是否已成功预取到一键登录信息
     */
    @JvmStatic
    fun isGetPhoneSucceed(): Boolean {
        // With passport closed this reports no phone info even if PorteInfo still holds some.
        if (!MDKInternal.isOpenPassport) {
            return false
        }
        val onekeyloginInfo = PorteInfo.obtainOneKeyLoginInfo()
        return onekeyloginInfo != null
    }

    /**
     *
     * @param fromLocalPhoneEntry Boolean 是否从本机号码登录面板点击入口进入
     */
    @JvmStatic
    fun getPhoneAndOneKeyLogin(fromLocalPhoneEntry: Boolean) {
        var onekeyloginInfo = PorteInfo.obtainOneKeyLoginInfo()
        // 已有预取结果时直接打开一键登录页面
        if (onekeyloginInfo != null) {
            openLocalPhoneLoginView(onekeyloginInfo, fromLocalPhoneEntry)
            return
        }
        // The timeout is read once and used both for the show_pre_loading report and for the
        // request below.
        val timeOut = getLocalPhoneTimeout()
        MDKKibanaReport.report("onekey","show_pre_loading", 0, null,
            hashMapOf("msg" to timeOut))
        // The overlay goes up before the request, and both callbacks close it.
        UIManager.showPreLoading()
        MDKInternal.passportPlatform()?.oneKeyLoginGetPhone(object : IOneKeyLoginGetPhoneCallback {
            // Steps run in order: close the overlay, then clear the cache via downGrade so the
            // next attempt fetches again. The login UI is closed with a toast only when the user
            // came from the entry panel. Finally isNormal picks the fallback: false opens account
            // login, true opens phone login.
            override fun onFailed(code: Int, msg: String) {
                MDKKibanaReport.report("onekey", "close_pre_loading", 0, null, null)
                UIManager.closePreLoading()
                // 取号失败，降级处理
                downGrade(code, msg)
                // 如果是从本机号码登录面板点击的入口进来的，关闭登录界面并提示
                if (fromLocalPhoneEntry) {
                    LoginManager.getInstance().closeLoginUI()
                    ReplaceableUIManager.showToast(MDKTools.getString("auth_login_shanyan_error"))
                }
                // 根据配置选择账号登录或手机号登录
                if (!MDKConfig.getInstance().initConfig.isNormal) {
                    LoginManager.getInstance().accountLogin(null)
                } else {
                    LoginManager.getInstance().phoneLogin(null)
                }
                // Source is NO_LIST unless the request came from the entry on a blacklisted
                // device. "op" calls getLocalPhoneTimeout again instead of reusing timeOut.
                var source = LocalPhoneConstants.NO_LIST
                if (fromLocalPhoneEntry && isSpecialDevice) {
                    source = LocalPhoneConstants.BLACK_LIST
                }
                MDKInternalTracker.traceOneKeyLogin(
                    1,
                    hashMapOf(
                        "op" to getLocalPhoneTimeout(),
                        "source" to source,
                        "reason" to StringUtils.safeFormat("code:%s msg:%s", code, msg),
                        "result" to "fail"
                    )
                )
            }

            // On success the fetched info goes straight to the screen, the same as the cached path
            // above.
            override fun onSuccess(phoneInfo: OneKeyLoginInfo) {
                UIManager.closePreLoading()
                openLocalPhoneLoginView(phoneInfo, fromLocalPhoneEntry)
            }

        }, timeOut)
    }

    /**
     * Opens only from cached info and never fetches. With no cache it reports -1 and nothing
     * opens; when it does open, the source is OTHER.
     */
    @JvmStatic
    fun openOneKeyLogin() {
        PorteInfo.obtainOneKeyLoginInfo()?.let { onekeyloginInfo ->
            openLocalPhoneLoginView(onekeyloginInfo, false)
        } ?: run {
            MDKKibanaReport.report("onekey", "open_onekey_login", -1, "phoneInfo is null", null)
        }
    }

    /**
     * Clearing the cache makes isGetPhoneSucceed false afterwards, so the entry then shows only
     * for a blacklisted device on cellular. Code -20065 is reported with result 0 as an operator
     * downgrade; any other code is reported with -1 plus code and message.
     */
    fun downGrade(code: Int, msg: String) {
        PorteInfo.resetOneKeyLoginInfo()
        if (code == -20065) {
            MDKKibanaReport.report("onekey", "down_grade", 0, "operator downgrade", null)
        } else {
            MDKKibanaReport.report(
                "onekey", "down_grade", -1, null,
                hashMapOf("code" to code, "msg" to msg)
            )
        }
    }

    /**
     *
     * @param phoneInfo OneKeyLoginInfo 预取的一键登录信息
     * @param fromLocalPhoneEntry Boolean 是否从登录面板点击进入
     */
    private fun openLocalPhoneLoginView(phoneInfo: OneKeyLoginInfo, fromLocalPhoneEntry: Boolean) {
        // From the entry on a blacklisted device this gives BUTTON_BLACK, from the entry otherwise
        // BUTTON, and from anywhere else OTHER. The same value goes to the presenter and to the
        // trace after showing.
        val source = if (fromLocalPhoneEntry) {
            if (isSpecialDevice) LocalPhoneConstants.BUTTON_BLACK else LocalPhoneConstants.BUTTON
        } else {
            LocalPhoneConstants.OTHER
        }
        // 缓存号码信息，供一键登录页面读取
        this.localPhoneInfo = phoneInfo
        // Every element ID below is built from this prefix, for example
        // "Login.FlashLogin.BackButton".
        val viewID = "Login.FlashLogin"
        // One presenter instance serves as the event's lifecycle presenter and is handed to the
        // button and link handlers, so they all act on the same screen state.
        val presenter = LocolPhoneLoginPresenter(viewID)
        presenter.setSource(source)
        // 创建ComboUIEvent里的几个关键类
        val localPhoneLoginComboEvent = object : BaseActivityComboUIEvent<LocolPhoneLoginPresenter>(viewID) {

            override fun getLifecyclePresenter(): LocolPhoneLoginPresenter {
                return presenter
            }

            // Starts SdkActivity with a "model" extra naming the screen class. NEW_TASK is needed
            // when the stored context is not an activity, and CLEAR_TOP closes any activities
            // above an existing instance.
            override fun show() {
                val intent = Intent(MDKConfig.getInstance().activity,SdkActivity::class.java)
                intent.putExtra("model", "com.landaRen.sdk.platform.module.login.localphone.LocalPhoneLoginActivity")
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                MDKConfig.getInstance().activity.startActivity(intent)
            }

            override fun closeActivity(activity: Activity) {
                activity.finish()
            }

        }
        // 注册默认UI生命周期和页面监听
        localPhoneLoginComboEvent.registerDefaultUILifecycle(localPhoneLoginComboEvent.getLifecyclePresenter())
        localPhoneLoginComboEvent.registerActivityLikeListener(ActivityLikeListener(viewID))
        // The event is registered before the lookup by viewID that follows, and every element
        // below is added to the event that lookup returns.
        ReplaceableUIManager.registerDefaultInterfaceImpl(localPhoneLoginComboEvent)
        // 有已登录账号时才显示返回按钮，关闭按钮始终显示
        val event = ReplaceableUIManager.getInterfaceEvent(viewID)
        // The back button is visible only when a stored account exists; the close button is always
        // visible.
        val isOldAccount = MDKAccountManager.getFirstAccount(false) != null
        val backBtnEle = ComboElementFactory.baseElement(
            "${viewID}.BackButton",
            BackButtonHandler(viewID), "", isOldAccount, null
        )
        event.elementsManager().registerElement(backBtnEle)
        val closeButtonElement = ComboElementFactory.baseElement(
            "${viewID}.CloseButton",
            CloseButtonHandler(presenter), "", true, null
        )
        event.elementsManager().registerElement(closeButtonElement)
        // 按运营商显示slogan文本，未知运营商时为空
        val slogan = MDKTools.getString("auth_login_slogan")
        // Only CMCC, CTCC and CUCC fill the slogan template with their operator name. Any other
        // value, including missing info, leaves the slogan empty.
        var sloganValue = ""
        when (localPhoneInfo?.telecom) {
            "CMCC" -> {
                sloganValue = StringUtils.safeFormat(slogan, MDKTools.getString("auth_login_cmcc"))
            }
            "CTCC" -> {
                sloganValue = StringUtils.safeFormat(slogan, MDKTools.getString("auth_login_ctcc"))
            }
            "CUCC" -> {
                sloganValue = StringUtils.safeFormat(slogan, MDKTools.getString("auth_login_cucc"))
            }
            else -> {}
        }
        val sloganElement = ComboElementFactory.baseElement(
            "${viewID}.SloganText",
            SloganElementHandler, sloganValue, true, null
        )
        event.elementsManager().registerElement(sloganElement)
        // 注册展示一键登录预取得到的本机号码
        val phoneNumber = localPhoneInfo?.number ?: ""
        val phoneNumberElement = ComboElementFactory.baseElement(
            "${viewID}.PhoneText",
            PhoneTextElementHandler, phoneNumber, true, null
        )
        event.elementsManager().registerElement(phoneNumberElement)
        // 用户协议框打勾操作
        val userAgreementCheckBoxElement = ComboElementFactory.baseElement("$viewID.UserAgreementCheckBox", { data, _ ->
            // 同步勾选状态
            event.elementsManager().getElement("$viewID.UserAgreementCheckBox").setChecked(data?.getBoolean("checked") ?: false)
        }, "", true, null, 0L)
        // The handler copies the "checked" flag from the event data onto this same element;
        // missing data or a missing key counts as unchecked.
        event.elementsManager().registerElement(userAgreementCheckBoxElement)
        // 用户协议提示
        val userAgreementTipElement = ComboElementFactory.baseElement(
            "${viewID}.UserAgreementTip",
            UserAgreementTipHandler, MDKTools.getString("auth_login_ua"), true, null
        )
        event.elementsManager().registerElement(userAgreementTipElement)
        // 用户协议
        val userAgreementElement = ComboElementFactory.baseElement(
            "${viewID}.UserAgreement",
            UserAgreementHandler(presenter), MDKTools.getString("user_agreement_notice_ua"), true, null
        )
        event.elementsManager().registerElement(userAgreementElement)
        // 隐私政策
        val userPrivacyElement = ComboElementFactory.baseElement(
            "${viewID}.UserPrivacy",
            UserPrivacyHandler(presenter), MDKTools.getString("user_agreement_notice_privacy"), true, null
        )
        event.elementsManager().registerElement(userPrivacyElement)

        // 运营商协议
        val telecomProtocolElement = ComboElementFactory.baseElement(
            "${viewID}.TelecomProtocol",
            TelecomProtocolHandler(presenter), StringUtils.safeFormat(
                MDKTools.getString("auth_login_protocol"),
                this@LocalPhoneLoginManager.localPhoneInfo?.protocolName ?: ""
            ), true, null
        )
        // The protocol text is the template filled with the operator's protocol name, or with an
        // empty string when no info is cached.
        event.elementsManager().registerElement(telecomProtocolElement)
        // 一键登录按钮点击
        val localPhoneLoginButtonEle = ComboElementFactory.baseElement(
            "${viewID}.FlashLoginButton",
            LoginButtonHandler(presenter), MDKTools.getString("auth_login"), true, null
        )
        event.elementsManager().registerElement(localPhoneLoginButtonEle)
        // 登录其他按钮点击
        val loginOtherButtonEle = ComboElementFactory.baseElement(
            "${viewID}.LoginOtherAccountButton",
            LoginOtherButtonHandler(presenter), MDKTools.getString("login_other"), true, null
        )
        event.elementsManager().registerElement(loginOtherButtonEle)
        // 显示登录界面，并埋点
        ReplaceableUIManager.showUserInterface(viewID)
        // Trace type 2 records the screen being shown, with the same source given to the
        // presenter; the failure path traces type 1.
        MDKInternalTracker.traceOneKeyLogin(2, hashMapOf("source" to source))
    }

    /**
     * Below API 23 this returns UNKNOWN without querying. A network counts only if it has internet
     * capability; cellular is checked before Wi-Fi, any other transport stays UNKNOWN, and any
     * exception is swallowed as UNKNOWN. Only MOBILE changes the result of isLocalPhoneEntryShow.
     */
    private val networkType: NetworkType
        get() {
            var state = NetworkType.UNKNOWN
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return state
            }
            try {
                val manager = ComboApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                manager?.let {
                    val network = it.activeNetwork ?: return state
                    val capabilities = it.getNetworkCapabilities(network)
                    capabilities?.let { net ->
                        if (net.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                            if (net.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                                // "蜂窝网络";
                                state = NetworkType.MOBILE
                            } else if (net.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                // "Wifi网络";
                                state = NetworkType.WIFI
                            }
                        }
                    }
                }
            } catch (e: Exception) {
            }
            return state
        }

    /**
     * Runs once per process, on first access to this object. If passport is off at that moment,
     * the manufacturer check is skipped and is never retried, even if passport opens later.
     */
    init {
        if (MDKInternal.isOpenPassport) {
            val result = PorteBoxConfigManager.checkManufacturer()
            if (result != null && result.inBlackList) {
                isSpecialDevice = true
                // The timeout is stored without checks and returned as is by getLocalPhoneTimeout
                // for this device.
                specialDeviceTimeout = result.timeout
            }
            // The report is sent even when the check returns null, and then msg is null.
            MDKKibanaReport.report("onekey", "check_black_list", 0, null,
                hashMapOf("stage" to "result", "msg" to result?.toString())
            )
        }
    }
}

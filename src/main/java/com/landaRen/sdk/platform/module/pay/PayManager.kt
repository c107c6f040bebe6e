/*
 * Runs in-app payment from the first check to the pay platform. pay() passes through a chain of
 * asynchronous gates: init, login and guest phone binding, then real-name verification, a
 * parameter check and a query for available pay ways. Only after all of them does it start
 * SdkActivity hosting PayActivity. payWithAccount creates a server order signed with the app key
 * and hands the returned encoded order to Alipay, which runs on an AsyncTask worker, or to a
 * WebView for WeChat; payWithPlat does the same with data the caller already has. checkState,
 * payWithPlat and payWithAccount each overwrite the shared `callback` field, so callback(type,
 * ...) reports to the listener of the most recent request. updateUserData, filled after a guest
 * rebinding, is passed to every onSuccess.
 */
package com.landaRen.sdk.platform.module.pay

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.text.TextUtils

import com.alipay.sdk.app.PayTask
import com.torvinor.module.platform.AccountMismatchChecker
import com.torvinor.module.platform.PlatformApiServer
import com.torvinor.module.platform.TokenInvalidAction
import com.torvinor.module.platform.http.SimpleSubscriber
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.MDKInternal
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.callback.BindCallback
import com.landaRen.sdk.platform.callback.CloudPayCallback
import com.landaRen.sdk.platform.callback.PayCallback
import com.landaRen.sdk.platform.callback.RealNameCallback
import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.CheckPayWayEntity
import com.landaRen.sdk.platform.entity.CreateOrderEntity
import com.landaRen.sdk.platform.entity.GamePayEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.bind.BindManager
import com.landaRen.sdk.platform.module.init.InitManager
import com.landaRen.sdk.platform.module.kibana.MDKKibanaReport
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.sdk.platform.module.passport.PassportBridge
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.web.webclient.WXPayWebClient
import com.landaRen.support.http.APIException
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.Tools
import com.landaRen.support.view.WebViewManager
import com.landaren.combo.account.ComboLoginManager
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.support.ToastUtils
import com.landaren.platform.account.sdk.callback.ICheckRealNameCallback

import org.json.JSONObject

/**
 * Single instance reached through getInstance(); the nested holder object is initialized by the
 * JVM on first access, so the constructor runs once and only here.
 */
class PayManager private constructor() {

    private object PayHolder {
        val holder = PayManager()
    }

    companion object {
        fun getInstance(): PayManager = PayHolder.holder
    }

    /**
     * Listener for the payment in progress, read by callback(); AliPayAsyncTask keeps its own
     * reference taken when the task was created, so it is unaffected by later replacement.
     */
    var callback: PayCallback? = null

    /**
     * Filled only in checkState, from the LoginVerifyEntity obtained after a guest binds a phone,
     * and never reset here; a value from an earlier guest bind therefore stays and is sent with
     * later onSuccess calls.
     */
    var updateUserData: Map<String, Any> = emptyMap()

    /**
     * Cleared at the start of each pay() and written otherwise only through cacheLastOrderId,
     * since the setter is private.
     */
    var lastOrderId: String = ""
        private set

    fun cacheLastOrderId(orderId: String) {
        lastOrderId = orderId
    }

    /**
     * 支付
     *
     * @param amount 购买数量
     * @param productName 商品名称
     * @param productId 商品id
     * @param productDesc 商品描述
     * @param orderId 游戏订单
     * @param notifyUrl 回调地址
     * @param priceTier 支付金额档位
     * @param expend 透传字段
     * @param goodsPlat 支付平台
     * @param bizMeta 业务元数据
     */
    fun pay(
        amount: Int,
        productName: String?,
        productId: String?,
        productDesc: String?,
        orderId: String?,
        notifyUrl: String?,
        priceTier: String?,
        expend: String?,
        goodsPlat: String?,
        bizMeta: String?,
        callback: PayCallback?
    ) {
        // Reset before any check, so an attempt rejected by the checks below leaves no earlier
        // order id readable.
        lastOrderId = ""
        // 当前是否有 activity
        if (MDKTools.isActivityEmpty()) {
            // Every rejection made before a pay platform is chosen reports type 0; platform codes
            // (1, 2, 3) appear only once an order or Alipay result exists.
            callback?.onFailed(0, "please init firest")
            return
        }

        // Rejects when AccountMismatchChecker reports a mismatch for the configured activity,
        // before checkState runs or any request is sent.
        if (AccountMismatchChecker.isMismatch(MDKConfig.getInstance().activity)) {
            callback?.onFailed(0, "account id mismatch")
            return
        }

        // 检查支付状态
        checkState(callback) {

            // 检查实名认证
            checkRealName(callback) {

                // 检查参数
                val checkPayParams = checkPayParams(productName)
                // checkPayParams returns each missing field name followed by 、, so any non-empty
                // result names what is missing; a null or empty productName gives "productName、".
                if (!TextUtils.isEmpty(checkPayParams)) {
                    callback?.onFailed(0, "支付参数为空，请检查，空参数名为：$checkPayParams")
                    // Returns only from the checkRealName lambda; the caller has already received
                    // its failure and getPayWay is never queried.
                    return@checkRealName
                }

                // Runs when the pay-way request finishes; payTypes holds 1 for Alipay, 2 for
                // WeChat and 3 for Alipay pcredit, and a false flag covers both network failure
                // and an empty set.
                getPayWay { isGetSuccess, payTypes, entity ->
                    if (!isGetSuccess) {
                        callback?.onFailed(0, "获取支付方式失败")
                        return@getPayWay
                    }
                    // The productName!! below cannot throw, because checkPayParams treated a null
                    // name as empty and returned early.
                    val intent = Intent(
                        MDKConfig.getInstance().activity,
                        SdkActivity::class.java
                    ).apply {
                        putExtra("model", PayActivity::class.java.name)
                        putExtra("pay", GamePayEntity(
                            amount,
                            productName!!,
                            productId,
                            productDesc,
                            orderId,
                            notifyUrl,
                            expend,
                            goodsPlat,
                            bizMeta
                        ))
                        // The Set is flattened to an IntArray because Intent extras have no
                        // Set<Int> form; the iteration order of the set is kept.
                        putExtra("pay_types", payTypes.toIntArray())
                        putExtra("pay_way_entity", entity)
                        putExtra("price_tier", priceTier)
                        // NEW_TASK allows starting from the stored activity reference, and
                        // CLEAR_TOP removes activities above an existing SdkActivity in that task
                        // instead of stacking another.
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    MDKConfig.getInstance().activity.startActivity(intent)
                }
            }
        }
    }


    /**
     * 支付
     *
     * @param activity 调用支付的 activity
     * @param payPlat 支付方式 1-支付宝 2-微信
     * @param data 支付 data
     */
    fun payWithPlat(
        activity: Activity,
        payPlat: Int,
        data: String,
        isHuaBei: Boolean,
        callback: CloudPayCallback
    ) {
        // Stored so outcomes routed later through callback() reach this caller; the Alipay path
        // also receives it directly.
        this.callback = callback
        // Both 1 and 3 go to Alipay, with isHuaBei deciding whether results report type 3 or 1; 2
        // loads data as a URL in a WebView; any other value does nothing and no listener method is
        // ever called.
        when (payPlat) {
            1, 3 -> startAliPay(activity, data, isHuaBei, this.callback)
            2 -> {
                // The WebView reference is nullable; when none comes back both the client setup
                // and the load are skipped and no callback fires.
                with(WebViewManager.getInstance().getWebView(activity)) {
                    this?.webViewClient = WXPayWebClient(activity)

                    val map = HashMap<String, String>()
                    // The Referer header is sent with the page load itself, not stored on the
                    // WebView.
                    map["Referer"] = "https://landaren.com"
                    this?.loadUrl(data, map)
                }
            }
        }
    }

    /**
     * 支付
     *
     * @param activity 调用支付的 activity
     * @param payPlat 支付方式 1-支付宝 2-微信
     */
    fun payWithAccount(
        url: String,
        activity: Activity,
        appkey: String,
        token: String,
        account: String,
        gameBiz: String,
        region: String,
        clientType: Int,
        deviceId: String,
        payPlat: Int,
        isHuaBei: Boolean,
        amount: Int,
        productName: String?,
        productId: String?,
        productDesc: String?,
        orderId: String?,
        notifyUrl: String?,
        priceTier: String?,
        expend: String?,
        callback: CloudPayCallback?
    ) {
        // Replaces the shared listener before the order request, so outcomes routed through
        // callback() reach this caller.
        this.callback = callback
        // Currency is fixed to CNY, and the game order id is passed by name because the parameter
        // order differs from createOrder's.
        createOrder(
            url = url,
            activity = activity,
            appkey = appkey,
            token = token,
            account = account,
            gameBiz = gameBiz,
            region = region,
            clientType = clientType,
            deviceId = deviceId,
            payPlat = payPlat,
            currency = "CNY",
            amount = amount,
            productName = productName,
            productId = productId,
            notifyUrl = notifyUrl,
            expend = expend,
            isHuaBei = isHuaBei,
            priceTier = priceTier,
            callback = callback,
            gameOrderId = orderId
        )
    }

    /**
     * Sends {who, order, sign} to url, where who holds account and token, order holds the order
     * fields, and sign is Tools.sign over the order map alone with appkey. Success goes to
     * dealCreateOrderMsg; failure reports onFailed with payPlat.
     */
    private fun createOrder(
        url: String,
        activity: Activity,
        appkey: String,
        token: String,
        account: String,
        gameBiz: String,
        region: String,
        clientType: Int,
        deviceId: String,
        gameOrderId: String?,
        payPlat: Int,
        currency: String,
        amount: Int,
        productName: String?,
        productId: String?,
        notifyUrl: String?,
        expend: String?,
        isHuaBei: Boolean,
        progressShow: Boolean = false,
        priceTier: String?,
        callback: CloudPayCallback?
    ) {

        // 1 maps to alipay, 2 to weixin, and anything else, including 3, to alipay; the pcredit
        // choice travels separately in pay_type.
        val channel = if (payPlat == 1) "alipay" else if (payPlat == 2) "weixin" else "alipay"

        val who = hashMapOf(
            "account" to account,
            "token" to token
        )
        // client_type is forced to 5 for weixin and otherwise taken from the caller; pay_type is
        // "pcredit" when isHuaBei, else an empty string; entries for null parameters are sent as
        // null.
        val submap = hashMapOf<String, Any?>(
            "account" to account,
            "pay_plat" to channel,
            "pay_type" to if (isHuaBei) "pcredit" else "",
            "country" to "CHN",   //国家代码 3个字母
            "currency" to currency,
            "amount" to amount,
            "game" to gameBiz,
            "region" to region,
            "uid" to account,
            "goods_title" to productName,
            "goods_id" to productId,
            "client_type" to if (channel == "weixin") 5 else clientType,
            "device" to deviceId,
            "note" to expend,
            "channel_id" to 1,
            "delivery_url" to notifyUrl
        )

        // 如果有参数的话，就传一下去
        if(!TextUtils.isEmpty(priceTier)) {
            // Added only when non-empty, and before signing, so price_tier is covered by the
            // signature when present.
            submap["price_tier"] = priceTier
        }

        val map = hashMapOf<String, Any?>(
            "who" to who,
            "order" to submap
        )
        // Must stay after the price_tier insertion; signing earlier would leave that field out of
        // the signed order map while still sending it.
        val sign = Tools.sign(submap, appkey)

        map["sign"] = sign

        ComboNetClient.default().requestUrl(url)
            .withRequestConfig { builder ->
                builder.post(map)
            }
            .enqueue(object :
                ComboResponseCallback<CreateOrderEntity>() {
                override fun onSuccess(response: CreateOrderEntity?) {
                    dealCreateOrderMsg(activity, payPlat, isHuaBei, response, callback)
                }

                override fun onFailure(errCode: Int, t: Throwable) {
                    // Falls back to the error code when the throwable has no message, e.g. "create
                    // order failed: 401".
                    callback?.onFailed(payPlat, t.message ?: "create order failed: $errCode")
                }
            })
    }

    /**
     * A missing response or empty encoded order fails with payPlat; otherwise it dispatches like
     * payWithPlat, passing the encoded order to Alipay as its data or loading it in the WebView as
     * the WeChat URL.
     */
    private fun dealCreateOrderMsg(
        activity: Activity,
        payPlat: Int,
        isHuaBei: Boolean,
        t: CreateOrderEntity?,
        callback: PayCallback?
    ) {
        if (TextUtils.isEmpty(t?.getEncodeOrder())) {
            callback?.onFailed(payPlat, "create order failed: empty order")
            return
        }
        when (payPlat) {
            1, 3 -> startAliPay(activity, t?.getEncodeOrder(), isHuaBei, callback)
            2 -> {
                with(WebViewManager.getInstance().getWebView(activity)) {
                    this?.webViewClient = WXPayWebClient(activity)

                    val map = HashMap<String, String>()
                    map["Referer"] = "https://landaren.com"
                    // The !! holds because an empty or missing encoded order already returned
                    // above.
                    this?.loadUrl(t?.getEncodeOrder()!!, map)
                }
            }
        }
    }

    private fun startAliPay(
        activity: Activity,
        data: String?,
        isHuaBei: Boolean,
        callback: PayCallback?
    ) {
        // The Alipay call runs in doInBackground off the main thread, and the outcome is delivered
        // in onPostExecute on the main thread.
        AliPayAsyncTask(activity, isHuaBei, callback).execute(data)
    }


    /**
     * Fires at most one listener method, chosen by the first non-empty argument in the order
     * orderId, cancelDesc, failedDesc, unknownDesc; e.g. callback(2, failedDesc = "x", failedCode
     * = 7) calls onFailedWithCode(2, 7, "x"). With all four empty nothing fires.
     */
    fun callback(
        type: Int,
        orderId: String? = "",
        cancelDesc: String? = "",
        failedDesc: String? = "",
        unknownDesc: String? = "",
        failedCode: Int? = null
    ) {
        if (!TextUtils.isEmpty(orderId)) {
            callback?.onSuccess(type, orderId, updateUserData)
        } else if (!TextUtils.isEmpty(cancelDesc)) {
            callback?.onCancel(type, cancelDesc)
        } else if (!TextUtils.isEmpty(failedDesc)) {
            if (failedCode != null) {
                callback?.onFailedWithCode(type, failedCode, failedDesc)
            } else {
                callback?.onFailed(type, failedDesc)
            }
        } else if (!TextUtils.isEmpty(unknownDesc)) {
            callback?.onUnknown(unknownDesc)
        }
    }

    /**
     * Stores the listener, then checks in order: the SDK is initialized, an account is logged in,
     * and a type-3 account completes a phone bind plus loginVerify. Every rejection returns
     * without running action.
     */
    private fun checkState(callback: PayCallback?, action: () -> Unit) {
        this.callback = callback
        // Check init state
        if (!InitManager.isInit()) {
            callback?.onFailed(0, "请先初始化")
            LogUtils.e("未初始化")
            return
        }

        // Check login state
        if (MDKAccountManager.getCurrentAccount() == null) {
            callback?.onFailed(0, "请先登录")
            ToastUtils.show(MDKTools.getString("login_first"))
            return
        }

        // Guest accounts (type 3) must bind a phone before paying
        if (MDKAccountManager.getCurrentAccount() != null
            && MDKAccountManager.getCurrentAccount()!!.type == 3
        ) {
            // A Kibana event is recorded before the bind dialog opens, so guest attempts are
            // counted even if the user abandons the bind.
            MDKKibanaReport.payModuleKibanaReport(
                "pay_check_before_start",
                mapOf("msg" to "pay check guest pay")
            )
            // On bind success the new uid and token are verified with guest=false; only a verified
            // login continues. A bind failure is reported as a cancel, not a failure.
            BindManager.getInstance().guestBindPhone(object : BindCallback {
                override fun onSuccess(guestId: String?, aid: String?, token: String?) {
                    val verifyData = JSONObject().apply {
                        put("uid", aid)
                        put("token", token)
                        put("guest", false)
                    }
                    ComboLoginManager.loginVerify(
                        verifyData,
                        object : ComboLoginManager.IComboLoginVerifyCallback {
                            override fun onSuccess(verifyEntity: PlatformApiServer.LoginVerifyEntity) {
                                // Set before action runs, so the success callback at the end of
                                // this payment carries the verified account data.
                                updateUserData = verifyEntity.toMap()
                                action.invoke()
                            }

                            override fun onFailed(code: Int, message: String) {
                                callback?.onFailed(0, "游戏切换账号失败")
                                MDKKibanaReport.payModuleKibanaReport(
                                    "pay_check_before_start",
                                    mapOf("msg" to "pay check guest pay,bind failed,server response $code,$message")
                                )
                            }
                        }
                    )
                }

                override fun onFailed(msg: String?) {
                    callback?.onCancel(0, "游客账号取消绑定")
                }
            }, MDKTools.getString("pay_bind_notice"))
            // Returns here so action runs only from the verify success callback, never ahead of
            // the bind.
            return
        }
        action.invoke()
    }

    /**
     * With the passport platform enabled, real-name status is checked through it; otherwise
     * autoLogin refreshes the account and its isRealName flag decides. action runs only once real
     * name is confirmed, either already or after verification.
     */
    internal fun checkRealName(callback: PayCallback?, action: () -> Unit) {
        if (MDKInternal.isOpenPassport()) {
            PassportBridge.registerRealNameView(MDKTools.getString("realname_pay_close_notice"), false)
            MDKInternal.passportPlatform()?.checkRealName(ComboApplication.getCurrentActivity(),
                object : ICheckRealNameCallback {
                    override fun onStart() {
                        MDKKibanaReport.payModuleKibanaReport(
                            "pay_check_before_start",
                            mapOf("msg" to "pay check need real name verify")
                        )
                    }

                    override fun onSuccess() {
                        // InitManager is told of the verified uid, or an empty string when no
                        // account is current, before payment continues.
                        InitManager.callRealNameCallback(MDKAccountManager.getCurrentAccount()?.uid ?: "")
                        action.invoke()
                    }

                    override fun onFailed(code: Int, msg: String) {
                        callback?.onFailed(0, msg)
                    }

                    override fun onCancel() {
                        callback?.onCancel(0, "用户取消实名认证")
                    }

                    override fun onError(code: Int, msg: String) {
                        MDKKibanaReport.payModuleKibanaReport(
                            "pay_check_before_start",
                            mapOf(
                                "msg" to "pay check refresh account error",
                                "error_code" to code,
                                "error_msg" to msg
                            )
                        )
                        // Token-invalid codes open TokenInvalidAction; other codes show a toast.
                        // In both cases the payment is then reported as a cancel.
                        if (PassportBridge.isTokenInvalid(code)) {
                            TokenInvalidAction(MDKConfig.getInstance().activity, msg, null)
                        } else {
                            ToastUtils.show(PassportBridge.toastMessage(code, msg))
                        }
                        callback?.onCancel(0, "mdk pay cancel:check verify request error")
                    }
                })
            // Returns so the autoLogin path below does not also run when the passport check is in
            // use.
            return
        }
        val hashMap = hashMapOf(
            "uid" to (MDKAccountManager.getCurrentAccount()?.uid ?: ""),
            "token" to (MDKAccountManager.getCurrentAccount()?.token ?: "")
        )
        // Refreshes the current uid and token, empty strings when no account is current; the
        // response's account carries the isRealName flag.
        AccountService.autoLogin(hashMap)
            .subscribe(object : SimpleSubscriber<PhoneLoginEntity>() {
                override fun call(t: PhoneLoginEntity?) {
                    if (t != null) {
                        with(t.getAccount()) {
                            if (this.isRealName) {
                                action.invoke()
                            } else {
                                MDKKibanaReport.payModuleKibanaReport(
                                    "pay_check_before_start",
                                    mapOf("msg" to "pay check need real name verify")
                                )
                                // Closing the real-name view reports a cancel; success notifies
                                // InitManager and continues the payment.
                                RealNameManager.getInstance().open(
                                    false,
                                    MDKTools.getString("realname_pay_close_notice"),
                                    MDKTools.getString("cancel"),
                                    object : RealNameCallback {
                                        override fun onFailed() {
                                            callback?.onCancel(0, "用户取消实名认证")
                                        }

                                        override fun onSuccess() {
                                            InitManager.callRealNameCallback(MDKAccountManager.getCurrentAccount()?.uid ?: "")
                                            action.invoke()
                                        }
                                    },
                                    4
                                )
                            }
                        }
                    } else {
                        // A null entity shows a timeout toast and ends the payment as a cancel.
                        ToastUtils.show(
                            MDKTools.getString("network_time_out")
                        )
                        callback?.onCancel(0, "mdk pay cancel:check verify request error")
                    }
                }

                override fun onError(e: Throwable?) {
                    if (e is APIException) {
                        MDKKibanaReport.payModuleKibanaReport(
                            "pay_check_before_start",
                            mapOf(
                                "msg" to "pay check refresh account error",
                                "error_code" to e.code,
                                "error_msg" to e.message
                            )
                        )
                        // Code -210 is treated like the passport token-invalid case, using the
                        // exception's describe text; a null describe skips the action, and the
                        // cancel below still fires.
                        if (e.code == -210) {
                            e.describe?.let {
                                TokenInvalidAction(MDKConfig.getInstance().activity, it, null)
                            }
                        } else {
                            ToastUtils.show(MDKTools.getString("network_time_out"))
                        }
                    } else {
                        e?.printStackTrace()
                    }
                    // Every error path, whatever was shown, ends the payment as onCancel with type
                    // 0.
                    callback?.onCancel(0, "mdk pay cancel:check verify request error")
                }
            })
    }

    /**
     * Posts the game key, current token and uid, CHN/CNY and the SDK client type to the request id
     * "avaliablePayWays", then maps the returned platforms to pay codes for the action.
     */
    internal fun getPayWay(action: (Boolean, Set<Int>, CheckPayWayEntity) -> Unit) {
        val who = hashMapOf(
            "token" to MDKAccountManager.getCurrentAccount()?.getToken(),
            "account" to MDKAccountManager.getCurrentAccount()?.getUid()
        )
        val map = hashMapOf<String, Any?>(
            "game" to MDKConfig.getInstance().gameConfig.gameKey,
            "who" to who,
            "country" to "CHN",
            "currency" to "CNY",
            "client_type" to SDKInfo.getClientType()
        )
        ComboNetClient.default()
            .requestWithUrlId("avaliablePayWays")
            .withRequestConfig { builder ->
                builder.post(map)
            }
            .enqueue(object : ComboResponseCallback<CheckPayWayEntity>() {
                override fun onSuccess(response: CheckPayWayEntity?) {
                    val payTypes = mutableSetOf<Int>()

                    // A null response gives false with an empty set and a new CheckPayWayEntity,
                    // so the action never receives a null entity.
                    if (response == null) {
                        action.invoke(
                            false, payTypes, CheckPayWayEntity()
                        )
                        return
                    }

                    // Names other than weixin and alipay are ignored; 3 is added only when
                    // Alipay's first pay type is pcredit. E.g. [alipay(pcredit), weixin] yields
                    // {1, 3, 2} in insertion order.
                    for (info in response.payPlats) {
                        if (info.name == "weixin") {
                            payTypes.add(2)
                        } else if (info.name == "alipay") {
                            payTypes.add(1)
                            if ((info.payTypes.isNotEmpty()) && (info.payTypes[0].name == "pcredit")) {
                                payTypes.add(3)
                            }
                        }
                    }

                    // An empty set counts as failure even though the server answered; the response
                    // is still passed along.
                    if (payTypes.isEmpty()) {
                        action.invoke(
                            false, payTypes, response
                        )
                    } else {
                        action.invoke(
                            true, payTypes, response
                        )
                    }
                }

                override fun onFailure(errCode: Int, t: Throwable) {
                    // Failure gives an empty set and a default entity, matching the null-response
                    // case.
                    action.invoke(false, setOf(), CheckPayWayEntity())
                }
            })
    }

    /**
     * Only productName is checked; each missing name is followed by 、, and an empty result means
     * nothing is missing.
     */
    internal fun checkPayParams(productName: String?): String {
        return StringBuilder().apply {
            if (TextUtils.isEmpty(productName)) {
                append("productName、")
            }
        }.toString()
    }

    /**
     * Inner class so onPostExecute reads updateUserData as it is when the result arrives. Results
     * report type 3 when isHuaBei, otherwise 1.
     */
    inner class AliPayAsyncTask(
        private val activity: Activity,
        private val isHuaBei: Boolean,
        private val callback: PayCallback?
    ) : AsyncTask<String, String, AliPayResult>() {
        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg params: String?): AliPayResult {
            val payTask = PayTask(activity)
            // params[0] is the single data string passed by startAliPay, and the raw result is
            // wrapped in AliPayResult for classification.
            val payResult = payTask.payV2(params[0], true)
            return AliPayResult(payResult)
        }

        @Deprecated("Deprecated in Java")
        override fun onPostExecute(result: AliPayResult?) {
            super.onPostExecute(result)
            // A null result ends the task without any callback.
            result ?: return
            // Cancel is tested before success, and anything that is neither is a failure. On
            // success, result.toString() fills the argument that carries the order id in
            // callback().
            when {
                result.isCancel -> callback?.onCancel(
                    if (isHuaBei) 3 else 1,
                    result.toString()
                )
                result.isSuccess -> callback?.onSuccess(
                    if (isHuaBei) 3 else 1, result.toString(), updateUserData
                )
                else -> callback?.onFailed(
                    if (isHuaBei) 3 else 1,
                    result.toString()
                )
            }
        }
    }
}

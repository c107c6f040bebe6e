/*
 * Drives one purchase from order creation to result. createOrder asks the model for an order and
 * may hold it behind a spending-limit alert. It then passes the encoded order to Alipay through a
 * background task, or loads it in a WebView for WeChat Pay. Alipay results arrive in
 * AliPayAsyncTask, while WeChat orders are confirmed by startCheck, which polls checkOrder once a
 * second under a 30-second TimeCount. The activity's isWeChatCallback flag, flipped by
 * needCallback, lets polling and the timer report a WeChat result once. orderNo is set only when
 * an order is created, so polling needs createOrder to succeed first.
 */
package com.landaRen.sdk.platform.module.pay

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.webkit.WebView

import com.alipay.sdk.app.PayTask
import com.torvinor.module.platform.CommonPresenter
import com.torvinor.module.platform.CommonUIManager
import com.torvinor.module.platform.TokenInvalidAction
import com.torvinor.module.platform.http.ProgressSubscriber
import com.torvinor.module.platform.http.SimpleSubscriber
import com.torvinor.module.platform.trace.MDKTracker
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.MiHoYoSDKProxy
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpModel
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.CreateOrderEntity
import com.landaRen.sdk.platform.entity.PayCheckOrderEntity
import com.landaRen.sdk.platform.module.kibana.MDKKibanaReport
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.sdk.platform.module.web.webclient.WXPayWebClient
import com.landaRen.support.http.APIException
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.view.WebViewManager
import com.landaren.combo.AlertActivity
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.support.ToastUtils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PayPresenter(activity: PayActivity) :
    BaseMvpPresenter<PayActivity, PayModel>(activity as BaseMvpActivity<*>, PayModel() as BaseMvpModel) {

    /**
     * Holds the running Alipay task so onDestroy can cancel it.
     */
    private var asyncTask: AliPayAsyncTask? = null
    /**
     * Set from the created order in dealCreateOrderMsg and read by checkRequest and the success
     * callbacks; it stays null until an order has been created.
     */
    private var orderNo: String? = null
    /**
     * The last scheduled poll, kept so TimeCount.onFinish and onDestroy can remove it from
     * mHandler before it runs.
     */
    var runnable: Runnable? = null
    /**
     * Loads the WeChat pay URL; released through WebViewManager in onDestroy.
     */
    var webview: WebView? = null

    @Suppress("DEPRECATION")
    private var timer = TimeCount(30 * 1000, 1000)
    /**
     * Bound to the main looper, so posted createOrderFinish calls and delayed polls run on the UI
     * thread.
     */
    var mHandler: Handler = Handler(Looper.getMainLooper())

    fun createOrder(
        gameOrderId: String?,
        payPlat: Int, currency: String?, amount: Int,
        productId: String?, productName: String?, productDesc: String?, notifyUrl: String?,
        expend: String?, isHuaBei: Boolean, progressShow: Boolean = false,
        priceTier: String?, goodsPlat: String?, bizMeta: String?
    ) {
        // Only payPlat 2 selects WeChat; 1, 3 and any unknown value are sent as an Alipay order.
        val isWxPay = when (payPlat) {
            1 -> false
            2 -> true
            else -> {
                false
            }
        }
        MDKKibanaReport.payModuleKibanaReport(
            "pay_create_order",
            mapOf(
                "msg" to "start create order",
                "game_order" to gameOrderId,
                "pay_plat" to payPlat,
                "currency" to currency,
                "amount" to amount,
                "productId" to productId,
                "productName" to productName,
                "productDesc" to productDesc,
                "notifyUrl" to notifyUrl,
                "expend" to expend,
                "isHuaBei" to isHuaBei,
                "priceTier" to priceTier,
                "goodsPlat" to goodsPlat,
                "bizMeta" to bizMeta
            )
        )
        LogUtils.d(
            hashMapOf(
                "pay_report" to "create order gameOrderId : " + gameOrderId + ", payPlat : " + payPlat + ", currency : " + currency + ", amount : " + amount + " , productId : " + productId + ", productName : " + productName + ", productDesc : " + productDesc + ", notifyUrl: " + notifyUrl + ", expend:" + expend + ", isHuaBei: " + isHuaBei + ", priceTier:" + priceTier + ", goodsPlat:" + goodsPlat
            ).toString()
        )

        // Both branches share the success and error flow; the progress variant also locks pay-way
        // selection while the request runs and dismisses its dialog on the AI or risk path.
        val subscriber: SimpleSubscriber<CreateOrderEntity>
        if (progressShow) {
            // Cleared again in this subscriber's onError and in AliPayAsyncTask.onPostExecute; the
            // WeChat success path does not clear it here.
            mActivity.noPayWayLocked = true
            subscriber = object : ProgressSubscriber<CreateOrderEntity>() {
                override fun call(t: CreateOrderEntity?) {

                    MDKKibanaReport.payModuleKibanaReport(
                        "pay_create_order",
                        mapOf(
                            "msg" to "create order success",
                            "response" to t.toString()
                        )
                    )
                    // The continuation runs at once, or only after the user confirms the
                    // spending-limit alert, so the payment launch, attribution report, trace code
                    // 7 and order-id caching all wait for that choice.
                    executePayLimit(payPlat, t) {
                        dealCreateOrderMsg(payPlat, isHuaBei, t)
                        // Reports the amount as a string with the currency fixed to CNY; a null
                        // product id or order number becomes an empty string.
                        ComboInternal.attributionInternal()?.reportOrder(
                            mapOf(
                                "currencyAmount" to "${t?.amount}",
                                "currencyType" to "CNY",
                                "productID" to (productId ?: ""),
                                "transactionId" to (t?.orderNo ?: "")
                            )
                        )
                        MDKTracker.tracePay(payPlat, 7,
                                hashMapOf("order_no" to (t?.orderNo ?: ""))
                            )

                        PayManager.getInstance().cacheLastOrderId(t?.orderNo ?: "")
                    }
                }

                override fun showToast(msg: String) {
                    ToastUtils.show(msg)
                }

                override fun getNoticeText(): String = MDKTools.getString("pay_turn")

                override fun onError(e: Throwable) {
                    val isApiException = e is APIException
                    // Traces code 8 with the API error code; for any other exception the safe cast
                    // gives null, and fail_code becomes the text null.
                    MDKTracker.tracePay(payPlat, 8,
                        hashMapOf("fail_code" to ((e as? APIException)?.code.toString()))
                    )
                    MDKKibanaReport.payModuleKibanaReport(
                        "pay_create_order",
                        mapOf(
                            "msg" to "create order failed",
                            "error_msg" to e.toString()
                        )
                    )

                    // Unlocked before branching, so every error path leaves pay-way selection
                    // usable again.
                    mActivity.noPayWayLocked = false

                    // Checks run in this order and the first match returns: AI or payment-risk
                    // errors show an alert, goods-platform errors end the purchase, token errors
                    // go to TokenInvalidAction; anything else falls through to the default
                    // handling.
                    if (isApiException) {
                        e as APIException
                        if (e.isAi() || e.isPayRisk()) {
                            dismissDialog()
                            CommonUIManager.showDefaultNativeAlert(
                                e.describe,
                                MDKTools.getString("tips_ok")
                            )
                            // Posted through mHandler so createOrderFinish runs on the main
                            // thread.
                            mHandler.post { mActivity.createOrderFinish() }
                            return
                        } else if (e.isGoodsPlatformError()) {
                            // Reports the failure straight to the pay callback with the server
                            // message and code, then closes the SDK activity unless it is already
                            // finishing or destroyed.
                            PayManager.getInstance()
                                .callback(payPlat, null, null, e.describe, null, e.code)
                            if (!mActivity.sdkActivity.isFinishing && !mActivity.sdkActivity.isDestroyed) {
                                mActivity.sdkActivity.finish()
                            }
                            return
                        } else if (tokenInvalidCheck(e)) {
                            return
                        }
                    }
                    // Default subscriber handling, followed by createOrderFinish so the activity
                    // leaves its creating state.
                    super.onError(e)
                    mHandler.post { mActivity.createOrderFinish() }
                }
            }
        } else {
            // Same flow as the progress variant, without the pay-way lock or the dialog dismissal.
            subscriber = object : SimpleSubscriber<CreateOrderEntity>() {
                override fun call(t: CreateOrderEntity?) {

                    MDKKibanaReport.payModuleKibanaReport(
                        "pay_create_order",
                        mapOf(
                            "msg" to "create order success",
                            "response" to t.toString()
                        )
                    )
                    executePayLimit(payPlat, t) {
                        dealCreateOrderMsg(payPlat, isHuaBei, t)
                        ComboInternal.attributionInternal()?.reportOrder(
                            mapOf(
                                "currencyAmount" to "${t?.amount}",
                                "currencyType" to "CNY",
                                "productID" to (productId ?: ""),
                                "transactionId" to (t?.orderNo ?: "")
                            )
                        )
                        MDKTracker.tracePay(payPlat, 7,
                                hashMapOf("order_no" to (t?.orderNo ?: ""))
                            )

                        PayManager.getInstance().cacheLastOrderId(t?.orderNo ?: "")
                    }
                }

                override fun showToast(msg: String) {
                    ToastUtils.show(msg)
                }

                override fun onError(e: Throwable) {
                    val isApiException = e is APIException
                    MDKTracker.tracePay(payPlat, 8,
                        hashMapOf("fail_code" to ((e as? APIException)?.code.toString()))
                    )
                    MDKKibanaReport.payModuleKibanaReport(
                        "pay_create_order",
                        mapOf(
                            "msg" to "create order failed",
                            "error_msg" to e.toString()
                        )
                    )


                    if (isApiException) {
                        e as APIException
                        if (e.isAi() || e.isPayRisk()) {
                            CommonUIManager.showDefaultNativeAlert(
                                e.describe,
                                MDKTools.getString("tips_ok")
                            )
                            mHandler.post { mActivity.createOrderFinish() }
                            return
                        } else if (e.isGoodsPlatformError()) {
                            PayManager.getInstance()
                                .callback(payPlat, null, null, e.describe, null, e.code)
                            if (!mActivity.sdkActivity.isFinishing && !mActivity.sdkActivity.isDestroyed) {
                                mActivity.sdkActivity.finish()
                            }
                            return
                        } else if (tokenInvalidCheck(e)) {
                            return
                        }
                    }
                    super.onError(e)
                    mHandler.post { mActivity.createOrderFinish() }
                }
            }
        }
        // The channel is weixin or alipay from isWxPay, pcredit is sent only when isHuaBei, and
        // the region is fixed to CHN; the subscription joins compositeSubscription with the
        // presenter's other requests.
        compositeSubscription.add(
            mModel.createOrder(
                MDKConfig.getInstance().gameConfig.deviceId, "CHN",
                gameOrderId,
                if (isWxPay) "weixin" else "alipay",
                if (isHuaBei) "pcredit" else "", currency, amount, productId, productName,
                productDesc, notifyUrl, priceTier, expend, goodsPlat, bizMeta
            )
                .subscribe(subscriber)
        )
    }

    /**
     * Returns true when the error is a token-invalid error and has been handed to
     * TokenInvalidAction, whose completion finishes the SDK activity; callers then stop their own
     * handling.
     */
    private fun tokenInvalidCheck(e: APIException): Boolean {
        if (e.isTokenInvalidWhenPay()) {
            TokenInvalidAction.invoke(mActivity.sdkActivity, e.describe) {
                mActivity.sdkActivity.finish()
            }
            return true
        }
        return false
    }

    /**
     * Runs continuePayFlow at once unless the order carries a noticeAmount that is neither empty
     * nor 0. In that case a native alert appears, and the flow continues only from its confirm
     * button, while close and back cancel the payment instead.
     */
    private fun executePayLimit(
        payPlat: Int,
        t: CreateOrderEntity?,
        continuePayFlow: () -> Unit
    ) {
        // Example: a noticeAmount of 500 shows the alert formatted with 500; null, empty or 0
        // skips it.
        if (!TextUtils.isEmpty(t?.noticeAmount) && t?.noticeAmount != "0") {
            val payLimitMsg = StringUtils.safeFormat(
                MDKTools.getString("pay_limit_amount_tips"),
                t?.noticeAmount
            )
            val continuePayStr = MDKTools.getString("continue_pay")
            val noMore = MDKTools.getString("no_more_interruptions_today")
            // Registered as the default implementation for Common.AlertNative: it opens
            // AlertActivity from the current activity in a new task, and when that activity closes
            // it saves the checkbox choice through updatePayLimitRecord.
            val interfaceEvent = object : BaseActivityComboUIEvent<CommonPresenter>("Common.AlertNative") {
                override fun getLifecyclePresenter(): CommonPresenter {
                    return CommonPresenter(interfaceId)
                }

                override fun show() {
                    val comboApplication = ComboApplication.getCurrentActivity()
                    val intent = Intent(comboApplication, AlertActivity::class.java)
                    intent.putExtra("ALTER_CLASS", "Common.AlertNative")
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(comboApplication, intent)
                }

                override fun closeActivity(activity: Activity) {
                    activity.finish()
                    updatePayLimitRecord()
                }
            }
            ReplaceableUIManager.registerDefaultInterfaceImpl(interfaceEvent)
            val actionListener: CommonUIManager.IAlertAction = object : CommonUIManager.IAlertAction {
                override fun onConfirmButtonClick(
                    viewElementsJson: JSONObject?,
                    normalCallback: INormalCallback?
                ) {
                    ReplaceableUIManager.closeUserInterface("Common.AlertNative")
                    // Marks the activity so its WebView is not destroyed on account of the limit
                    // alert; set only for WeChat (2).
                    if (payPlat == 2) {
                        mActivity.skipWebViewDestroyDueToPayLimit = true
                    }
                    continuePayFlow()
                    // Restriction trace 1 with 4 when the alert's checkbox is checked, otherwise
                    // 3.
                    MDKTracker.traceRestriction(
                        1,
                        if (ReplaceableUIManager.getInterfaceEvent("Common.AlertNative").elementsManager().getElement("Common.AlertNative.CheckBox")
                                .isChecked) 4 else 3
                    )
                }

                override fun onCloseButtonClick(
                    viewElementsJson: JSONObject?,
                    normalCallback: INormalCallback?
                ) {
                    ReplaceableUIManager.closeUserInterface("Common.AlertNative")
                    // Ends the creating state and reports a cancel without launching any payment,
                    // then traces 2.
                    mActivity.createOrderFinish()
                    mActivity.payCancelOnlyCall(payPlat)
                    MDKKibanaReport.payModuleKibanaReport(
                        "pay_limit_notice",
                        mapOf(
                            Pair("msg", "pay limit notice press close")
                        )
                    )
                    MDKTracker.traceRestriction(
                        1,
                        2
                    )
                }

                override fun onBackPressed() {
                    ReplaceableUIManager.closeUserInterface("Common.AlertNative")
                    mActivity.createOrderFinish()
                    mActivity.payCancelOnlyCall(payPlat)
                    MDKKibanaReport.payModuleKibanaReport(
                        "pay_limit_notice",
                        mapOf(
                            Pair(
                                "msg",
                                "pay limit notice press back"
                            )
                        )
                    )
                    MDKTracker.traceRestriction(
                        1,
                        2
                    )
                }
            }
            // The checkbox, labelled with the no_more_interruptions_today text, appears only when
            // the order sets showCheckBox.
            CommonUIManager.showNativeAlert(
                payLimitMsg,
                continuePayStr,
                noMore,
                t?.showCheckBox ?: false,
                true,
                actionListener
            )
            MDKKibanaReport.payModuleKibanaReport(
                "pay_limit_notice",
                mapOf(
                    Pair(
                        "msg",
                        "pay limit notice show dialog"
                    )
                )
            )
            // Trace 1, 1 marks that the alert was shown; confirm sends 3 or 4, and close or back
            // send 2.
            MDKTracker.traceRestriction(
                1,
                1
            )
        } else {
            continuePayFlow()
        }
    }

    /**
     * Records, per day, which account ids asked not to be reminded again: the preference holds a
     * JSON object mapping a yyyyMMdd date to an array of uids. Nothing is written unless the
     * alert's checkbox is checked.
     */
    private fun updatePayLimitRecord() {
        if (ReplaceableUIManager.getInterfaceEvent("Common.AlertNative").elementsManager().getElement("Common.AlertNative.CheckBox").isChecked) {
            // A fixed locale keeps the key in the same yyyyMMdd digits on every device.
            val format = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
            val date = format.format(Date(System.currentTimeMillis()))
            val record = PreferenceTools.getString(
                MDKConfig.getInstance().activity,
                "mihoyo_pay_limit_tips_key"
            )
            var jo = JSONObject()
            var ja = JSONArray()
            // A record that cannot be parsed leaves jo empty, so saving replaces it. A record
            // without today's key throws in getJSONArray after jo was parsed, so older dates are
            // kept and ja starts empty.
            if (!TextUtils.isEmpty(record)) {

                try {
                    jo = JSONObject(record)
                    ja = jo.getJSONArray(date)
                    for (index in 0 until ja.length()) {
                        // The uid is already listed for today, so nothing is written.
                        if (ja.get(index) == MDKAccountManager.getCurrentAccount()?.uid) {
                            return
                        }
                    }
                } catch (e: JSONException) {

                }
            }
            // Example: a stored object holding only an earlier date gains today's key with this
            // uid; a second call the same day returns early in the loop above.
            try {
                ja.put(MDKAccountManager.getCurrentAccount()?.uid)
                jo.put(date, ja)
                PreferenceTools.saveString(
                    MDKConfig.getInstance().activity,
                    "mihoyo_pay_limit_tips_key",
                    jo.toString()
                )
            } catch (e: JSONException) {

            }
        }
    }

    /**
     * Remembers the order number, saves payPlat as the last pay way unless it is 3, and launches
     * the matching payment; values other than 1, 2 or 3 launch nothing.
     */
    private fun dealCreateOrderMsg(payPlat: Int, isHuaBei: Boolean, t: CreateOrderEntity?) {
        orderNo = t?.orderNo
        if (payPlat != 3) {
            PreferenceTools.saveInt(
                mActivity.sdkActivity.applicationContext,
                "pay_way",
                payPlat
            )
        }
        when (payPlat) {
            2 -> {
                startWxPay(t?.encodeOrder)
            }
            1, 3 -> {
                startAliPay(t?.encodeOrder, isHuaBei)
            }
        }
    }

    /**
     * Starts the 30-second limit before the first poll, so the timer covers every poll; results
     * are reported for pay platform 2 only.
     */
    fun startCheck() {
        timer.start()
        checkRequest()
    }

    private fun checkRequest() {
        // Polls with orderNo, which is null if no order has been created.
        compositeSubscription.add(mModel.checkOrder(orderNo)
            .subscribe(object : SimpleSubscriber<PayCheckOrderEntity?>() {

                override fun call(t: PayCheckOrderEntity?) {
                    // An empty body counts as still pending and is polled again.
                    if (t == null) {
                        startAgain()
                        return
                    }
                    // Each final status cancels the timer and reports through needCallback, so a
                    // result already delivered is not repeated; success is traced 13, the others
                    // 14 with the status.
                    if (t.isSuccessful) {
                        timer.cancel()
                        if (needCallback()) {
                            mActivity.paySuccess(2, orderNo)
                            MDKTracker.tracePay(2, 13,
                                    hashMapOf("order_no" to MiHoYoSDKProxy.getInstance().getLastOrderId())
                                )
                        }
                    } else if (t.isCancel) {
                        timer.cancel()
                        if (needCallback()) {
                            mActivity.payCancel(2)
                            MDKTracker.tracePay(2, 14,
                                    hashMapOf("order_no" to MiHoYoSDKProxy.getInstance().getLastOrderId(), "fail_code" to t.status)
                                )
                        }
                    } else if (t.isFailed) {
                        timer.cancel()
                        if (needCallback()) {
                            // Fixed failure message sent with the WeChat failure callback.
                            mActivity.payFailed(2, "\u5fae\u4fe1\u9a8c\u5355\u5931\u8d25")
                            MDKTracker.tracePay(2, 14,
                                    hashMapOf("order_no" to MiHoYoSDKProxy.getInstance().getLastOrderId(), "fail_code" to t.status)
                                )
                        }
                    } else if (t.isTimeOut) {
                        timer.cancel()
                        if (needCallback()) {
                            mActivity.noResult()
                            MDKTracker.tracePay(2, 14,
                                    hashMapOf("order_no" to MiHoYoSDKProxy.getInstance().getLastOrderId(), "fail_code" to t.status)
                                )
                        }
                    } else {
                        // Any other status is still pending, so the poll repeats after one second.
                        startAgain()
                    }
                }

                override fun onError(e: Throwable) {
                    // Token errors stop polling; every other error retries.
                    if (e is APIException && tokenInvalidCheck(e)) {
                        return
                    }
                    startAgain()
                }

                override fun showToast(msg: String) {
                    ToastUtils.show(msg)
                }
            }))
    }

    // Polls the order status again after one second.
    private fun startAgain() {
        // Stops the loop once a result has been delivered, including by TimeCount.onFinish.
        if (mActivity.isWeChatCallback) {
            return
        }
        val runnable = Runnable { checkRequest() }
        this.runnable = runnable
        mHandler.postDelayed(runnable, 1000)
    }

    /**
     * When the countdown runs out, it reports noResult unless a result was already delivered and
     * removes the pending poll. A request already sent may still answer, but needCallback and
     * startAgain then do nothing more.
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            LogUtils.d("onTick:$millisUntilFinished")
        }

        override fun onFinish() {
            if (needCallback()) {
                mActivity.noResult()
            }
            if (runnable != null) {
                mHandler.removeCallbacks(runnable!!)
            }
        }
    }

    /**
     * Reports the launch and runs the Alipay SDK through AliPayAsyncTask; the result is handled in
     * onPostExecute.
     */
    private fun startAliPay(data: String?, isHuaBei: Boolean) {
        LogUtils.d("alipay $data")
        MDKKibanaReport.payModuleKibanaReport(
            "pay_third_ali",
            mapOf(
                Pair("msg", "start ali pay"),
                Pair("data", data),
                Pair("isHuaBei", isHuaBei)
            )
        )
        asyncTask = AliPayAsyncTask(isHuaBei)
        asyncTask?.execute(data)
    }


    private fun startWxPay(url: String?) {
        MDKKibanaReport.payModuleKibanaReport(
            "pay_third_wechat",
            mapOf(
                Pair("msg", "start wx pay"),
                Pair("url", url)
            )
        )
        // Obtained from WebViewManager with the application context rather than the SDK activity;
        // WXPayWebClient handles the pages it loads.
        webview = WebViewManager.getInstance()
            .getWebView(mActivity.sdkActivity.applicationContext)
        webview?.webViewClient = WXPayWebClient(mActivity)
        val header: HashMap<String, String> = HashMap()
        header["Referer"] = "https://landaren.com"
        // Sends a Referer header with the pay URL; url must not be null here, or the !! throws.
        webview?.loadUrl(url!!, header)
    }

    /**
     * Cancels the timer and any pending poll so no callback reaches the activity after
     * destruction, then releases the WebView and cancels the Alipay task.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
        if (runnable != null) {
            mHandler.removeCallbacks(runnable!!)
        }
        WebViewManager.getInstance().onDestroy(webview)
        asyncTask?.cancel(true)
    }

    // Returns true only for the first caller, so the result is delivered once.
    private fun needCallback(): Boolean {
        val ret = !mActivity.isWeChatCallback
        if (ret) {
            mActivity.isWeChatCallback = true
        }
        return ret
    }

    /**
     * Runs the blocking PayTask.payV2 call off the main thread and maps its result to a callback;
     * isHuaBei selects platform code 3 instead of 1 in every callback and trace.
     */
    inner class AliPayAsyncTask(private val isHuaBei: Boolean) : AsyncTask<String, String, AliPayResult>() {
        override fun doInBackground(vararg params: String): AliPayResult? {
            // params[0] is the encoded order from the created order; true is passed as payV2's
            // loading flag.
            val result =
                PayTask(mActivity.sdkActivity as Activity).payV2(params[0], true)
            LogUtils.d("ali result:$result")
            return AliPayResult(result)
        }

        override fun onPostExecute(result: AliPayResult?) {
            super.onPostExecute(result)
            MDKKibanaReport.payModuleKibanaReport(
                "pay_third_ali",
                mapOf(
                    Pair("msg", "ali pay finish"),
                    Pair("data", result.toString())
                )
            )
            // Leaves the creating state and unlocks pay-way selection first, so even a null result
            // frees the UI.
            mActivity.createOrderFinish()
            mActivity.noPayWayLocked = false

            if (result == null) {
                return
            }
            mActivity.sdkActivity.setVisible(true)

            // Cancel is checked before success; every other status, unknown ones included, is
            // reported as failed.
            if (result.isCancel) {
                mActivity.payCancel(when (isHuaBei) {
                    true -> 3
                    false -> 1
                })
            } else if (result.isSuccess()) {
                mActivity.paySuccess(
                    when (isHuaBei) {
                        true -> 3
                        false -> 1
                    }, orderNo
                )
            } else {
                mActivity.payFailed(when (isHuaBei) {
                    true -> 3
                    false -> 1
                })
            }
            // Every result other than success, including cancel and unknown statuses, is traced as
            // 14 with the Alipay result status.
            if (!result.isSuccess()) {
                MDKTracker.tracePay(when (isHuaBei) {
                            true -> 3
                            false -> 1
                    }, 14,
                        hashMapOf("order_no" to MiHoYoSDKProxy.getInstance().getLastOrderId(),
                            "fail_code" to (result.getResultStatus() ?: "")
                        )
                    )
            } else {
                MDKTracker.tracePay(when (isHuaBei) {
                        true -> 3
                        false -> 1
                    }, 13,
                    hashMapOf("order_no" to MiHoYoSDKProxy.getInstance().getLastOrderId())
                )
            }
        }
    }
}

/*
 * Builds request maps for checking and creating payment orders and hands them to AccountService,
 * returning its Observable. Each method first reads the shared companion field m__m. When that
 * field is set and reports redirection for the method's index (0 for checkOrder, 1 for
 * createOrder), the arguments go to invocationDispatch and its result is cast and returned
 * instead. Otherwise both methods put the current account's uid and token into a "who" map, add
 * game, region and role values from MDKConfig, and pass the whole map through
 * HttpCompleteUtils.completeNotSign. createOrder also signs the order map and sets a flag from a
 * per-day list kept in preferences.
 */
package com.landaRen.sdk.platform.module.pay

import android.text.TextUtils
import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.CreateOrderEntity
import com.landaRen.sdk.platform.entity.PayCheckOrderEntity
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.support.utils.PreferenceTools
import com.landaRen.support.utils.Tools
import com.landaren.combo.info.SDKInfo
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONException
import org.json.JSONObject
import rx.Observable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PayModel : ApiContract.Pay {

    override fun checkOrder(orderId: String?): Observable<PayCheckOrderEntity> {
        // The field is read once into a local, so the null check and the dispatch both use the
        // same value.
        val runtimeDirector = PayModel.m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            val observable = runtimeDirector.invocationDispatch(0, this, *arrayOf<Any?>(orderId))
            return observable as Observable<PayCheckOrderEntity>
        } else {
            // With no current account, uid and token go into "who" as null values and nothing
            // fails at this point.
            val mdkAccountGameRetEntity = MDKAccountManager.getCurrentAccount()
            val who = hashMapOf<String, Any?>(
                "account" to mdkAccountGameRetEntity?.uid,
                "token" to mdkAccountGameRetEntity?.token
            )
            val map = hashMapOf<String, Any?>(
                "order_no" to (orderId),
                "who" to who,
                "game" to (MDKConfig.getInstance().getGameConfig().gameKey),
                "uid" to (MDKConfig.getInstance().getGameConfig().roleId),
                "region" to (MDKConfig.getInstance().getGameConfig().region)
            )
            return AccountService.checkOrder(HttpCompleteUtils.completeNotSign(map.toMutableMap()));
        }
    }


    override fun createOrder(
        deviceId: String?,
        country: String?,
        gameOrderId: String?,
        payPlat: String?,
        payType: String?,
        currency: String?,
        amount: Int,
        productId: String?,
        productName: String?,
        productDesc: String?,
        notifyUrl: String?,
        priceTier: String?,
        expend: String?,
        goodsPlat: String?,
        bizMeta: String?
    ): Observable<CreateOrderEntity> {
        val runtimeDirector = PayModel.m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            val observable = runtimeDirector.invocationDispatch(
                1, this,
                *arrayOf<Any?>(
                    deviceId,
                    country,
                    gameOrderId,
                    payPlat,
                    payType,
                    currency,
                    Integer.valueOf(amount),
                    productId,
                    productName,
                    productDesc,
                    notifyUrl,
                    priceTier,
                    expend,
                    goodsPlat,
                    bizMeta
                )
            )
            return observable as Observable<CreateOrderEntity>
        } else {
            val mdkAccountGameRetEntity = MDKAccountManager.getCurrentAccount()
            val who = hashMapOf<String, Any?>(
                "account" to mdkAccountGameRetEntity?.uid,
                "token" to mdkAccountGameRetEntity?.token
            )
            // The uid sent in "who" is repeated here as "account". channel_id is always 1, and
            // amount is boxed as an Integer.
            val order = hashMapOf<String, Any?>(
                "account" to mdkAccountGameRetEntity?.uid,
                "pay_plat" to (payPlat),
                "pay_type" to (payType),
                "country" to (country),
                "currency" to (currency),
                "amount" to (Integer.valueOf(amount)),
                "game" to (MDKConfig.getInstance().getGameConfig().gameKey),
                "region" to (MDKConfig.getInstance().getGameConfig().region),
                "uid" to (MDKConfig.getInstance().getGameConfig().roleId),
                "goods_title" to (productName),
                "goods_extra" to (productDesc),
                "goods_id" to (productId),
                "client_type" to (SDKInfo.getClientType()),
                "device" to (deviceId),
                "note" to (expend),
                "channel_id" to (Integer.valueOf(1)),
                "delivery_url" to (notifyUrl)
            )
            // price_tier is added only when it is non-empty. Because this happens before signing,
            // it is part of the signed fields whenever it is present.
            if (!TextUtils.isEmpty(priceTier)) {
                order.put("price_tier", priceTier)
            }

            val map = hashMapOf<String, Any?>(
                "who" to who,
                "order" to order
            )

            // the signature covers the order fields added so far
            val sign = Tools.sign(order, MDKConfig.getInstance().getGameConfig().appKey)
            map.put("sign", (sign))
            // goods_plat and biz_meta are put into the same order map after Tools.sign has run, so
            // moving these puts above the signing step would change the sign value.
            if (!TextUtils.isEmpty(goodsPlat)) {
                order.put("goods_plat", goodsPlat)
            }
            if (!TextUtils.isEmpty(bizMeta)) {
                order.put("biz_meta", bizMeta)
            }
            // Today's key is built in yyyyMMdd form from the device clock, so entries are matched
            // per calendar day as that clock sees it.
            val simpleDateFormat = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
            val format = simpleDateFormat.format(Date(System.currentTimeMillis()))
            val limitTips =
                PreferenceTools.getString(MDKConfig.getInstance().getActivity(), "mihoyo_pay_limit_tips_key")
            // The flag stays false when the preference is empty, when today has no array, or when
            // no entry equals the current uid.
            var isTongDun = false
            if (!TextUtils.isEmpty(limitTips)) {
                try {
                    val todayLimit = JSONObject(limitTips)
                    // getJSONArray throws JSONException when today's key is missing or is not an
                    // array, and control moves to the catch below with the flag unchanged.
                    val limitTipsAccounts = todayLimit.getJSONArray(format)
                    val x: Int = limitTipsAccounts.length()
                    for (y in 0 until x) {
                        val tmp = limitTipsAccounts.get(y)
                        // The comparison uses equals, so only string entries equal to the uid
                        // count. If there is no current account the uid is null, and no JSON entry
                        // matches it. Scanning continues after a match but does not change the
                        // result.
                        if (tmp == MDKAccountManager.getCurrentAccount()?.uid) {
                            isTongDun = true
                        }
                    }
                } catch (e: JSONException) {
                    // unreadable or missing entries for today keep the flag as it is
                }
            }
            // The flag is sent at the top level, beside who, order and sign, and not inside the
            // signed order map.
            map.put("do_not_notice_again", isTongDun)

            return AccountService.createOrder(HttpCompleteUtils.completeNotSign(map.toMutableMap()))
        }
    }

    companion object {
        /**
         * JvmField exposes m__m as a plain static field. While it is null, both methods always
         * take their local path.
         */
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}

/*
 * Builds request parameters for account calls (email registration, man-machine test creation,
 * guest binding, password login, email captcha and account checks) and passes each to the matching
 * AccountService method, returning its Observable unchanged. Every method except bind puts its
 * values in a map and runs it through HttpCompleteUtils.completeNotSign first, while bind forwards
 * a prebuilt RequestBody as is. The class has no fields, so its methods share no state and can be
 * called in any order.
 */
package com.landaRen.sdk.platform.module.bind

import android.text.TextUtils
import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.CheckAccountEntity
import com.landaRen.sdk.platform.entity.CreateMMTEntity
import com.landaRen.sdk.platform.entity.MMTEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.support.utils.RSAUtils
import com.landaRen.support.utils.StringUtils
import okhttp3.RequestBody
import rx.Observable

class BindEmailSinglePwdModel : ApiContract.AccountLogin, ApiContract.BindEmail,
    ApiContract.CreateMMT, ApiContract.EmailCaptcha, ApiContract.EmailRegister,
    ApiContract.PhoneBinding {
    override fun register(
        email: String?,
        password: String?,
        mmtKey: String?,
        geetestChallenge: String?,
        geetestValidate: String?,
        geetestSeccode: String?,
        emailCaptcha: String?,
    ): Observable<PhoneLoginEntity> {
        val param: MutableMap<String, Any?> = HashMap()
        param["email"] = email
        param["password"] = password
        param["is_crypto"] = true
        // For example, a config version of "1.2" gives "Android_1.2".
        param["regist_url"] = "Android" + "_" + MDKConfig.getInstance().version

        // The four verification fields go out together only when StringUtils.isEmpty reports them
        // as not empty; otherwise none of them is sent.
        if (!StringUtils.isEmpty(mmtKey, geetestChallenge, geetestValidate, geetestSeccode)) {
            param["mmt_key"] = mmtKey
            param["geetest_challenge"] = geetestChallenge
            param["geetest_validate"] = geetestValidate
            param["geetest_seccode"] = geetestSeccode
        }
        // The captcha key is left out entirely for a null or empty value rather than sent blank.
        if (!TextUtils.isEmpty(emailCaptcha)) {
            param["captcha"] = emailCaptcha
        }
        return AccountService.registerEmail(HttpCompleteUtils.completeNotSign(param))
    }

    override fun createMMT(sceneType: String?): Observable<CreateMMTEntity> {
        val param: MutableMap<String, Any> = HashMap()
        // These values are fixed and do not depend on the sceneType argument; now is the current
        // time in milliseconds.
        param["scene_type"] = 2
        param["now"] = System.currentTimeMillis()
        param["mmt_type"] = 1
        return AccountService.createMMT(HttpCompleteUtils.completeNotSign(param))
    }

    override fun bind(body: RequestBody): Observable<Any> {
        return AccountService.guestBind(body)
    }

    override fun login(username: String?, password: String?, headers: String): Observable<PhoneLoginEntity> {
        // A null username throws NullPointerException here. The password is encrypted with the
        // embedded public key by RSAUtils, so the map carries only the encrypted form.
        val param: MutableMap<String, Any?> = hashMapOf("account" to username!!,
            "password" to RSAUtils.encryptByPublicKey(password,
                "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n"),
            "is_crypto" to true
        )
        // The headers string travels apart from the completed parameter map.
        return AccountService.login(headers, HttpCompleteUtils.completeNotSign(param))
    }

    override fun sendEmailCaptcha(
        actionType: String,
        email: String,
        entity: MMTEntity?,
    ): Observable<Any> {
        val rs: MutableMap<String, Any?> = HashMap()
        rs["action_type"] = actionType
        rs["email"] = email
        // Without an entity the request carries no mmt key at all.
        entity?.let {
            rs["mmt"] = entity
        }
        return AccountService.emailCaptcha(
            HttpCompleteUtils.completeNotSign(rs)
        )
    }

    override fun checkAccount(
        loginAccount: String,
        device: String,
        entity: MMTEntity?,
    ): Observable<CheckAccountEntity> = HashMap<String, Any?>().run {
        put("account", loginAccount)
        put("device", device)
        // Unlike sendEmailCaptcha, this also drops an entity whose isEmpty() is true.
        if (entity != null && !entity.isEmpty()) put("mmt", entity)
        AccountService.checkAccount(HttpCompleteUtils.completeNotSign(this))
    }

}

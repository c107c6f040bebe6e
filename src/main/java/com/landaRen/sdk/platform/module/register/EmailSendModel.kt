/*
 * Builds the request maps for three account calls: email registration, sending an email code and
 * creating a verification session. Each map is completed by HttpCompleteUtils.completeNotSign and
 * passed to the matching AccountService method, whose Observable is returned. Every method first
 * asks m__m whether its index is redirected and, if so, returns the director's result instead.
 */
package com.landaRen.sdk.platform.module.register

import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.CreateMMTEntity
import com.landaRen.sdk.platform.entity.MMTEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import rx.Observable

class EmailSendModel : ApiContract.CreateMMT, ApiContract.EmailCaptcha, ApiContract.EmailRegister {
    override fun register(email: String?, password: String?, mmtKey: String?,
                          geetestChallenge: String?, geetestValidate: String?, geetestSeccode: String?,
                          emailCaptcha: String?): Observable<PhoneLoginEntity> {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            return director.invocationDispatch(0, this, email, password, mmtKey, geetestChallenge, geetestValidate, geetestSeccode, emailCaptcha) as Observable<PhoneLoginEntity>
        }
        val map: MutableMap<String, Any?> = HashMap()
        map["email"] = email
        map["password"] = password
        // The flag is sent as a boolean, not a string.
        map["is_crypto"] = true
        // For example, a config version of "2.1.0" gives "Android_2.1.0".
        map["regist_url"] = "Android_" + MDKConfig.getInstance().version
        map["captcha"] = emailCaptcha
        return AccountService.registerEmail(HttpCompleteUtils.completeNotSign(map))
    }

    override fun sendEmailCaptcha(actionType: String, email: String, entity: MMTEntity?): Observable<Any> {
        val director = m__m
        if (director != null && director.isRedirect(1)) {
            return director.invocationDispatch(1, this, actionType, email, entity) as Observable<Any>
        }
        // The map holds non-null values only, so both arguments are required. The "mmt" entry is
        // added only when a check result exists; without it the request carries just the action
        // type and email.
        val map = hashMapOf<String, Any>("action_type" to actionType, "email" to email)
        if (entity != null) {
            map["mmt"] = entity
        }
        return AccountService.emailCaptcha(HttpCompleteUtils.completeNotSign(map))
    }

    override fun createMMT(sceneType: String?): Observable<CreateMMTEntity> {
        val director = m__m
        if (director != null && director.isRedirect(2)) {
            return director.invocationDispatch(2, this, sceneType) as Observable<CreateMMTEntity>
        }
        // scene_type and mmt_type are fixed literals, and now is the current time in milliseconds.
        val map = hashMapOf<String, Any>("scene_type" to 2, "now" to System.currentTimeMillis(), "mmt_type" to 1)
        return AccountService.createMMT(HttpCompleteUtils.completeNotSign(map))
    }

    companion object {
        // Set by the hotfix runtime to redirect method calls
        @JvmField
        var m__m: RuntimeDirector? = null
    }


}

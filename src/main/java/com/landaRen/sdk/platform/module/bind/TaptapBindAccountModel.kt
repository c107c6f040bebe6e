/*
 * Builds the bind requests and returns them as Rx Observables from AccountService without
 * subscribing; callers subscribe. createTicket asks for a "bind_third" action ticket,
 * thirdPartyBind sends that ticket with a Base64 JSON access_token built from mac_key, kid and the
 * client id, and login sends an RSA-encrypted password. A redirect through m__m that returns null
 * ends in a NullPointerException rather than a null Observable.
 */
package com.landaRen.sdk.platform.module.bind

import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.support.utils.Base64Utils
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.RSAUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import rx.Observable

class TaptapBindAccountModel : ApiContract.AccountLogin, ApiContract.CreateTicket,
    ApiContract.ThirdPartyBind {
    @Suppress("PropertyName")
    companion object {
        // Set by the hotfix runtime to redirect calls into a patch.
        @JvmField
        var m__m: RuntimeDirector? = null

    }

    override fun createTicket(uuid: String?, token: String?): Observable<TicketEntity> {
        if (m__m != null && m__m?.isRedirect(0) == true) {

            return m__m?.invocationDispatch(
                0,
                this@TaptapBindAccountModel, uuid, token
            ) as Observable<TicketEntity>? ?: throw NullPointerException(
                "Null cannot be cast to non-null type rx.Observable<com.landaRen.sdk.platform.entity.TicketEntity>"
            )

        }
        // A null uuid or token is put into the map as a null value; the map goes through
        // completeNotSign, not completeSign.
        val params: HashMap<String, String?> = hashMapOf(
            "action_type" to "bind_third",
            "account_id" to uuid,
            "game_token" to token
        )
        return AccountService.createTicket(HttpCompleteUtils.completeNotSign(params))
    }

    override fun thirdPartyBind(ticket: String?, macKey: String?, kid: String?): Observable<Any> {
        if (m__m != null && m__m?.isRedirect(1) == true) {

            return m__m?.invocationDispatch(
                1,
                this@TaptapBindAccountModel, ticket, macKey, kid
            ) as Observable<Any>? ?: throw NullPointerException(
                "Null cannot be cast to non-null type rx.Observable<kotlin.Any>"
            )

        }
        // These three values are serialized to JSON by GsonUtils and then Base64-encoded, instead
        // of being sent as separate fields.
        val signParams = HashMap<String, Any?>().also {
            it["mac_key"] = macKey
            it["kid"] = kid
            it["client_id"] = MDKConfig.getInstance().getGameConfig().getTaptapClientId()
        }

        val params = HashMap<String, Any?>().also {
            it["action_ticket"] = ticket
            it["thirdparty"] = "tp"
            // toByteArray with no argument uses UTF-8, so the Base64 text encodes the UTF-8 bytes
            // of the JSON.
            it["access_token"] =
                Base64Utils.encode(GsonUtils.toString(signParams).toByteArray())
        }
        // Unlike createTicket and login, this request goes through completeSign.
        return AccountService.taptapBind(HttpCompleteUtils.completeSign(params))
    }


    override fun login(
        username: String,
        password: String,
        headers: String?
    ): Observable<PhoneLoginEntity> {
        if (m__m != null && m__m?.isRedirect(2) == true) {

            return m__m?.invocationDispatch(
                2,
                this@TaptapBindAccountModel, username, password, headers
            ) as Observable<PhoneLoginEntity>? ?: throw NullPointerException(
                "Null cannot be cast to non-null type rx.Observable<com.landaRen.sdk.platform.entity.PhoneLoginEntity>"
            )

        }
        // The password is encrypted with the embedded public key before it goes into the map; the
        // plain password is not sent.
        val encodePwd = RSAUtils.encryptByPublicKey(
            password,
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n"
        )
        val map = HashMap<String, Any>()
        map["account"] = username
        map["password"] = encodePwd
        // is_crypto is sent as true together with the encrypted password.
        map["is_crypto"] = true
        // headers may be null and are passed to AccountService.login as they are.
        return AccountService.login(headers, HttpCompleteUtils.completeNotSign(map))
    }
}

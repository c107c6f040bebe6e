package com.landaRen.sdk.platform.module.other

import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.mvp.BaseMvpModel
import com.landaRen.sdk.platform.entity.GrantEntity
import com.landaRen.sdk.platform.entity.PreGrantEntity
import rx.Observable

/**
 * The device verify's calls to the account API: preGrant sends a captcha for the login's device
 * grant ticket and answers a ticket for it; grant trades that ticket and the captcha for a game
 * token.
 */
class AccountVerifyModel : BaseMvpModel {

    fun preGrant(device: String?, way: String, actionTicket: String, verifyHeader: String?): Observable<PreGrantEntity> =
        AccountService.preGrant(verifyHeader, mapOf("device" to device, "way" to way, "action_ticket" to actionTicket))

    fun grant(ticket: String, code: String): Observable<GrantEntity> =
        AccountService.grant(mapOf("ticket" to ticket, "code" to code))
}

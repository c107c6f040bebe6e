package com.landaRen.sdk.platform.module.login.reactive

import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import rx.Observable

/**
 * The account API's reactivation: the ticket that a deactivated account's login answered wakes the
 * account up, and the answer is a login like any other.
 */
object ReactivateAccountService {

    fun reactivateAccount(ticket: String?): Observable<PhoneLoginEntity> =
        AccountService.reactivate(HttpCompleteUtils.completeNotSign(hashMapOf("ticket" to ticket)))
}

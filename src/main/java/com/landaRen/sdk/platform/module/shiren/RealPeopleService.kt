/*
 * Wraps the account endpoints used for the real-person check. A ticket is first requested with the
 * account id and game token, then submitted to either a verify or a bind endpoint, and finally
 * confirmed. requestTicket subscribes itself and passes the ticket to its callback, while the
 * other two methods return their Observable without subscribing to it.
 */
package com.landaRen.sdk.platform.module.shiren

import android.text.TextUtils
import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.entity.ConfirmRealPersonRequest
import com.landaRen.sdk.platform.entity.RealPersonEntity
import com.landaRen.sdk.platform.entity.RealPersonRequest
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.support.ToastUtils
import rx.Observable

object RealPeopleService {

    /**
     * 请求生成ticket
     */
    fun requestTicket(uid: String, token: String, actionType: String, action: (ticket: String) -> Unit) {
        // These parameters are completed through completeNotSign, so the request carries no
        // signature.
        val params = hashMapOf(
                "action_type" to actionType,
                "account_id" to uid,
                "game_token" to token)
        val httpParams = HttpCompleteUtils.completeNotSign(params)
        AccountService.createTicket(httpParams).subscribe(object : ProgressSubscriber<TicketEntity>() {
            override fun call(t: TicketEntity?) {
                // A null entity or an unsuccessful response never calls action, so the caller gets
                // no callback at all on failure.
                if (t?.isSuccess() == true) {
                    action(t.ticket)
                }
            }

            override fun showToast(msg: String) {
                ToastUtils.show(msg)
            }
        })
    }

    /**
     * 实名认证申请
     */
    fun requestRealPerson(ticket: String, opt: String): Observable<RealPersonEntity> {
        val gameBiz = SDKInfo.gameBiz()
        val params = RealPersonRequest(ticket)
        // Only an exact match with VERIFY_REALPEOPLE_OPT selects the verify endpoint. Any other
        // opt, including BIND_REALPEOPLE_OPT or an unknown string, goes to bind.
        return if (TextUtils.equals(RealPersonManager.VERIFY_REALPEOPLE_OPT, opt)) {
            AccountService.verifyRealPerson(gameBiz, params)
        } else {
            AccountService.bindRealPerson(gameBiz, params)
        }
    }

    /**
     * 实名认证 后续操作
     *
     * @param actionType 为空时使用 bind_realperson
     */
    fun confirmRealPerson(ticket: String, actionType: String?): Observable<Any> {
        val gameBiz = SDKInfo.gameBiz()
        // A null actionType becomes "bind_realperson", but an empty string is sent unchanged.
        val params = ConfirmRealPersonRequest(ticket, actionType ?: "bind_realperson")
        return AccountService.confirmRealPerson(gameBiz, params)
    }

}

/*
 * Runs the real-name form: it checks the entered name and ID number, then either posts them to the
 * account service or hands them to a passport listener. In the account path, verify first requests
 * a ticket. goVerify then sends the encrypted name and number with that ticket. The subscriber
 * from bindIdentityCardSubscriber stores the number on the current account and calls bindSuccess.
 * bindSuccess may hand off to the real-person check; otherwise it reports the login result when
 * mIsLoginCallback is set and closes the current interface. Requests are held in the base
 * presenter's compositeSubscription so they are tied to its lifetime.
 */
package com.landaRen.sdk.platform.module.realname

import android.text.TextUtils
import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.BindRealNameEntity
import com.landaRen.sdk.platform.entity.LoginEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.sdk.platform.module.shiren.RealPersonManager
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaRen.support.utils.RSAUtils
import com.landaren.combo.plugin.ui.BaseInterfacePresenter
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.platform.account.sdk.callback.ICommonCallback
import com.landaren.platform.account.sdk.ui.IPorteRealNameEventListener
import rx.Observable

class NewRealNamePresenter : BaseInterfacePresenter {
    /**
     * When true, a bind that does not open the real-person check also reports the login result to
     * LoginManager.
     */
    var mIsLoginCallback = false
    var previousViewID: String? = null

    constructor(currentInterfaceId: String, isLoginCallback: Boolean, previousViewID: String?) : super(currentInterfaceId) {
        this.mIsLoginCallback = isLoginCallback
        this.previousViewID = previousViewID
    }

    /**
     * 校验
     * 账号中心解决方案
     */
    fun verify(name: String, number: String, uid: String?, token: String?) {
        // The parameters are shadowed by vars so that empty values can be replaced with the
        // current account's uid and token below.
        var uid = uid
        var token = token
        if (TextUtils.isEmpty(name)) {
            val text = MDKTools.getString("name_empty")
            ReplaceableUIManager.showToast(text)
            return
        } else if (name.length < 2) {
            val text = MDKTools.getString("invaild_name")
            ReplaceableUIManager.showToast(text)
            return
        } else if (TextUtils.isEmpty(number)) {
            val text: String = MDKTools.getString("realname_empty")
            ReplaceableUIManager.showToast(text)
            return
        } else if (number.length != 18 && number.length != 15 || !isVaildXNumber(number)) {
            val text: String = MDKTools.getString("invaild_realname")
            ReplaceableUIManager.showToast(text)
            return
        }
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to the current
        // account; with no account the value stays null and is still sent.
        if (TextUtils.isEmpty(uid)) {
            uid = MDKAccountManager.getCurrentAccount()?.getUid()
        }
        if (TextUtils.isEmpty(token)) {
            token = MDKAccountManager.getCurrentAccount()?.getToken()
        }
        // Fixed copies of the resolved uid and token are captured by the ticket subscriber and
        // passed on to goVerify.
        val finalUid = uid
        val finalToken = token
        compositeSubscription.add(createTicket(uid, token).subscribe(object : ProgressSubscriber<TicketEntity?>() {
            override fun getNoticeText(): String = MDKTools.getString("real_name_request")

            override fun call(ticketEntity: TicketEntity?) {
                // A null or unsuccessful ticket ends the flow here, and no bind request is made.
                if (ticketEntity != null && ticketEntity.isSuccess) {
                    goVerify(ticketEntity.ticket, name, number, finalUid, finalToken)
                }
            }
        }))
    }

    /**
     * 校验
     * 独立护照解决方案
     */
    fun passportVerify(name: String, number: String, listener: IPorteRealNameEventListener?) {
        // These are the same checks as in verify, but nothing is sent to the server here; the
        // listener performs the bind and reports back through the callback.
        if (TextUtils.isEmpty(name)) {
            val text = MDKTools.getString("name_empty")
            ReplaceableUIManager.showToast(text)
            return
        } else if (name.length < 2) {
            val text = MDKTools.getString("invaild_name")
            ReplaceableUIManager.showToast(text)
            return
        } else if (TextUtils.isEmpty(number)) {
            val text: String = MDKTools.getString("realname_empty")
            ReplaceableUIManager.showToast(text)
            return
        } else if (number.length != 18 && number.length != 15 || !isVaildXNumber(number)) {
            val text: String = MDKTools.getString("invaild_realname")
            ReplaceableUIManager.showToast(text)
            return
        }
        listener?.onConfirm(name, number, object : ICommonCallback {
            override fun onSuccess() {
                // This closes the interface by the literal id "Login.RealName", not by
                // currentInterfaceId.
                ReplaceableUIManager.closeUserInterface("Login.RealName")
            }

            override fun onFailed(code: Int, msg: String) {
                ReplaceableUIManager.showToast(msg)
            }
        })
    }

    /**
     * On success the number is saved on the current account before bindSuccess runs; tracing uses
     * 17 after success and 18 after the base class's error handling.
     */
    internal fun bindIdentityCardSubscriber(number: String, uid: String?, token: String?): ProgressSubscriber<BindRealNameEntity?> {
        return object : ProgressSubscriber<BindRealNameEntity?>() {
            override fun call(bindRealNameEntity: BindRealNameEntity?) {
                val currentAccount: Account? = MDKAccountManager.getCurrentAccount()
                if (currentAccount != null) {
                    currentAccount.setIdentityCard(number)
                }
                bindSuccess(bindRealNameEntity, uid, token)
                MDKInternalTracker.traceRealName(1, 17)
            }

            override fun getNoticeText(): String = MDKTools.getString("real_name_request")

            override fun onError(e: Throwable) {
                super.onError(e)
                MDKInternalTracker.traceRealName(1, 18)
            }
        }
    }

    /**
     * 校验
     */
    private fun goVerify(ticket: String, name: String, number: String, uid: String?, token: String?) {
        // Code 16 is traced before the bind request is subscribed.
        MDKInternalTracker.traceRealName(1, 16)
        compositeSubscription.add(bindIdentityCard(ticket, name, number).subscribe(bindIdentityCardSubscriber(number, uid, token)))
    }

    private fun isVaildXNumber(number: String): Boolean {
        var flag = false
        // Case is folded so that X and x are treated alike.
        val temNumber = number.lowercase()
        if (temNumber.contains("x")) {
            // Only one x is allowed, and it must be last: for "11010519491231002X" the first x is
            // at index 17, which is the length minus one, so the check passes; in "1x1...x" the
            // first x is at index 1, so it fails.
            if (temNumber.endsWith("x") && temNumber.indexOf("x") == number.length - 1) {
                flag = true
            }
        } else {
            // With no x, any characters pass this check; digits are not checked anywhere here.
            flag = true
        }
        return flag
    }

    /**
     * The ticket is requested for the bind_realname action and is then handed to bindIdentityCard.
     */
    private fun createTicket(uuid: String?, token: String?): Observable<TicketEntity> {
        val map: MutableMap<String?, String?> = HashMap()
        map["action_type"] = "bind_realname"
        map["account_id"] = uuid
        map["game_token"] = token
        return AccountService.createTicket(HttpCompleteUtils.completeNotSign(map))
    }

    private fun bindIdentityCard(ticket: String, name: String, card: String): Observable<BindRealNameEntity?> {
        val map: MutableMap<String?, Any?> = HashMap()
        // The name and the card number are each encrypted with the same embedded key string before
        // sending, and is_crypto marks those fields as encrypted.
        val naming = RSAUtils.encryptByPublicKey(name, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n")
        val sidcard = RSAUtils.encryptByPublicKey(card, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n")
        map["ticket"] = ticket
        map["realname"] = naming
        map["identity"] = sidcard
        map["is_crypto"] = true
        return AccountService.bindRealName(HttpCompleteUtils.completeNotSign(map))
    }

    private fun bindSuccess(bindRealNameEntity: BindRealNameEntity?, uid: String?, token: String?) {
        // Success is reported to RealNameManager first, even when the entity is null or the
        // real-person step follows.
        RealNameManager.getInstance().callback(true)
        if (bindRealNameEntity != null) {
            // The login entity is built from the uid and token passed in plus the current
            // account's profile, so that the real-person flow receives them.
            val loginEntity = LoginEntity()
            loginEntity.setUid(uid)
            loginEntity.setToken(token)
            val currentAccount: Account? = MDKAccountManager.getCurrentAccount()
            if (currentAccount != null) {
                loginEntity.setName(currentAccount.getNotNullName())
                loginEntity.setMobile(currentAccount.getNotNullMobile())
                loginEntity.setEmail(currentAccount.getNotNullEmail())
                loginEntity.setEmailVerify(currentAccount.getNotNullEmailVerify())
            }
            val phoneLoginEntity = PhoneLoginEntity(loginEntity)
            phoneLoginEntity.updateRealPeopleInfo(bindRealNameEntity.operation, bindRealNameEntity.realName, bindRealNameEntity.idCard)
            if (phoneLoginEntity.needRealPerson()) {
                RealPersonManager.open(phoneLoginEntity, currentInterfaceId)
                // This returns without calling loginResult or closing the interface;
                // RealPersonManager is given currentInterfaceId instead.
                return
            }
        }
        // This is also reached when the bind entity is null.
        if (mIsLoginCallback) {
            // The login result uses the uid and token passed in.
            LoginManager.getInstance().loginResult(uid, token, false)
        }
        // The interface is closed whether or not a login result was reported.
        ReplaceableUIManager.closeUserInterface(currentInterfaceId)
    }
}

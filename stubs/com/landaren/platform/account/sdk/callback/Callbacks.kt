/*
 * Stand-in for the passport sign-in SDK's callbacks (all but ILoginCallback): each call of the
 * stand-in answers through one of these on the main thread.
 */
package com.landaren.platform.account.sdk.callback

import com.landaren.platform.account.sdk.bean.Account
import com.landaren.platform.account.sdk.bean.OneKeyLoginInfo

interface ISendCaptchaCallback {
    fun onSuccess(isNew: Boolean, seconds: Int)
    fun onFailed(code: Int, msg: String)
    fun onCancel()
}

interface ILogoutCallback {
    fun onSuccess()
    fun onFailed(code: Int, msg: String)
}

interface IExchangeTokenCallback {
    fun onSuccess(account: Account?)
    fun onFailed(code: Int, msg: String)
}

interface IRefreshTokenCallback {
    fun onSuccess(token: String)
    fun onFailed(code: Int, msg: String)
}

interface ICheckRealNameCallback {
    fun onStart()
    fun onSuccess()
    fun onFailed(code: Int, msg: String)
    fun onCancel()
    fun onError(code: Int, msg: String)
}

interface ICommonCallback {
    fun onSuccess()
    fun onFailed(code: Int, msg: String)
}

interface IActionTicketCallback {
    fun onSuccess(ticket: String)
    fun onFailed(code: Int, msg: String)
}

interface ILoginFindPasswordCallback {
    fun onSuccess(userName: String)
    fun onClosed()
}

interface IOneKeyLoginGetPhoneCallback {
    fun onSuccess(phoneInfo: OneKeyLoginInfo)
    fun onFailed(code: Int, msg: String)
}

interface IFetchQRStatusCallback {
    fun onSuccess(status: String)
    fun onFailed(code: Int, msg: String)
}

interface IQRLoginCallback {
    fun onSuccess()
    fun onFailed(code: Int, msg: String)
}

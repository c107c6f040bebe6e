/*
 * Stand-in for the passport sign-in SDK's user centre: how it ends, and its callback.
 */
package com.landaren.platform.account.sdk.usercenter

enum class UserCenterCallbackType {
    SWITCH_ACCOUNT,
    USER_CLOSE,
    ACCOUNT_INVALID,
    UNREGISTER,
    CHANGE_PWD,
    FAILED
}

interface IUserCenterCallback {
    fun onResult(type: UserCenterCallbackType, code: Int?, msg: String)
}

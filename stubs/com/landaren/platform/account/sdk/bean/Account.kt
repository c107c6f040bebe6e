/*
 * Stand-in for the passport sign-in SDK's account bean: an account as the stand-in server answers
 * it, and as the SDK keeps it in its account list on the device.
 */
package com.landaren.platform.account.sdk.bean

class Account : PorteUserInfo() {
    var aid: String = ""
    var mid: String = ""
    var accountName: String? = null
    var email: String? = null
    /** Masked, as the server answers it: the first three digits, six asterisks, the last two. */
    var mobile: String? = null
    var isEmailVerify: Boolean = false
    var identity: String? = null
    var realName: String? = null
    var tokenStr: String = ""
    var nickName: String? = null
    var accountType: Int = 0
    var needRealPerson: Boolean = false
    /** Set by the SDK on each login: 1 phone captcha, 2 password, 4 TapTap. */
    var loginType: Int = 0
    var loginTime: Long = 0
}

package com.landaRen.sdk.platform.module.bind

import com.landaRen.sdk.platform.common.http.ApiContract

/** A TapTap account bound through a phone: the phone's captcha login, then the TapTap bind of that account. */
class TaptapBindPhoneModel(private val account: TaptapBindAccountModel = TaptapBindAccountModel()) : GuestBindPhoneModel(),
    ApiContract.CreateTicket by account, ApiContract.ThirdPartyBind by account

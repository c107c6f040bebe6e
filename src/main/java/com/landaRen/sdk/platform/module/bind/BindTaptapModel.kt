package com.landaRen.sdk.platform.module.bind

import com.landaRen.sdk.platform.common.http.ApiContract

/** The TapTap login check's model: TapTapManager makes the calls. */
class BindTaptapModel : ApiContract.TapTapVerify

package com.landaRen.sdk.platform.module.register

import com.landaRen.sdk.platform.callback.RealNameCallback

/** The real-name step after an email register: RealNameManager reports the login itself, so nothing more is done here. */
class GoRealNameCallback : RealNameCallback

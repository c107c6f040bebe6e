package com.landaRen.sdk.platform.module.passport

import com.landaRen.sdk.platform.callback.RealNameCallback
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.platform.account.sdk.ui.IPorteRealNameEventListener
import com.landaren.platform.account.sdk.ui.IPorteRealNameViewHandler

/**
 * The real-name view that the passport module shows when its account needs a real name: the SDK's
 * real-name step, whose input goes to the passport module's listener. notice, when given, is shown first.
 */
class RegisterRealNameViewHandler(private val notice: String, private val isLogin: Boolean) : IPorteRealNameViewHandler {

    override fun show(listener: IPorteRealNameEventListener) {
        if (notice.isNotEmpty()) ReplaceableUIManager.showToast(notice)
        // The passport module's own login answers after the step, so the step itself reports no login (type 3).
        RealNameManager.getInstance().open(null as RealNameCallback?, if (isLogin) 3 else 4)
        RealNameManager.getInstance().passportListener = listener
    }
}

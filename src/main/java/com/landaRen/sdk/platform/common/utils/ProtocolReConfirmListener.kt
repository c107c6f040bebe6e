package com.landaRen.sdk.platform.common.utils

import com.landaren.combo.plugin.ui.IActivityLikeListener

/** The agreement alert's back key: handled as the alert's action says. */
class ProtocolReConfirmListener(private val action: AgreeAlertManager.IAgreeAlertAction) : IActivityLikeListener {

    override fun onBackPressed() {
        action.onBackPressed()
    }
}

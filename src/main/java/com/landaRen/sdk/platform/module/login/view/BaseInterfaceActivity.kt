package com.landaRen.sdk.platform.module.login.view

import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaren.combo.plugin.ui.AbstractComboUIEvent
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.IUILifecycle
import com.landaren.combo.plugin.ui.ReplaceableUIManager

/**
 * A page that shows a UI of the plug-in registry (interfaceId): it attaches itself to that UI,
 * so that closing the UI closes the page, and hands the UI the back key.
 */
open class BaseInterfaceActivity(
    @JvmField val interfaceId: String,
    sdkActivity: SdkActivity,
    intent: Intent
) : BaseActivity(sdkActivity, intent) {

    private val uiEvent: AbstractComboUIEvent<out IUILifecycle>? =
        runCatching { ReplaceableUIManager.getInterfaceEvent(interfaceId) }.getOrNull()

    init {
        (uiEvent as? BaseActivityComboUIEvent<*>)?.attachActivity(sdkActivity)
    }

    override fun interceptBackPressed(): Boolean {
        val listener = uiEvent?.activityLikeListener ?: return false
        listener.onBackPressed()
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        (uiEvent as? BaseActivityComboUIEvent<*>)?.detachActivity(sdkActivity)
    }
}

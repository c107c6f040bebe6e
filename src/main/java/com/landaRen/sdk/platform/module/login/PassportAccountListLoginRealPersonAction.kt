/*
 * Runs when the real-person check started by the account-list passport callback finishes, and
 * closes the interface whose id that callback's presenter holds. It reaches the presenter through
 * the callback, so it closes the interface that the passport login was started from.
 */
package com.landaRen.sdk.platform.module.login

import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import kotlin.jvm.functions.Function0

class PassportAccountListLoginRealPersonAction(
    private val handler: PassportAccountListLoginCallback
) : Function0<Unit> {

    companion object {
        // Hotfix hook: when it redirects a method index, the patched implementation runs instead.
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun invoke() {
        if (m__m?.isRedirect(0)==true){
            m__m?.invocationDispatch(0, this, *ArrayHelper.EMPTY)
            return
        }
        ReplaceableUIManager.closeUserInterface(handler.presenter.currentInterfaceId)
    }
}

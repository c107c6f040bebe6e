/*
 * Shows and closes a loading dialog through ReplaceableUIManager under the key "Common.Loading".
 * showPreLoading registers a default event for that key, then asks the manager to show it. The
 * event's show builds a PreLoadingDialog on the current activity, and its close dismisses that
 * dialog. closePreLoading asks the manager to close the same key.
 */
package com.landaRen.sdk.platform.module

import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.common.view.PreLoadingDialog
import com.landaren.combo.plugin.ui.AbstractComboUIEvent
import com.landaren.combo.plugin.ui.IUILifecycle
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

object UIManager {
    @JvmField
    var m__m: RuntimeDirector? = null


    fun showPreLoading() {
        if ( null != m__m && m__m?.isRedirect(0) == true ) { m__m?.invocationDispatch(0, this, *ArrayHelper.EMPTY); return }
        // The event object below captures and reassigns this local. It stays null until show runs,
        // so a close before show does nothing.
        var loadingDialog: PreLoadingDialog? = null
        val uiEvent = object : AbstractComboUIEvent<IUILifecycle>("Common.Loading"){
            // This field shadows UIManager's m__m, so the checks inside the event read a separate
            // field that starts as null.
            var m__m: RuntimeDirector? = null

            override fun getLifecyclePresenter(): IUILifecycle {
                if ( null != m__m && m__m?.isRedirect(0) == true ) return m__m?.invocationDispatch(0, this, *ArrayHelper.EMPTY) as IUILifecycle
                return IUILifecycle.NONE
            }

            override fun show() {
                if ( null != m__m && m__m?.isRedirect(1) == true ) { m__m?.invocationDispatch(1, this, *ArrayHelper.EMPTY); return }
                loadingDialog = PreLoadingDialog(ComboApplication.getCurrentActivity())
                loadingDialog?.show()
            }

            override fun close() {
                if ( null != m__m && m__m?.isRedirect(2) == true ) { m__m?.invocationDispatch(2, this, *ArrayHelper.EMPTY); return }
                try {
                    loadingDialog?.dismiss()
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        }
        // Registration has to come before showUserInterface so that the key resolves to this
        // event. It is repeated on every call.
        ReplaceableUIManager.registerDefaultInterfaceImpl(uiEvent)
        ReplaceableUIManager.showUserInterface("Common.Loading")
    }

    fun closePreLoading() {
        if ( null != m__m && m__m?.isRedirect(1) == true ) { m__m?.invocationDispatch(1, this, *ArrayHelper.EMPTY); return }
        ReplaceableUIManager.closeUserInterface("Common.Loading")
    }
}

/*
 * Deletes one account from the registration element list when invoked. The presenter removes the
 * entry using both the stored index and the account. The optional callback, if present, is told of
 * success. The presenter then refreshes the list UI for that account. The index is captured when
 * the action is built and is not checked again before use.
 */
package com.landaRen.sdk.platform.module.login

import com.landaRen.sdk.platform.entity.Account
import com.landaren.combo.interf.INormalCallback
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import kotlin.jvm.functions.Function0

class RegisterElementsDeleteAction(
    private val account: Account,
    private val handler: RegisterElementsHandler,
    private val itemIndex: Int,
    private val callback: INormalCallback?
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
        handler.presenter.deleteAccountInList(itemIndex,account)
        callback?.onSuccess("")
        handler.presenter.updateListUI(account)
    }
}

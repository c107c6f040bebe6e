/*
 * Handles a delete request for the account at item_index, where a missing index reads as 0. If
 * that entry exists, it asks for confirmation: accepting runs the delete action, and cancelling
 * reports failure code -1.
 */
package com.landaRen.sdk.platform.module.login

import com.landaren.combo.interf.INormalCallback
import org.json.JSONObject

internal class DeleteItemHandler(override val presenter: AccountListLoginPresenter) : (JSONObject, INormalCallback?) -> Unit, RegisterElementsHandler {

    override fun invoke(param: JSONObject, callback: INormalCallback?) {
        val index = param.optInt("item_index")
        val item = presenter.accountList?.get(index)
        if (item != null) {
            presenter.showDeleteConfirm(RegisterElementsDeleteAction(item, this, index, callback)::invoke, {
                callback?.onFailed(-1, Exception())
            })
        }
    }

}

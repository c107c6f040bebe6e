package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.SerializedName
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * actionType is sent under the JSON key "action_type". Either field may be null.
 */
data class ConfirmRealPersonRequest(
    val ticket: String?,
    @SerializedName("action_type")
    val actionType: String?
) {
    companion object {
        // Set by the hotfix runtime to redirect calls to a patch
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}

/*
 * Request body for changing the real name, keyed by an action ticket; Gson writes each field under
 * its snake_case key.
 */
package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.SerializedName

data class ModifyRealNameRequest(@SerializedName("action_ticket") val actionTicket: String,
                                 @SerializedName("realname") val realName: String,
                                 @SerializedName("identity_card") val identityCode: String,
                                 @SerializedName("is_crypto") val isCrypto: Boolean = true)

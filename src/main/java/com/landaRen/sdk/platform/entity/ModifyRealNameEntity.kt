/*
 * Gson-mapped real-name record pairing an operation string with a name and an identity card
 * number.
 */
package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.SerializedName

data class ModifyRealNameEntity(
        @SerializedName("realname_operation")
        val operation: String,
        @SerializedName("realname")
        val realName: String,
        @SerializedName("identity_card")
        val identityCode: String)

/*
 * Gson-mapped pre-check payload naming an API and action type, where email, mobile and username
 * may each be null.
 */
package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.SerializedName

data class PreCheckEntity(
        @SerializedName("api_name")
        val apiName: String,
        @SerializedName("action_type")
        val actionType: String,
        val email: String?,
        val mobile: String?,
        val username: String?)

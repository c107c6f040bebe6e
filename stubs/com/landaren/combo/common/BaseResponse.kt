/* Stand-in for the game-side framework's API envelope: retcode, message and data, as Gson reads them. */
package com.landaren.combo.common

import com.google.gson.annotations.SerializedName

class BaseResponse<T>(
    @SerializedName("retcode") val retCode: Int = 0,
    @SerializedName("message") private val text: String? = null,
    val data: T? = null,
) {
    fun isSuccess(): Boolean = retCode == 0

    fun message(): String = text.orEmpty()
}

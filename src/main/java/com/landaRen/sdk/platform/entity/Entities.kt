package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.SerializedName
import org.json.JSONObject
import java.io.Serializable

/** The answer to a real-name bind: what must follow, and the identity as stored. */
data class BindRealNameEntity(
    @SerializedName("realname_operation") val operation: String?,
    @SerializedName("realname") val realName: String?,
    @SerializedName("identity_card") val idCard: String?
)

/** Whether an account name is taken, and whether the human check is needed before going on. */
data class CheckAccountEntity(
    @SerializedName("exist") val exist: Boolean,
    @SerializedName("mmt_required") val mmtRequred: Boolean
)

/** A human check: its key and the challenge data of the check to show. */
data class CreateMMTEntity(
    @SerializedName("mmt_key") val mmtKey: String?,
    @SerializedName("mmt_type") val mmtType: Int,
    @SerializedName("mmt_data") val mmtData: MMTData?
) {
    val isGee: Boolean
        get() = mmtType == 1

    /** The challenge as the human check's page takes it: "mmt_key", "gt", "challenge", "success". */
    fun toGeeJson(): JSONObject = JSONObject().put("mmt_key", mmtKey).put("gt", mmtData?.gt)
        .put("challenge", mmtData?.challenge).put("success", mmtData?.success ?: 0)

    data class MMTData(
        @SerializedName("challenge") val challenge: String?,
        @SerializedName("gt") val gt: String?,
        @SerializedName("success") val success: Int,
        @SerializedName("scene") val aliScene: String?
    ) : Serializable
}

/** A passed human check, sent back with the request it guards. */
class MMTEntity : Serializable {
    @SerializedName("mmt_key") var key: String = ""
    @SerializedName("geetest_challenge") var geetestChallenge: String? = null
    @SerializedName("geetest_validate") var geetestValidate: String? = null
    @SerializedName("geetest_seccode") var geetestSeccode: String? = null
    @SerializedName("ali_data") var aliData: String? = null

    fun isEmpty(): Boolean = key.isEmpty()
}

/** The answer to a captcha request: what the phone is for ("login" or "register"). */
class LoginOrRegistCaptchaResp(@JvmField @SerializedName("action") val action: String?) {
    fun getAction(): String? = action
}

/** A guest login's answer. */
data class GuestLoginEntity(
    @SerializedName("guest_id") val guestId: String?,
    @SerializedName("token") val token: String?
) {
    /** The guest as a stored account (type 3). */
    fun obtainGuest(): Account = Account().apply {
        uid = guestId
        token = this@GuestLoginEntity.token
        type = 3
        loginTime = System.currentTimeMillis()
    }
}

/** A device grant's answer: the ticket that lets a new device in. */
data class PreGrantEntity(@SerializedName("ticket") val ticket: String?)

/** A created order: its number, the order string for the pay way, its amount and limit notice. */
class CreateOrderEntity(
    @SerializedName("order_no") val orderNo: String?,
    @JvmField @SerializedName("encode_order") val encodeOrder: String?,
    @SerializedName("amount") val amount: String?,
    @SerializedName("notice_amount") val noticeAmount: String?,
    /** Whether the pay limit notice offers "don't remind me again today". */
    @SerializedName("show_check_box") val showCheckBox: Boolean?
) {
    fun getEncodeOrder(): String? = encodeOrder
}

/** Captcha request for a ticket's action. */
open class EmailCaptchaRequest(
    @SerializedName("action_ticket") val actionTicket: String,
    @SerializedName("action_type") val actionType: String
)

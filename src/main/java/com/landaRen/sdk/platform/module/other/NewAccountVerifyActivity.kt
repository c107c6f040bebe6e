/*
 * Shows a phone-captcha verification screen inside a host SdkActivity, opened either for binding
 * or for a safety check. The init block reads the scene type, the bind and safety flags, the phone
 * and the login entity from the intent. It registers the page's texts and buttons with the
 * replaceable-UI event for this interface, then sets AccountVerifyLayout as the content view.
 * Button actions are handed to the NewAccountVerifyPresenter attached to that event. getBackModel
 * and getBackData decide where Back goes: in the safety scene with isBind set they reopen this
 * screen with the other type, otherwise they return to the stored back model or the login screen.
 */
package com.landaRen.sdk.platform.module.other

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View

import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.login.view.BaseInterfaceActivity
import com.landaRen.sdk.platform.module.other.view.AccountVerifyLayout
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.ComboElementFactory
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import org.json.JSONObject

class NewAccountVerifyActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseInterfaceActivity("Login.NewDeviceVerify", sdkActivity, intent) {

    companion object {
        //region activity间通信 Type
        const val TYPE_BIND = 1     //绑定场景
        const val TYPE_SAFETY = 2   //安全验证场景
        //endregion
    }

    /**
     * Nullable only so it can be declared before init builds it; init always assigns it.
     */
    var mLayout: AccountVerifyLayout? = null

    var type = TYPE_BIND                    //由哪个场景进入（绑定/安全验证）
    var isBind = true
    var isSafety: Boolean = false
    var phone: String = ""

    val entity: PhoneLoginEntity

    init {
        // phone must be read before registerElements, since the Notice text appends it.
        type = getIntentExtras(
            Int::class.java, "account_verify_type"
        )
        isBind = getIntentExtras(
            Boolean::class.java, "bind"
        )
        isSafety = getIntentExtras(
            Boolean::class.java, "safety"
        )
        phone = getIntentExtras(
            String::class.java, "phone"
        )

        registerElements()
        mLayout = AccountVerifyLayout(sdkActivity as Context, type, phone, isLeftBtn(type, isBind, isSafety))
        // Assigned after registerElements, which is fine because the only reader of entity there
        // is a click action that runs later.
        entity = getIntentExtras(PhoneLoginEntity::class.java, "KEY_ENTITY")
        sdkActivity.setContentView(mLayout as View)
    }

    /** The page's elements: its texts, and its buttons handed to the verify presenter. */
    private fun registerElements() {
        // The unchecked cast throws ClassCastException if the event's lifecycle presenter is not a
        // NewAccountVerifyPresenter, so that presenter must be attached before this screen is
        // built.
        val event = ReplaceableUIManager.getInterfaceEvent(interfaceId)
        val presenter = event.lifecyclePresenter as NewAccountVerifyPresenter
        // Local helper that prefixes every element id with interfaceId; the default action ignores
        // its arguments, and the hint is passed only for the captcha input.
        fun element(id: String, text: String, hint: String? = null, action: (JSONObject, INormalCallback) -> Unit = { _, _ -> }) =
            event.elementsManager().registerElement(ComboElementFactory.baseElement("$interfaceId.$id", action, text, true, hint))
        element("Notice", MDKTools.getString("tips_prefix_verify_mobile") + phone)
        element("VerifyTip", MDKTools.getString("input_sended_captcha"))
        element("CaptchaInput", "", MDKTools.getString("captcha_empty"))
        // The scene picks the code purpose: TYPE_BIND sends "bind_mobile", and any other type
        // sends "safe_mobile".
        element("GetCaptchaButton", MDKTools.getString("input_get_code")) { _, callback ->
            presenter.getCode(phone, if (type == TYPE_BIND) "bind_mobile" else "safe_mobile", object : NewAccountVerifyPresenter.IGetCaptchaCallback {
                // Reports success with an empty payload only once the presenter has stored a
                // pre-grant ticket.
                override fun onSuccess() = callback.onSuccess("")
                override fun onFailed() {}
            })
        }
        // optString returns "" when "captcha" is absent, which grant rejects with a toast.
        element("VerifyButton", MDKTools.getString("verify_finish")) { json, _ -> presenter.grant(json.optString("captcha")) }
        element("EncounterProblemButton", MDKTools.getString("verify_other")) { _, _ ->
            LoginManager.getInstance().showWeb(MdkDomain.webVerifyOther.format(entity.account.deviceGrantTicket))
        }
    }

    private fun isLeftBtn(type: Int, isBind: Boolean, isSafety: Boolean): Boolean {
        return false
    }

    override fun getBackModel(): String? {
        // Traced cases: TYPE_BIND gives backModel or the login screen; TYPE_SAFETY with isBind
        // true gives this same screen; TYPE_SAFETY with isBind false gives backModel or the login
        // screen.
        return if (type == TYPE_BIND) {
            if (!TextUtils.isEmpty(backModel)) backModel else "com.landaRen.sdk.platform.module.login.NewAccountLoginActivity"
        } else {
            if (isBind) "com.landaRen.sdk.platform.module.other.NewAccountVerifyActivity" else {
                if (!TextUtils.isEmpty(backModel)) backModel else "com.landaRen.sdk.platform.module.login.NewAccountLoginActivity"
            }
        }
    }

    override fun getBackData(): Intent? {
        // Mirrors getBackModel's self-return case, so the reopened screen gets a fresh intent that
        // carries over backIntent's extras with the type flipped.
        if (type == TYPE_SAFETY && isBind) {
            val intent = Intent()
            if (backIntent != null) {
                intent.putExtras(backIntent)
            }
            if (!TextUtils.isEmpty(backModel)) {
                intent.putExtra("back_model", backModel)
            }
            intent.putExtra("account_verify_type", getTheOtherType())
            intent.putExtra("bind", isBind)
            intent.putExtra("safety", isSafety)
            intent.putExtra("phone", phone)
            return intent
        } else {
            // Without a backIntent both puts are skipped and null is returned; otherwise the
            // intent carries the presenter's shared verified flag.
            backIntent?.putExtra("from_model", "account_verify")
            backIntent?.putExtra("verify_success", NewAccountVerifyPresenter.isVerified)
            return backIntent
        }
    }

    private fun getTheOtherType(): Int {
        // Maps 1 to 2 and 2 to 1; any other value falls to TYPE_BIND.
        return if (type == TYPE_BIND) TYPE_SAFETY else TYPE_BIND
    }
}

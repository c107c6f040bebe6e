/*
 * Runs a screen where a logged-in user enters a real name and an ID number and submits them as a
 * change to their real-name record. Submission needs a server ticket, fetched from the account's
 * uid and token. If the account has a mobile number or a verified email, the user first passes a
 * safety check in SafetyVerifyActivity. The result comes back through onActivityResult, which
 * either submits or clears the ticket. The ticket and isVerified fields carry this state between
 * the input listener, the verification result and the submit callbacks.
 */
package com.landaRen.sdk.platform.module.realname.modify

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.TwoBottomBtnDialog
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.ModifyRealNameEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.shiren.RealPersonManager
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaRen.sdk.platform.module.web.WebManager
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.support.ToastUtils

@Deprecated("使用plugin ui重构")
class ModifyRealNameActivity(sdkActivity: SdkActivity, intent: Intent) : BaseActivity(sdkActivity, intent) {
    /**
     * The launching intent must carry a PhoneLoginEntity under "entity", as navigate puts it; a
     * missing extra makes this cast throw during construction.
     */
    private val entity: PhoneLoginEntity = intent.extras?.getSerializable("entity") as PhoneLoginEntity
    private val modifyRealNameLayout = ModifyRealNameLayout(sdkActivity)
    /**
     * An empty string means no ticket is held. Every expiry or cancel path resets it to empty so
     * that the next step requests a fresh ticket.
     */
    var ticket: String = ""
    /**
     * Set only in onVerify when a verification is started; other paths reuse it to restart the
     * same verification.
     */
    private lateinit var currentConfig: VerifyConfig
    var isVerified: Boolean = false

    init {
        sdkActivity.setContentView(modifyRealNameLayout)
        ModifyRealNameService.setRealNameType(2)
        MDKInternalTracker.traceRealName(2, 1)
        modifyRealNameLayout.setActionListener(object : ModifyRealNameLayout.ActionListener {
            override fun onVerify(name: String, number: String) {
                if (inputInvalid(name, number)) {
                    return
                }
                // A held ticket plus a passed verification skips the check and submits straight
                // away.
                if (ticket != "" && isVerified) {
                    modifyRealName()
                } else {
                    val account = entity.account
                    val phone = if (!TextUtils.isEmpty(account.mobile)) account.mobile else ""
                    val account1 = entity.account
                    // Email counts as a channel only when emailVerify is "1"; an unverified email
                    // is replaced by an empty string.
                    val email = if (!TextUtils.isEmpty(account1.email) && entity.account.emailVerify == "1") entity.account.email else ""
                    // With neither a phone nor a verified email there is nothing to verify
                    // against, so the input is submitted directly.
                    if (phone == "" && email == "") {
                        return modifyRealName()
                    }

                    val verifyConfig = verifyConfig(phone, email, entity)
                    currentConfig = verifyConfig
                    startVerify(sdkActivity, entity, verifyConfig)
                }
            }

            override fun onClose() {
                WebManager.getInstance().load(MdkDomain.webRealNameQuestion, null, null, 1, "", false)
            }

            override fun onBack() {
                TwoBottomBtnDialog(
                    this@ModifyRealNameActivity.sdkActivity,
                    object : TwoBottomBtnDialog.OnClick {
                        override fun onClick(position: Int) {

                            // Only position 2 acts; every other position leaves the user on this
                            // screen.
                            if (position == 2) {
                                RealNameManager.getInstance().callback(false)
                                // Without a backModel the login UI is shown again; otherwise the
                                // host screen is closed.
                                if (TextUtils.isEmpty(this@ModifyRealNameActivity.backModel)) {
                                    LoginManager.getInstance().reShowLoginUI(null)
                                } else {
                                    this@ModifyRealNameActivity.sdkActivity.onCodeBackPressed(true)
                                }
                            }
                        }
                    },
                    StringUtils.safeFormat(MDKTools.getString("realname_close_notice"), MDKTools.getString("login")),
                    MDKTools.getString("ensure_back"),
                    MDKTools.getString("realname_continue")
                ).show()
            }

        })
    }

    /**
     * Requests a ticket first if none is held, then stores it both in the field and in the config
     * before opening the verification screen.
     */
    fun startVerify(sdkActivity: SdkActivity, entity: PhoneLoginEntity, config: VerifyConfig) {
        if (ticket == "") {
            ModifyRealNameService.requestTicket(entity.account.uid, entity.account.token) {
                ticket = it
                config.ticket = it
                SafetyVerifyActivity.navigate(mSdkActivity, config)
            }
        } else {
            SafetyVerifyActivity.navigate(mSdkActivity, config)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == SafetyVerifyActivity.REQUEST_CODE) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    isVerified = true
                    modifyRealName()
                }
                Activity.RESULT_CANCELED -> {
                    isVerified = false
                    ticketExpired()
                }
                // After the message is shown, the ticket is cleared before startVerify runs, so
                // startVerify fetches a new ticket before reopening verification.
                101 -> {
                    val wrongMsg = data?.getStringExtra("verify_other_msg")
                    if (!TextUtils.isEmpty(wrongMsg)) {
                        ToastUtils.show(wrongMsg)
                    }
                    isVerified = false
                    ticketExpired()
                    startVerify(sdkActivity, entity, currentConfig)
                }
            }
        }
    }

    private fun modifyRealName() {
        // Reads the fields again rather than using the listener's arguments, because this method
        // is also reached from onActivityResult, where no input is passed in.
        val realName: String? = modifyRealNameLayout.realName()
        val identityCode: String? = modifyRealNameLayout.identityCode()
        if (inputInvalid(realName, identityCode)) {
            return
        }

        if (TextUtils.isEmpty(ticket)) {
            ModifyRealNameService.requestTicket(entity.account.uid, entity.account.token) {
                ticket = it
                // The non-null assertions hold because inputInvalid returned false, which only
                // happens for non-null inputs.
                modifyRealRequest(realName!!, identityCode!!)
            }
        } else {
            modifyRealRequest(realName!!, identityCode!!)
        }
    }

    private fun modifyRealRequest(realName: String, identityCode: String) {
        MDKInternalTracker.traceRealName(2, 16)

        ModifyRealNameService.modifyRealName(ticket, realName, identityCode, object : ModifyRealNameService.ModifyRealNameCallback {
            override fun onSuccess(modifyResult: ModifyRealNameEntity?) {
                MDKInternalTracker.traceRealName(2, 17)
                // Copies the server's operation, name and ID code into the login entity before it
                // is used to decide the next step.
                entity.updateRealPeopleInfo(modifyResult?.operation, modifyResult?.realName, modifyResult?.identityCode)
                // Either the login moves on to the real-person flow, or the login result is
                // reported with the account credentials and this screen is closed.
                if (entity.needRealPerson()) {
                    RealPersonManager.open(entity)
                } else {
                    LoginManager.getInstance().loginResult(entity.account.uid, entity.account.token, false)
                    mSdkActivity.onCodeBackPressed()
                }
            }

            override fun onFailed() {
                MDKInternalTracker.traceRealName(2, 18)
            }

            override fun onTicketExpired() {
                MDKInternalTracker.traceRealName(2, 18)
                ticketExpired()
                // Verification restarts only if a config was built earlier. Otherwise the cleared
                // ticket is simply refetched on the next submit.
                if (::currentConfig.isInitialized) {
                    startVerify(sdkActivity, entity, currentConfig)
                }
            }
        })
    }

    /**
     * Returns true when input is rejected. Null inputs are rejected without a toast, and the other
     * checks run in order, showing one toast for the first failure. For example, "A" fails the
     * two-character name check, and a 16-digit ID fails the length check, which accepts only 15 or
     * 18 characters.
     */
    private fun inputInvalid(realName: String?, identityCode: String?): Boolean {
        if (realName == null || identityCode == null) {
            return true
        }
        if (realName.isEmpty()) {
            ToastUtils.show(MDKTools.getString("name_empty"))
            return true
        } else if (identityCode.isEmpty()) {
            ToastUtils.show(MDKTools.getString("realname_empty"))
            return true
        } else if (realName.length < 2) {
            ToastUtils.show(MDKTools.getString("invaild_name"))
            return true
        } else if (!(identityCode.length == 18 || identityCode.length == 15) || !isValidXNumber(identityCode)) {
            ToastUtils.show(MDKTools.getString("invaild_realname"))
            return true
        }
        return false
    }

    private fun ticketExpired() {
        ticket = ""
    }

    internal fun verifyConfig(mobile: String, email: String, entity: PhoneLoginEntity): VerifyConfig {
        return VerifyConfig(mobile, email, ticket, entity)
    }

    /**
     * Ignoring case, accepts an ID with no "x" at all, or one whose first "x" is its last
     * character. For example, "11010519491231002X" passes. "1101x5..." fails because its x is not
     * at the end, and "xx" fails because the first x is at index 0, not index 1.
     */
    private fun isValidXNumber(identityCode: String): Boolean {
        return !(identityCode.lowercase().contains("x") && !identityCode.lowercase().endsWith("x")
                || identityCode.lowercase().indexOf("x") != identityCode.length - 1 && identityCode.lowercase().contains("x"))
    }

    companion object {
        fun navigate(entity: PhoneLoginEntity) {
            // Opens the host SdkActivity, which receives this class's name under "model" and the
            // entity under "entity", the key the constructor reads back.
            MDKConfig.getInstance().activity.startActivity(Intent(MDKConfig.getInstance().activity, SdkActivity::class.java).apply {
                putExtra("model", "com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameActivity")
                putExtra("entity", entity)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            })
        }
    }
}

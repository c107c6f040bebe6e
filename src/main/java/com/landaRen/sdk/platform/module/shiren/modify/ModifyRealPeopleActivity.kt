/*
 * Runs a screen for changing an account's real name and identity number. The screen is hosted
 * inside SdkActivity and launched through navigate with a PhoneLoginEntity. A submit from the
 * layout is validated first. If a ticket is held and the account is already verified, the change
 * is sent at once; otherwise verify and startVerify fetch a ticket and open ModifyVerifyActivity
 * for a phone or email check, whose result comes back through onActivityResult. modifyRealName and
 * modifyRealRequest send the change and finish the host with the new values, and all of these
 * steps share the companion's ticket and isVerified.
 */
package com.landaRen.sdk.platform.module.shiren.modify

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.ModifyRealNameEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameService
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaRen.sdk.platform.module.web.WebManager
import com.landaren.combo.support.ToastUtils

class ModifyRealPeopleActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseActivity(sdkActivity, intent) {

    /**
     * Account read from the launching intent; its uid and token request tickets, and it is updated
     * in place after a successful change.
     */
    private val entity: PhoneLoginEntity
    private val modifyRealNameLayout: ModifyRealPeopleLayout
    /**
     * Set only by verify; the failure branch of onActivityResult reuses it, so that branch depends
     * on verify having run first.
     */
    private lateinit var currentConfig: ModifyVerifyActivity.VerifyConfig

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result of the verification screen opened by startVerify
        if (requestCode == ModifyVerifyActivity.REQUEST_CODE) {
            // OK marks the account verified and submits. Cancel drops the ticket so the next
            // attempt requests a new one. Failure also drops it, shows any message the check
            // returned and reopens the check at once.
            when (resultCode) {
                Activity.RESULT_OK -> {
                    isVerified = true
                    modifyRealName()
                }
                Activity.RESULT_CANCELED -> {
                    isVerified = false
                    ticketExpired()
                }
                RESULT_FAILED -> {
                    isVerified = false
                    ticketExpired()
                    val verifyFailMsg = data?.getStringExtra("verify_other_msg")
                    if(!TextUtils.isEmpty(verifyFailMsg))
                    {
                        ToastUtils.show(verifyFailMsg)
                    }
                    startVerify(sdkActivity, entity, currentConfig)
                }
            }
        }
    }

    private fun ticketExpired() {
        ticket = ""
    }

    private fun startVerify(
        sdkActivity: SdkActivity,
        entity: PhoneLoginEntity,
        config: ModifyVerifyActivity.VerifyConfig
    ) {
        // An empty ticket means none is held, so one is requested and copied into the config
        // before navigating; otherwise the config keeps the ticket it was built with.
        if (ticket == "") {
            ModifyRealNameService.requestTicket(
                entity.account.uid,
                entity.account.token
            ) {
                ticket = it
                config.ticket = ticket
                ModifyVerifyActivity.navigate(mSdkActivity, config)
            }
        } else {
            ModifyVerifyActivity.navigate(mSdkActivity, config)
        }
    }

    private fun modifyRealName() {
        // Reads the fields again from the layout instead of taking the values checked in onVerify,
        // so they are validated a second time here.
        val realPeopleName = modifyRealNameLayout.realName()
        val identityCode = modifyRealNameLayout.identityCode()
        if (inputInvalid(realPeopleName, identityCode)) {
            return
        }
        if (TextUtils.isEmpty(ticket)) {
            ModifyRealNameService.requestTicket(
                entity.account.uid,
                entity.account.token
            ) {
                ticket = it
                modifyRealRequest(realPeopleName, identityCode)
            }
        } else {
            modifyRealRequest(realPeopleName, identityCode)
        }
    }

    private fun modifyRealRequest(realPeopleName: String?, identityCode: String?) {
        // The non-null assertions below hold because inputInvalid has already rejected null
        // values.
        MDKInternalTracker.traceRealName(3, 16)
        ModifyRealNameService.modifyRealName(
            ticket,
            realPeopleName!!,
            identityCode!!,
            object : ModifyRealNameService.ModifyRealNameCallback {
                override fun onSuccess(modifyResult: ModifyRealNameEntity?) {
                    MDKInternalTracker.traceRealName(3, 17)
                    // The returned operation, name and number are written back into the account
                    // before the host finishes with them as extras.
                    entity.updateRealPeopleInfo(
                        modifyResult?.operation,
                        modifyResult?.realName,
                        modifyResult?.identityCode
                    )
                    val resultData = Intent()
                    resultData.putExtra("user_name", modifyResult?.realName)
                    resultData.putExtra("user_id", modifyResult?.identityCode)
                    sdkActivity.setResult(RESULT_OK, resultData)
                    sdkActivity.finish()
                }

                // Only traced; the screen stays open and the stored ticket and flag are kept.
                override fun onFailed() {
                    MDKInternalTracker.traceRealName(3, 18)
                }

                // Clears both flags and runs the check again; its OK result calls modifyRealName,
                // which then uses the newly requested ticket.
                override fun onTicketExpired() {
                    MDKInternalTracker.traceRealName(3, 18)
                    isVerified = false
                    ticketExpired()
                    verify()
                }
            }
        )
    }

    private fun inputInvalid(peopleName: String?, identityCode: String?): Boolean {
        // Null input is rejected without a message; each later check shows a message looked up by
        // key.
        if (peopleName == null || identityCode == null) {
            return true
        }
        if (peopleName.isNullOrEmpty()) {
            ToastUtils.show(MDKTools.getString("name_empty"))
            return true
        }
        if (identityCode.isNullOrEmpty()) {
            ToastUtils.show(MDKTools.getString("realname_empty"))
            return true
        }
        if (peopleName.length < 2) {
            ToastUtils.show(MDKTools.getString("invaild_name"))
            return true
        }
        // Only 15 or 18 characters pass, together with the x rule. For example, 17 characters skip
        // this return and reach the message below; other characters are not checked here.
        if ((identityCode.length == 18 || identityCode.length == 15)
            && isValidXNumber(identityCode)
        ) {
            return false
        }
        ToastUtils.show(MDKTools.getString("invaild_realname"))
        return true
    }

    /** Starts the account's safety check: its phone, else its verified email. */
    private fun verify() {
        val account = entity.account
        var phone = ""
        if (!account.mobile.isNullOrEmpty()) {
            phone = account.mobile
        }
        var email = ""
        if (!account.email.isNullOrEmpty()) {
            // An email counts only when emailVerify is "1"; if a phone is also present, both go
            // into the config.
            if (account.emailVerify == "1") {
                email = account.email
            }
        }
        if (phone.isNotEmpty() || email.isNotEmpty()) {
            currentConfig = verifyConfig(phone, email, entity)
            startVerify(sdkActivity, entity, currentConfig)
        } else {
            modifyRealName()
        }
    }

    private fun verifyConfig(mobile: String, email: String, entity: PhoneLoginEntity): ModifyVerifyActivity.VerifyConfig {
        return ModifyVerifyActivity.VerifyConfig(
            mobile,
            email,
            ticket,
            entity
        )
    }

    // An "x" may appear only once, as the last character of the number
    private fun isValidXNumber(number: String): Boolean {
        // For "12345678901234567X" the lowercase form ends in x and its first x is at index 17,
        // which equals length minus 1, so it passes. An x earlier in the number fails one of these
        // tests.
        return !(number.lowercase().contains("x") && (!number.lowercase()
            .endsWith("x") || number.lowercase().indexOf("x") != number.length - 1))
    }

    init {
        val data = intent.extras?.getSerializable("entity")
        // A missing extra or one of another type makes this cast throw.
        entity = data as PhoneLoginEntity
        // Resets the shared companion state so no ticket or verified flag carries over from an
        // earlier instance.
        ticket = ""
        isVerified = false
        modifyRealNameLayout = ModifyRealPeopleLayout(sdkActivity)
        sdkActivity.setContentView(modifyRealNameLayout)
        ModifyRealNameService.setRealNameType(3)
        MDKInternalTracker.traceRealName(3, 1)

        modifyRealNameLayout.setActionListener(object : ModifyRealPeopleLayout.ActionListener {

            override fun onVerify(peopleName: String, identityCode: String) {
                if (inputInvalid(peopleName, identityCode)) {
                    return
                }
                // The check is skipped only when a ticket is held and an earlier check succeeded.
                if (ticket != "" && isVerified) {
                    modifyRealName()
                } else {
                    verify()
                }
            }

            override fun onClose() {
                WebManager.getInstance().load(MdkDomain.webRealNameQuestion, null, null, 1, "", false)
            }

            override fun onBack() {
                sdkActivity.finish()
            }

        })

    }

    companion object {
        const val REQUSET_CODE = 678
        const val RESULT_OK = 100
        const val RESULT_FAILED = 101

        /**
         * Held in the companion, and the ticket and verification state are cleared each time this
         * screen is created. An empty string means no ticket is held.
         */
        var ticket: String = ""

        var isVerified: Boolean = false

        /**
         * Opens SdkActivity with the "model" extra naming this class and the account attached; the
         * host's result returns to the caller under REQUSET_CODE.
         */
        fun navigate(context: Activity, entity: PhoneLoginEntity) {
            val intent = Intent(context, SdkActivity::class.java)
            intent.putExtra("model", "com.landaRen.sdk.platform.module.shiren.modify.ModifyRealPeopleActivity")
            intent.putExtra("entity", entity)
            context.startActivityForResult(
                intent,
                REQUSET_CODE
            )
        }
    }
}

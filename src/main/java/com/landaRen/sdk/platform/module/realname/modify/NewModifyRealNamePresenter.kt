/*
 * Runs the flow for changing a user's real-name record behind a second verification step. verify
 * is the entry point. It validates the input, then either submits the change directly or builds a
 * VerifyConfig and opens phone or email verification through SafetyVerifyManager. Success leads
 * into modifyRealName and then modifyRealRequest. The fields ticket, isVerified, currentConfig and
 * safeVerifyCallback are shared across these calls and their async callbacks. An expired ticket is
 * cleared so that the next step requests a new one from ModifyRealNameService.
 */
package com.landaRen.sdk.platform.module.realname.modify

import android.text.TextUtils

import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.entity.ModifyRealNameEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.shiren.RealPersonManager
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaren.combo.plugin.ui.BaseInterfacePresenter
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * @Description 修改实名流程管理者
 */
class NewModifyRealNamePresenter(currentInterfaceId: String) :
    BaseInterfacePresenter(currentInterfaceId) {

    /**
     * Each member below first checks m__m. When it is set and isRedirect returns true for that
     * member's own index (0 to 12 here), the arguments go to invocationDispatch, and its result is
     * returned in place of the local body.
     */
    companion object {
        // 热修复运行时按名称查找此字段
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * 二次验证票据
     *
     * @see ModifyRealNameService
     * @see SafetyVerifyManager
     */
    var ticket: String = ""
        get() {
            m__m?.let {
                if (it.isRedirect(0)) {
                    return it.invocationDispatch(0, this, *ArrayHelper.EMPTY) as String
                }
            }
            // An empty string means there is no ticket. safetyVerify and modifyRealName both test
            // for it and request a new ticket.
            return field
        }
        set(value) {
            m__m?.let {
                if (it.isRedirect(1)) {
                    it.invocationDispatch(1, this, value)
                    return
                }
            }
            field = value
        }

    /**
     * 是否已经进行过二次验证，如果为true，再次进行修改实名流程
     * 则不需要二次验证
     */
    var isVerified: Boolean = false
        get() {
            m__m?.let {
                if (it.isRedirect(2)) {
                    return it.invocationDispatch(2, this, *ArrayHelper.EMPTY) as Boolean
                }
            }
            return field
        }
        set(value) {
            m__m?.let {
                if (it.isRedirect(3)) {
                    it.invocationDispatch(3, this, value)
                    return
                }
            }
            field = value
        }

    /**
     * 当前二次验证的配置
     */
    private lateinit var currentConfig: VerifyConfig
    /**
     * 保存二次验证时，复杂验证的回调函数
     */
    private lateinit var safeVerifyCallback: SafetyVerifyManager.ISafetyVerifyListener


    /**
     * 流程入口
     * 1. 先判断实名信息输入是否错误，错误则直接提示并返回。
     * 2. 已有票据且已通过二次验证，直接修改实名。
     * 3. 否则走二次验证：手机号优先，其次是已验证的邮箱；两者都没有则直接修改实名。
     * 4. 二次验证成功后修改实名；修改实名时票据过期则清空票据，重新进行二次验证。
     */
    fun verify(entity: PhoneLoginEntity, realName: String?, identityCode: String?) {

        m__m?.let {
            if (it.isRedirect(4)) {
                it.invocationDispatch(4, this, entity, realName, identityCode)
                return
            }
        }

        // 1. 先判断实名信息输入是否错误
        if (inputInvalid(realName, identityCode)) {
            return
        }

        // 2. 判断是否已有票据且已通过二次验证
        if (ticket != "" && isVerified) {
            modifyRealName(entity, realName, identityCode)
            return
        }

        // 3. 走二次验证流程
        val phone: String = if (!TextUtils.isEmpty(entity.account.mobile))
            entity.account.mobile
        else
            ""
        // An email address counts only when emailVerify is "1". An unverified email is treated as
        // no email at all.
        val emal: String = if (!TextUtils.isEmpty(entity.account.email))
            if (entity.account.emailVerify == "1") {
                entity.account.email
            } else
                ""
        else
            ""

        // With no usable contact, the change is submitted unverified, and currentConfig stays
        // uninitialised on this path.
        if (phone == "" && emal == "") {
            // 说明既没有手机，也没有邮箱，直接修改实名
            modifyRealName(entity, realName, identityCode)
            return
        }

        // currentConfig must be assigned before the callback is built, because
        // onVerifyOtherInvalid reads it later when it restarts verification.
        currentConfig = verifyConfig(phone, emal, entity)
        // 注册二次验证回调
        safeVerifyCallback = object : SafetyVerifyManager.ISafetyVerifyListener {
            override fun onSucess() {
                isVerified = true
                modifyRealName(entity, realName, identityCode)
            }

            // This only clears the ticket and resets the flag. Unlike the next handler, it does
            // not restart verification.
            override fun onTicketExpired() {
                isVerified = false
                ticketExpired()
            }

            // Clearing the ticket first makes safetyVerify request a new ticket before reopening
            // verification.
            override fun onVerifyOtherInvalid(message: String) {
                ReplaceableUIManager.showToast(message)
                isVerified = false
                ticketExpired()
                safetyVerify(entity, currentConfig)
            }
        }
        // 开始二次验证流程
        safetyVerify(entity, currentConfig)
    }

    /**
     * 没有票据时先请求票据再进行二次验证，
     * 已经有票据，就直接进行二次验证
     */
    private fun safetyVerify(entity: PhoneLoginEntity, config: VerifyConfig) {
        m__m?.let {
            if (it.isRedirect(5)) {
                it.invocationDispatch(5, this, entity, config)
                return
            }
        }

        // When the ticket is empty, the request is async, and verification opens only inside its
        // callback.
        if (ticket == "") {
            // 请求票据
            ModifyRealNameService.requestTicket(entity.account.uid, entity.account.token) {
                ticket = it
                // The config was built with a copy of the ticket at that time (empty here), so it
                // must be updated to carry the new one.
                config.ticket = it
                // 请求到票据，开启二次验证
                chooseVerify(config)
            }
        } else {
            // 直接进行二次验证流程
            chooseVerify(config)
        }
    }

    /**
     * 选择短信or邮箱验证
     */
    private fun chooseVerify(config: VerifyConfig) {
        // 选择短信或者邮箱验证
        m__m?.let {
            if (it.isRedirect(6)) {
                it.invocationDispatch(6, this, config)
                return
            }
        }

        // Phone takes precedence: email verification opens only when the config's mobile is empty.
        // verify guarantees that at least one of the two is set.
        if (config.mobile.isEmpty()) {
            // 邮箱验证
            SafetyVerifyManager.openEmailVerify(config, safeVerifyCallback)
        } else {
            // 手机验证
            SafetyVerifyManager.openPhoneVerify(config, safeVerifyCallback)
        }
    }

    /**
     * 修改实名：二次验证后，直接调用
     * 没有票据时，请求票据后调用。
     */
    private fun modifyRealName(entity: PhoneLoginEntity, realName: String?, identityCode: String?) {
        m__m?.let {
            if (it.isRedirect(7)) {
                it.invocationDispatch(7, this, entity, realName, identityCode)
                return
            }
        }
        // 再次校验输入信息
        if (inputInvalid(realName, identityCode)) {
            return
        }
        // A ticket is needed even for the unverified path, where no verification ever requested
        // one.
        if (TextUtils.isEmpty(ticket)) {
            // 请求票据
            ModifyRealNameService.requestTicket(entity.account.uid, entity.account.token) {
                ticket = it
                // 请求到票据，修改实名
                modifyRealRequest(entity, realName!!, identityCode!!)
            }
        } else {
            // The !! cannot throw here, because inputInvalid returns false only when both values
            // are non-null.
            modifyRealRequest(entity, realName!!, identityCode!!)
        }
    }

    /**
     * 修改实名请求
     */
    private fun modifyRealRequest(entity: PhoneLoginEntity, realName: String, identityCode: String) {

        m__m?.let {
            if (it.isRedirect(8)) {
                it.invocationDispatch(8, this, entity, realName, identityCode)
                return
            }
        }

        // The same tracer is called with a different second argument for each outcome below.
        MDKInternalTracker.traceRealName(2, 16)
        ModifyRealNameService.modifyRealName(ticket, realName, identityCode, object : ModifyRealNameService.ModifyRealNameCallback {
            override fun onSuccess(modifyResult: ModifyRealNameEntity?) {
                MDKInternalTracker.traceRealName(2, 17)

                // The entity is updated from the server result before needRealPerson is read, so
                // that check sees the new state.
                entity.updateRealPeopleInfo(
                    modifyResult?.operation,
                    modifyResult?.realName,
                    modifyResult?.identityCode
                )
                // 实名成功后，获取到真人状态，
                if (entity.needRealPerson()) {
                    // 走真人流程
                    RealPersonManager.open(entity, currentInterfaceId)
                } else {
                    // 直接登录
                    LoginManager.getInstance().loginResult(entity.account.uid, entity.account.token, false)
                    ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                }
            }

            // Without currentConfig (the path with no phone or email), the ticket is cleared but
            // no new verification starts.
            override fun onTicketExpired() {
                MDKInternalTracker.traceRealName(2, 18)
                ticketExpired()
                if (::currentConfig.isInitialized) {
                    safetyVerify(entity, currentConfig)
                }
            }

            // A failure records the trace only. The UI stays open and nothing is retried.
            override fun onFailed() {
                MDKInternalTracker.traceRealName(2, 18)
            }

        })

    }

    /**
     * 校验信息是否符合要求
     *
     * @return true 输入错误
     */
    private fun inputInvalid(realName: String?, identityCode: String?): Boolean {

        m__m?.let {
            if (it.isRedirect(9)) {
                return it.invocationDispatch(9, this, realName, identityCode) as Boolean
            }
        }

        // Checks run in this order, and only the first failing rule shows its toast.
        if (realName != null && identityCode != null) {
            if (realName.isEmpty()) {
                ReplaceableUIManager.showToast(MDKTools.getString("name_empty"))
                return true
            }
            if (identityCode.isEmpty()) {
                ReplaceableUIManager.showToast(MDKTools.getString("realname_empty"))
                return true
            }
            if (realName.length < 2) {
                ReplaceableUIManager.showToast(MDKTools.getString("invaild_name"))
                return true
            }
            // The length test binds before the OR. For example, a 17-character code fails on
            // length, while an 18-character code containing an x in the middle fails
            // isValidXNumber.
            if (identityCode.length != 18 && identityCode.length != 15 || !isValidXNumber(identityCode)) {
                ReplaceableUIManager.showToast(MDKTools.getString("invaild_realname"))
                return true
            }
        } else {
            // A null name or code is rejected without any toast.
            return true
        }

        return false
    }

    /**
     * 票据过期时，清空票据
     */
    private fun ticketExpired() {
        m__m?.let {
            if (it.isRedirect(10)) {
                it.invocationDispatch(10, this, *ArrayHelper.EMPTY)
                return
            }
        }
        // 原先票据过期，已经失效
        ticket = ""
    }

    /**
     * 构造二次验证入参配置
     * @param phone 手机号，为空时走邮箱验证
     * @param email 邮箱
     * @param entity 登录信息
     */
    private fun verifyConfig(phone: String, email: String, entity: PhoneLoginEntity): VerifyConfig {
        m__m?.let {
            if (it.isRedirect(11)) {
                return it.invocationDispatch(
                    11,
                    this,
                    phone, email, entity
                ) as VerifyConfig
            }
        }
        // The ticket is copied into the config at build time, so safetyVerify must update
        // config.ticket when it gets a new one.
        return VerifyConfig(phone, email, ticket, entity)
    }

    private fun isValidXNumber(idcard: String): Boolean {

        m__m?.let {
            if (it.isRedirect(12)) {
                return it.invocationDispatch(12, this, idcard) as Boolean
            }
        }

        // The check is case-insensitive, and an x may appear only once, as the last character. For
        // example, "...123X" passes, "12X3..." fails because it does not end with x, and "...X2X"
        // fails because its first x is not at length - 1. A code with no x always passes.
        return !(idcard.lowercase().contains("x") && (!idcard.lowercase()
            .endsWith("x") || idcard.lowercase().indexOf("x") != idcard.length - 1))
    }
}

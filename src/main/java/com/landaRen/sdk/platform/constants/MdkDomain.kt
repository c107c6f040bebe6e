/*
 * Turns the current env's host entries into the account API host and the full web page addresses
 * the SDK opens. Every field starts empty and stays so until setEnv runs. setEnv reads MDKConfig
 * and the framework's env, so it belongs after both are loaded; a later call overwrites all fields
 * from the then-current env.
 */
package com.landaRen.sdk.platform.constants

import com.landaRen.sdk.platform.config.MDKConfig
import com.landaren.combo.config.ConfigCenter

/**
 * The account API's and the web pages' addresses. The hosts come from the game's config_mdk.json
 * (read by MDKConfig.parseGameRes), one entry per env ("env" + the framework's env number), with
 * "api_host" and "web_host"; "{security.host}" in a value stands for that setting. setEnv picks
 * the current env's hosts.
 */
object MdkDomain {

    @JvmField var apiHost = ""
    @JvmField var userAgreement = ""
    @JvmField var privacyAgreement = ""
    @JvmField var webForgetPwd = ""
    @JvmField var webUserCenter = ""
    @JvmField var webPersonalInfo = ""
    @JvmField var webBindEmail = ""
    @JvmField var webBindMobile = ""
    @JvmField var webBindRealName = ""
    @JvmField var webVerifyEmail = ""
    @JvmField var webVerifyOther = ""
    @JvmField var webRealNameQuestion = ""
    @JvmField var webShirenHelp = ""
    @JvmField var webShirenRule = ""
    @JvmField var webShirenUserAgreement = ""
    @JvmField var webShirenFaceAgreement = ""
    @JvmField var webShirenMinorPrivacy = ""

    @JvmStatic
    fun setEnv() {
        // The key is built from the env number; env 2, for example, reads the entry "env2".
        val hosts = MDKConfig.getInstance().getCurrentGameResource("env" + ConfigCenter.currentConfig().env)
        // A missing key gives an empty host, and the placeholder is replaced by the security.host
        // system property, or simply removed when that property is unset.
        fun host(key: String) = hosts[key].orEmpty().replace("{security.host}", System.getProperty("security.host").orEmpty())
        apiHost = host("api_host")
        val web = host("web_host")
        userAgreement = "$web/agreement/user"
        privacyAgreement = "$web/agreement/privacy"
        webForgetPwd = "$web/account/forget-password"
        // The %s slots stay unfilled here; whoever formats this string must pass app id, token,
        // uid, combo id and game key in that order, and the same holds for the other templates
        // below.
        webUserCenter = "$web/user-center?app_id=%s&token=%s&uid=%s&combo_id=%s&game_key=%s"
        webPersonalInfo = "$web/personal-info?lang=%s&game_biz=%s&game=%s&region=%s&client=%s&channel=%s&login_type=%s"
        webBindEmail = "$web/bind/email?uid=%s&token=%s"
        webBindMobile = "$web/bind/mobile?uid=%s&token=%s"
        webBindRealName = "$web/bind/realname?uid=%s&token=%s"
        webVerifyEmail = "$web/verify/email?uid=%s&token=%s"
        webVerifyOther = "$web/verify/other?ticket=%s"
        webRealNameQuestion = "$web/realname/question"
        webShirenHelp = "$web/realperson/help"
        webShirenRule = "$web/realperson/rule"
        webShirenUserAgreement = "$web/realperson/user-agreement"
        webShirenFaceAgreement = "$web/realperson/face-agreement"
        webShirenMinorPrivacy = "$web/realperson/minor-privacy"
    }
}

package com.landaRen.sdk.platform.module.login

import android.app.Activity
import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.callback.LoginCallback
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.UIManager
import com.landaRen.sdk.platform.module.login.auth.AuthLoginManager
import com.landaRen.sdk.platform.module.login.localphone.LocalPhoneLoginManager
import com.landaRen.sdk.platform.module.login.view.BackViewStack
import com.landaRen.sdk.platform.module.other.GuestBindTipsManager
import com.landaRen.sdk.platform.module.other.NewAccountVerifyActivity
import com.landaRen.sdk.platform.module.other.NewAccountVerifyPresenter
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.sdk.platform.module.register.RegisterManager
import com.landaRen.sdk.platform.module.web.WebManager
import com.landaRen.support.utils.PreferenceTools
import com.landaren.combo.plugin.ui.AbstractComboUIEvent
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.ComboElementFactory
import com.landaren.combo.plugin.ui.IUILifecycle
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.plugin.ui.UIStack
import com.torvinor.openapi.ComboApplication
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

/**
 * The login flow: which screen a login opens with (auto login for a returning player who did not
 * log out, the account list for one who did, else the login home page), the account and phone
 * login screens, and the result, cancel and notify callbacks.
 */
class LoginManager private constructor() {

    /** True from login() until the login ends with a result or a cancel. */
    @JvmField
    var logining = false

    /** Credentials that a debug build received for logging in without the UI. */
    @JvmField
    var autoUsername: String? = null

    @JvmField
    var autoPassword: String? = null

    /** Every callback that a login was called with; they hear bind, real-name and switch notices. */
    val notifyCallbacks: MutableList<LoginCallback> = CopyOnWriteArrayList()

    private var callback: LoginCallback? = null

    // The auto login that an older SDK version handed over (setOldAutoLogin).
    private var oldUserName: String? = null
    private var oldToken: String? = null
    private var oldUid: String? = null

    /** The name that the next account login screen opens with. */
    private var presetUsername: String? = null

    fun setCallback(callback: LoginCallback?) {
        this.callback = callback
        if (callback != null && !notifyCallbacks.contains(callback)) notifyCallbacks.add(callback)
    }

    fun login(callback: LoginCallback?) {
        setCallback(callback)
        logining = true
        val username = autoUsername
        val password = autoPassword
        if (!username.isNullOrEmpty() && !password.isNullOrEmpty()) {
            loginByAccount(username, password)
            return
        }
        restoreOldAutoLogin()
        val firstAccount = MDKAccountManager.getFirstAccount(true)
        when {
            !oldUid.isNullOrEmpty() || firstAccount != null && MDKAccountManager.loginStatus -> autoLogin()
            firstAccount != null -> accountListLogin()
            else -> showLoginHomePage(null)
        }
    }

    /** Logs in with a name and password without showing the account screen first. */
    fun loginByAccount(username: String?, password: String?) {
        logining = true
        registerAccountLogin().login(JSONObject().put("account", username).put("password", password), true)
    }

    /** The result of every way of logging in: the game's callback hears the account and its token. */
    fun loginResult(uid: String?, token: String?, isGuest: Boolean) {
        logining = false
        callback?.onLoginSuccess(uid.orEmpty(), token.orEmpty(), isGuest)
    }

    fun loginCancel() {
        if (!logining) return
        logining = false
        callback?.onLoginCancel()
    }

    /** Clears the credentials this manager holds once an account becomes current. */
    fun clearAccount() {
        autoUsername = null
        autoPassword = null
    }

    fun setOldAutoLogin(userName: String?, token: String?, uid: String?) {
        oldUserName = userName
        oldToken = token
        oldUid = uid
        PreferenceTools.saveString(
            ComboApplication.getContext(), OLD_AUTO_LOGIN,
            JSONObject().put("username", userName).put("token", token).put("uid", uid).toString()
        )
    }

    fun clearOldAutoLogin() {
        oldUserName = null
        oldToken = null
        oldUid = null
        PreferenceTools.saveString(ComboApplication.getContext(), OLD_AUTO_LOGIN, "")
    }

    private fun restoreOldAutoLogin() {
        if (!oldUid.isNullOrEmpty()) return
        val saved = PreferenceTools.getString(ComboApplication.getContext(), OLD_AUTO_LOGIN)
        if (saved.isEmpty()) return
        val json = JSONObject(saved)
        oldUserName = json.optString("username")
        oldToken = json.optString("token")
        oldUid = json.optString("uid")
    }

    /** A returning player: the notice shows while the stored token is verified. */
    private fun autoLogin() {
        val presenter = NewAutoLoginPresenter(AUTO_LOGIN, oldUid, oldToken, oldUserName)
        ReplaceableUIManager.registerDefaultInterfaceImpl(object : AbstractComboUIEvent<NewAutoLoginPresenter>(AUTO_LOGIN) {
            override fun getLifecyclePresenter() = presenter

            override fun show() {
                UIManager.showPreLoading()
                presenter.startVerify()
            }

            override fun close() {
                UIManager.closePreLoading()
            }
        })
        ReplaceableUIManager.showUserInterface(AUTO_LOGIN)
    }

    /** The stored accounts, newest first, to log in with one or delete them. */
    private fun accountListLogin() {
        val accounts = MDKAccountManager.getAllByLoginTime(true)
        registerAccountList(accounts.first(), accounts, null).show()
    }

    /**
     * The account list's UI, registered anew with account chosen, so that its elements log that account in. The select
     * screen (page) shows the list itself, in place of the account screen that it was opened from: its buttons reach
     * these elements, and closing the UI closes that page.
     */
    internal fun registerAccountList(account: Account, accounts: MutableList<Account>, page: Activity?): AccountListLoginPresenter {
        val presenter = AccountListLoginPresenter(ACCOUNT_LIST)
        val event = pageEvent(ACCOUNT_LIST, presenter, "com.landaRen.sdk.platform.module.login.AccountListLoginActivity")
        ReplaceableUIManager.registerDefaultInterfaceImpl(event)
        page?.let { event.attachActivity(it); close(ACCOUNT_LOGIN) }
        presenter.registerElements(account, accounts)
        return presenter
    }

    /** The first login screen: app auth, the one-key phone, or the phone or account screen; not the one that the player left. */
    fun showLoginHomePage(fromViewID: String?) {
        if (fromViewID != AUTH_LOGIN && AuthLoginManager.hasAuthLoginView()) {
            AuthLoginManager.openAuthLoginView()
            close(fromViewID)
        } else if (fromViewID != ONE_KEY_LOGIN && LocalPhoneLoginManager.hasOpen()) {
            // The number fetched before, else fetched now; without one, the account or phone screen.
            LocalPhoneLoginManager.getPhoneAndOneKeyLogin(false)
            close(fromViewID)
        } else {
            showLoginUI(fromViewID)
        }
    }

    /** The phone or the account screen, as the server's config chooses. */
    fun showLoginUI(fromViewID: String?) {
        if (MDKConfig.getInstance().initConfig.isAccount) accountLogin(fromViewID) else phoneLogin(fromViewID)
    }

    /** Shows the UI again after a step that left it; the login home page when it is gone. */
    fun reShowLoginUI(interfaceId: String?) {
        val event = interfaceId?.takeIf { it != AUTO_LOGIN }?.let { runCatching { ReplaceableUIManager.getInterfaceEvent(it) }.getOrNull() }
        if (event == null) {
            showLoginHomePage(interfaceId)
        } else if (!UIStack.contains(interfaceId)) {
            ReplaceableUIManager.showUserInterface(interfaceId)
        }
    }

    fun accountLogin(fromViewID: String?) {
        registerEntries(ACCOUNT_LOGIN, registerAccountLogin()::authLogin)
        BackViewStack.setBackStackView(fromViewID)
        ReplaceableUIManager.showUserInterface(ACCOUNT_LOGIN)
        if (fromViewID != ACCOUNT_LOGIN) close(fromViewID)
    }

    /** The account screen with the name filled in, as after a password reset. */
    fun accountLoginWithUsername(username: String?) {
        presetUsername = username
        ReplaceableUIManager.closeUserInterface(ACCOUNT_LOGIN)
        accountLogin(null)
    }

    fun phoneLogin(fromViewID: String?) {
        registerEntries(PHONE_LOGIN, registerPhoneLogin()::authLogin)
        BackViewStack.setBackStackView(fromViewID)
        ReplaceableUIManager.showUserInterface(PHONE_LOGIN)
        if (fromViewID != PHONE_LOGIN) close(fromViewID)
    }

    /** Closes every login screen; the login itself goes on. */
    fun closeLoginUI() {
        listOf(ACCOUNT_LOGIN, PHONE_LOGIN, ACCOUNT_LIST, AUTO_LOGIN).forEach { ReplaceableUIManager.closeUserInterface(it) }
    }

    /** After a failed captcha login through the passport module: the phone screen asks for a new captcha. */
    fun resetCaptcha() {
        val event = runCatching { ReplaceableUIManager.getInterfaceEvent(PHONE_LOGIN) }.getOrNull() ?: return
        (event.lifecyclePresenter as NewPhoneLoginPresenter).actionType = ""
        val element = event.elementsManager().getElement("$PHONE_LOGIN.GetCaptchaButton")
        element.text = MDKTools.getString("input_get_code")
        event.updateUI(listOf(element))
    }

    fun showWeb(url: String?) {
        WebManager.getInstance().load(url.orEmpty(), "", null, 2, "", false)
    }

    /** The phone is not registered: the register screen opens. */
    fun showRegisterTips(activity: Activity?) {
        RegisterManager.getInstance().phoneRegister(activity)
    }

    fun showBindAccountTips(isBindTips: Boolean, notice: String?) {
        GuestBindTipsManager.instance.show(isBindTips, notice)
    }

    fun destroyBindAccountTips() {
        GuestBindTipsManager.instance.destroy()
    }

    /**
     * A new device: the account's phone or email verifies it before the login goes on. Back on the
     * verify page hands backData's extras to the page that they name.
     */
    fun startLoginVerify(
        activity: Activity?, verifyMobile: String?, verifyType: Int, hasMobile: Boolean, hasSafeMobile: Boolean,
        entity: PhoneLoginEntity, sourceViewID: String?, backData: Intent? = null
    ) {
        val presenter = NewAccountVerifyPresenter(DEVICE_VERIFY, entity)
        ReplaceableUIManager.registerDefaultInterfaceImpl(object : BaseActivityComboUIEvent<NewAccountVerifyPresenter>(DEVICE_VERIFY) {
            override fun getLifecyclePresenter() = presenter

            override fun show() {
                val intent = Intent(activity ?: MDKConfig.getInstance().activity, SdkActivity::class.java)
                    .putExtras(backData ?: Intent())
                    .putExtra("model", NewAccountVerifyActivity::class.java.name)
                    .putExtra("account_verify_type", verifyType)
                    .putExtra("bind", hasMobile)
                    .putExtra("safety", hasSafeMobile)
                    .putExtra("phone", verifyMobile.orEmpty())
                    .putExtra("KEY_ENTITY", entity)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                (activity ?: MDKConfig.getInstance().activity).startActivity(intent)
            }

            override fun closeActivity(activity: Activity) = activity.finish()
        })
        BackViewStack.setBackStackView(sourceViewID)
        ReplaceableUIManager.showUserInterface(DEVICE_VERIFY)
    }

    internal fun registerAccountLogin(): NewAccountLoginPresenter {
        runCatching { ReplaceableUIManager.getInterfaceEvent(ACCOUNT_LOGIN).lifecyclePresenter as NewAccountLoginPresenter }
            .getOrNull()?.let { return it }
        val presenter = NewAccountLoginPresenter(ACCOUNT_LOGIN)
        val event = pageEvent(ACCOUNT_LOGIN, presenter, AccountLoginActivity::class.java.name) {
            it.putExtra("username", presetUsername)
            presetUsername = null
        }
        ReplaceableUIManager.registerDefaultInterfaceImpl(event)
        val checkBox = "$ACCOUNT_LOGIN.UserAgreementCheckBox"
        element(event, checkBox) { data -> event.elementsManager().getElement(checkBox).checked = data.optBoolean("checked") }
        element(event, "$ACCOUNT_LOGIN.LoginButton", MDKTools.getString("login")) { data ->
            presenter.login(data, event.elementsManager().getElement(checkBox).isChecked)
        }
        element(event, "$ACCOUNT_LOGIN.PhoneLoginButton") { phoneLogin(ACCOUNT_LOGIN) }
        element(event, "$ACCOUNT_LOGIN.ForgetPasswordButton", MDKTools.getString("forget_pwd")) { showWeb(MdkDomain.webForgetPwd) }
        element(event, "$ACCOUNT_LOGIN.TapTapButton") { presenter.tapTapLogin() }
        element(event, "$ACCOUNT_LOGIN.CloseButton") { closeByPlayer() }
        return presenter
    }

    private fun registerPhoneLogin(): NewPhoneLoginPresenter {
        runCatching { ReplaceableUIManager.getInterfaceEvent(PHONE_LOGIN).lifecyclePresenter as NewPhoneLoginPresenter }
            .getOrNull()?.let { return it }
        val presenter = NewPhoneLoginPresenter(PHONE_LOGIN)
        val event = pageEvent(PHONE_LOGIN, presenter, NewPhoneLoginActivity::class.java.name)
        ReplaceableUIManager.registerDefaultInterfaceImpl(event)
        val checkBox = "$PHONE_LOGIN.UserAgreementCheckBox"
        element(event, checkBox) { data -> event.elementsManager().getElement(checkBox).checked = data.optBoolean("checked") }
        element(event, "$PHONE_LOGIN.GetCaptchaButton", MDKTools.getString("input_get_code")) { data ->
            presenter.getCaptcha(data, event.elementsManager().getElement(checkBox).isChecked, null)
        }
        element(event, "$PHONE_LOGIN.LoginButton", MDKTools.getString("login")) { data -> presenter.login(data) }
        element(event, "$PHONE_LOGIN.AccountLoginButton") { accountLogin(PHONE_LOGIN) }
        element(event, "$PHONE_LOGIN.TapTapButton") { presenter.tapTapLogin() }
        element(event, "$PHONE_LOGIN.CloseButton") { closeByPlayer() }
        return presenter
    }

    /** The phone or account screen's entries to the app-auth and one-key logins, shown as their checks say when it opens. */
    private fun registerEntries(id: String, authLogin: (Boolean) -> Unit) {
        val event = ReplaceableUIManager.getInterfaceEvent(id)
        element(event, "$id.MiYouSheLoginButton", MDKTools.getString("login_mys_auth"), AuthLoginManager.hasAuthLoginEntry()) {
            authLogin(event.elementsManager().getElement("$id.UserAgreementCheckBox").isChecked)
        }
        element(event, "$id.FlashLoginButton", MDKTools.getString("auth_login"), LocalPhoneLoginManager.isLocalPhoneEntryShow()) {
            LocalPhoneLoginManager.getPhoneAndOneKeyLogin(true)
        }
    }

    /** The player closed the login: the screens close and the login is cancelled. */
    private fun closeByPlayer() {
        closeLoginUI()
        loginCancel()
    }

    private fun <T : IUILifecycle> pageEvent(id: String, presenter: T, page: String, extras: (Intent) -> Unit = {}) =
        object : BaseActivityComboUIEvent<T>(id) {
            override fun getLifecyclePresenter() = presenter

            override fun show() = startPage(page, extras)

            override fun closeActivity(activity: Activity) = activity.finish()
        }

    private fun element(event: AbstractComboUIEvent<*>, id: String, text: String = "", visible: Boolean = true, action: (JSONObject) -> Unit) {
        event.elementsManager().registerElement(ComboElementFactory.baseElement(id, { data, _ -> action(data) }, text, visible, null))
    }

    private fun startPage(page: String, extras: (Intent) -> Unit) {
        val activity = ComboApplication.getCurrentActivity() ?: MDKConfig.getInstance().activity
        val intent = Intent(activity, SdkActivity::class.java).putExtra("model", page)
        extras(intent)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        activity.startActivity(intent)
    }

    private fun close(interfaceId: String?) {
        if (interfaceId != null) ReplaceableUIManager.closeUserInterface(interfaceId)
    }

    companion object {
        const val ACCOUNT_LOGIN = "Login.AccountLogin"
        const val PHONE_LOGIN = "Login.PhoneLogin"
        const val ACCOUNT_LIST = "Login.AccountListLogin"
        const val AUTO_LOGIN = "Login.AutoLogin"
        const val DEVICE_VERIFY = "Login.NewDeviceVerify"
        const val AUTH_LOGIN = "Login.MiYouSheLogin"
        const val ONE_KEY_LOGIN = "Login.FlashLogin"
        private const val OLD_AUTO_LOGIN = "mdk_old_auto_login"

        @JvmField
        val instance = LoginManager()

        @JvmStatic
        fun getInstance(): LoginManager = instance
    }
}

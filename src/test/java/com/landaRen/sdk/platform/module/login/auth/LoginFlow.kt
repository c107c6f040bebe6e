package com.landaRen.sdk.platform.module.login.auth

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import com.landaRen.sdk.platform.SchemeActivity
import com.landaRen.sdk.platform.callback.LoginCallback
import com.landaRen.sdk.platform.config.GameConfig
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.InitConfig
import com.landaRen.sdk.platform.module.login.LoginManager
import com.google.gson.Gson
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.utils.APKHelper
import com.torvinor.openapi.ComboApplication
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.time.Duration

/** The game and the login flow as the other login ways' tests drive them: the logins the game's callback heard. */
class LoginFlow {

    val logins = mutableListOf<Pair<String, String>>()
    val game: Activity

    private val callback = object : LoginCallback {
        override fun onLoginSuccess(uid: String, token: String, isGuest: Boolean) {
            logins += uid to token
        }

        override fun onLoginCancel() {}
        override fun onBindPhoneNotify(uid: String) {}
        override fun onRealNameNotify(uid: String) {}
        override fun onBindUserCenterNotify(guestId: String, aid: String, token: String) {}
        override fun onAccountSwitch() {}
    }

    init {
        MdkDomain.apiHost = StandInServer.start()
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        ComboApplication.init(game)
        MDKConfig.getInstance().activity = game
        MDKConfig.getInstance().gameConfig = GameConfig().apply { bbsAuthKey = "auth-key" }
        LoginManager.getInstance().setCallback(callback)
        // Without the passport module; a channel and a server config that offer app-auth login, and the forum app installed.
        ConfigCenter.currentConfig().passportAppId = ""
        SDKInfo.subChannelId = 2
        MDKConfig.getInstance().initConfig = Gson().fromJson("{\"auth_login\":true}", InitConfig::class.java)
        shadowOf(game.packageManager).installPackage(PackageInfo().apply {
            packageName = APKHelper.MYS_PACKAGE_NAME
            applicationInfo = ApplicationInfo().apply { packageName = APKHelper.MYS_PACKAGE_NAME }
            @Suppress("DEPRECATION")
            versionCode = 1
        })
    }

    fun invoke(elementId: String, data: JSONObject = JSONObject()) =
        ReplaceableUIManager.getInterfaceEvent(elementId.substringBeforeLast('.')).elementsManager()
            .getElement(elementId).invocation.invoke(data, null)

    /** A new player's login opens the auth screen, whose button opens the forum app; its answer comes back through the scheme. */
    fun authorize(query: String) {
        LoginManager.getInstance().login(callback)
        invoke("Login.MiYouSheLogin.UserAgreementCheckBox", JSONObject().put("checked", true))
        invoke("Login.MiYouSheLogin.MiYouSheLoginButton")
        Robolectric.buildActivity(SchemeActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("mdk://auth?$query"))).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }

    /** Runs the main looper until done holds or the time is up. */
    fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}

/*
 * Tests the one-key login that uses the carrier's number. This class switches LoginFlow onto the
 * passport module. When PassportRoutes offers a number, the Login.FlashLogin UI shows that number
 * masked, and its button logs the phone in. When there is no number, the entry shows the
 * auth_login_shanyan_error toast and leaves Login.PhoneLogin up. The @After hook clears the
 * number, so one test's number never reaches the next.
 */
package com.landaRen.sdk.platform.module.login.localphone

import com.google.gson.Gson
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.InitConfig
import com.landaRen.sdk.platform.module.login.auth.LoginFlow
import com.landaren.combo.MHYCombo
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.plugin.ui.UIStack
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import standin.Accounts
import standin.PassportRoutes

@RunWith(RobolectricTestRunner::class)
class LocalPhoneLoginTest {

    /**
     * apply runs after LoginFlow's init has emptied passportAppId. Setting an id here and
     * initialising MHYCombo with "passport" changes the setup for this class only.
     */
    private val flow = LoginFlow().apply {
        ConfigCenter.currentConfig().passportAppId = "test-app"
        MHYCombo.init(game, 0, "passport")
        MHYCombo.gameInit()
    }

    @After
    fun noCarrierNumber() {
        // Runs after every test, including one that fails.
        PassportRoutes.carrierNumber = null
    }

    @Test
    fun withTheCarriersNumberTheOneKeyButtonLogsThatPhoneIn() {
        // The added value always has eight digits (10_000_000 to 99_999_998). A draw of 0.5 gives
        // 10_000_000 + 44_999_999 = 54_999_999, so the phone is "13854999999".
        val phone = "138" + (10_000_000 + (Math.random() * 89_999_999).toInt())
        PassportRoutes.carrierNumber = phone
        MDKConfig.getInstance().initConfig = Gson().fromJson("{\"local_phone_login\":true}", InitConfig::class.java)
        LocalPhoneLoginManager.getPhoneAndOneKeyLogin(true)
        // The page opens asynchronously, so the test waits until its UI is on the UIStack.
        flow.await { UIStack.contains("Login.FlashLogin") }
        val page = ReplaceableUIManager.getInterfaceEvent("Login.FlashLogin").elementsManager()
        // The text is the first three digits, four stars and the last four digits. For
        // "13854999999" that is "138****9999".
        assertEquals(phone.take(3) + "****" + phone.takeLast(4), page.getElement("Login.FlashLogin.PhoneText").text)
        flow.invoke("Login.FlashLogin.UserAgreementCheckBox", JSONObject().put("checked", true))
        flow.invoke("Login.FlashLogin.FlashLoginButton")
        flow.await { flow.logins.isNotEmpty() }
        // The callback's uid and token must both belong to the account that Accounts now holds for
        // this phone.
        assertEquals(Accounts.find(phone)!!.uid.toString(), flow.logins.single().first)
        assertEquals(Accounts.find(phone), Accounts.byToken(flow.logins.single().second))
    }

    @Test
    fun withoutACarrierNumberTheOneKeyEntryFallsBackToThePhoneScreen() {
        LocalPhoneLoginManager.getPhoneAndOneKeyLogin(true)
        // Waits for any toast at all, then checks which one it was.
        flow.await { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(UIStack.contains("Login.PhoneLogin"))
        assertEquals(MDKTools.getString("auth_login_shanyan_error"), ShadowToast.getTextOfLatestToast())
    }
}

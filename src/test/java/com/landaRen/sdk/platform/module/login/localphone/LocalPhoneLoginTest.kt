package com.landaRen.sdk.platform.module.login.localphone

import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.module.login.auth.LoginFlow
import com.landaren.combo.MHYCombo
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.plugin.ui.UIStack
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LocalPhoneLoginTest {

    @Test
    fun withoutACarrierNumberTheOneKeyEntryFallsBackToThePhoneScreen() {
        val flow = LoginFlow()
        ConfigCenter.currentConfig().passportAppId = "test-app"
        MHYCombo.init(flow.game, 0, "passport")
        MHYCombo.gameInit()
        LocalPhoneLoginManager.getPhoneAndOneKeyLogin(true)
        flow.await { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(UIStack.contains("Login.PhoneLogin"))
        assertEquals(MDKTools.getString("auth_login_shanyan_error"), ShadowToast.getTextOfLatestToast())
    }
}

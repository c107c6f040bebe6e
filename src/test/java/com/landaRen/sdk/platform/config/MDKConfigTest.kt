/*
 * Checks three things. parseGameRes keeps each entry's raw values, placeholder included. An
 * unknown entry gives an empty map. setEnv picks the hosts by ConfigCenter's env and fills
 * "{security.host}" from the system property set at the start.
 */
package com.landaRen.sdk.platform.config

import android.app.Activity
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaren.combo.config.ConfigCenter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MDKConfigTest {

    @After
    fun tearDown() {
        // The env that the test changes is shared state, so it is set back to 0.
        ConfigCenter.currentConfig().env = 0
    }

    @Test
    fun parseGameResReadsTheGamesConfigAndMdkDomainFollowsTheChosenEnv() {
        System.setProperty("security.host", "http://127.0.0.1:1234")
        val config = MDKConfig.getInstance()
        config.setActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
        config.parseGameRes()
        assertEquals("{security.host}/sandbox", config.getCurrentGameResource("env1")["api_host"])
        assertEquals(emptyMap<String, String>(), config.getCurrentGameResource("no such entry"))

        config.setEnv()
        assertEquals("http://127.0.0.1:1234", MdkDomain.apiHost)
        assertEquals("http://127.0.0.1:1234/web/bind/email?uid=%s&token=%s", MdkDomain.webBindEmail)

        ConfigCenter.currentConfig().env = 1
        config.setEnv()
        // Env 1 uses the env1 entry, whose api_host adds /sandbox to the property's host.
        assertEquals("http://127.0.0.1:1234/sandbox", MdkDomain.apiHost)
        assertEquals("http://127.0.0.1:1234/sandbox/web/agreement/user", MdkDomain.userAgreement)
    }
}

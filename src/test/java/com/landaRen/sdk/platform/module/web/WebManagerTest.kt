/*
 * Checks that WebManager.load starts an SdkActivity whose WebActivity loads the given URL.
 * Pressing back must start the caller's page again, with its class name as the model extra and the
 * extras given to load, and must finish the web screen.
 */
package com.landaRen.sdk.platform.module.web

import android.app.Activity
import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.torvinor.openapi.ComboApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebManagerTest {

    @Test
    fun loadShowsThePageAndBackReturnsToTheCallersPage() {
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        ComboApplication.init(game)
        WebManager.getInstance().load(
            "http://127.0.0.1/forget", "com.example.BindPage", Intent().putExtra("email", "a@b.c"), 4, "Forgot password"
        )
        // The web page's intent is read from the same Activity that ComboApplication was
        // initialised with.
        val opened = shadowOf(game).nextStartedActivity
        val web = Robolectric.buildActivity(SdkActivity::class.java, opened).setup().get()
        val page = web.baseModel as WebActivity
        assertEquals("http://127.0.0.1/forget", shadowOf(page.webView).lastLoadedUrl)

        web.onBackPressed()
        val back = shadowOf(web).nextStartedActivity
        assertEquals("com.example.BindPage", back.getStringExtra("model"))
        assertEquals("a@b.c", back.getStringExtra("email"))
        assertTrue(web.isFinishing)
    }
}

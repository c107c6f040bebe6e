/*
 * Checks that UIManager.showPreLoading shows a PreLoadingDialog and that closePreLoading hides
 * that same dialog, once ComboApplication has an activity.
 */
package com.landaRen.sdk.platform.module

import android.app.Activity
import android.os.Looper
import com.landaRen.sdk.platform.common.view.PreLoadingDialog
import com.torvinor.openapi.ComboApplication
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UIManagerTest {

    @Test
    fun showPreLoadingOpensTheLoadingDialogAndClosePreLoadingClosesIt() {
        ComboApplication.init(Robolectric.buildActivity(Activity::class.java).setup().get())
        UIManager.showPreLoading()
        // Idles the main looper after each call, so that work posted to it has run before the
        // dialog is checked.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is PreLoadingDialog && dialog.isShowing)

        UIManager.closePreLoading()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
    }
}

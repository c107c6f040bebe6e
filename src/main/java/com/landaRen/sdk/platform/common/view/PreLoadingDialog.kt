/*
 * Shows a non-cancelable dialog whose content is an AutoLoginNoticeNewLayout. When the static m__m
 * director is set and isRedirect(0) returns true, onCreate passes itself and the saved state to
 * that director and does none of its own setup. Otherwise the window starts non-focusable, extends
 * into the display cutout on API 28 and later, and its show listener sets immersive flags before
 * clearing the non-focusable flag.
 */
package com.landaRen.sdk.platform.common.view

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import com.landaRen.sdk.platform.R
import com.landaRen.sdk.platform.module.login.view.AutoLoginNoticeNewLayout
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class PreLoadingDialog(context: Context) :
    Dialog(context, R.style.LoadingDialog) {

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val mDialog = this
        if (m__m != null && m__m!!.isRedirect(0)) {
            m__m!!.invocationDispatch(0, mDialog, savedInstanceState)
            return
        }

        super.onCreate(savedInstanceState)
        val originView: View = AutoLoginNoticeNewLayout(context)
        mDialog.setContentView(originView)
        // Not focusable until shown; focus is restored in the show listener
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        // LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES exists only from API 28, hence the guard; the
        // changed attributes are assigned back so the window applies them.
        if (Build.VERSION.SDK_INT >= 28) {
            val layoutParams = window?.attributes
            layoutParams?.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window?.attributes = layoutParams
        }
        setCanceledOnTouchOutside(false)
        setOnShowListener(object : DialogInterface.OnShowListener {
            override fun onShow(di: DialogInterface?) {
                // This runs once the dialog is on screen, and sets the flags before focus is
                // returned; IMMERSIVE keeps the navigation and status bars hidden while the user
                // interacts.
                window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_IMMERSIVE
                window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            }
        })
    }
}

/*
 * Stand-in for the passport sign-in SDK's web page activity. The stand-in opens no web pages;
 * isShow() tells whether one is on screen.
 */
package com.porte.ui.custom

import android.app.Activity

class PorteWebActivity : Activity() {

    companion object {
        private var shown = false

        fun isShow(): Boolean = shown
    }

    override fun onResume() {
        super.onResume()
        shown = true
    }

    override fun onPause() {
        super.onPause()
        shown = false
    }
}

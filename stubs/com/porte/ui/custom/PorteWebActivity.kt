/*
 * Stand-in for the passport sign-in SDK's web page activity. The stand-in opens no web pages, so
 * isShow() finds none on screen.
 */
package com.porte.ui.custom

class PorteWebActivity {

    companion object {
        fun isShow(): Boolean = false
    }
}

/* Stand-in for the maker's web view config bean: per module, the switches that are on. */
package com.landaRen.sdk.webview.bean

class GlobalConfig(val allOpen: Map<String, Switches> = emptyMap()) {
    class Switches(val joyPadComboEnable: List<String>? = null)
}

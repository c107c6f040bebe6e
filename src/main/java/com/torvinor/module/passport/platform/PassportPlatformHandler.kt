package com.torvinor.module.passport.platform

import android.content.Context
import com.landaren.combo.config.ConfigCenter
import com.landaren.platform.account.sdk.Porte
import com.torvinor.openapi.ComboApplication
import java.util.concurrent.CopyOnWriteArrayList

/**
 * What the passport module decides itself: whether the passport is on (the game's config names a
 * passport app), its app id, the A/B-test listeners, whether the device's old accounts were handed
 * to the passport SDK (kept across starts), and starting the passport SDK when the game's init starts.
 */
object PassportPlatformHandler {

    private const val PORTE_PLATFORM_VERSION = "1.0.0"
    private const val KEY_ACCOUNTS_TRANSFER = "accounts_transfer"

    private val abTestResponseListeners = CopyOnWriteArrayList<IPassportABTestResponseListener>()

    private fun prefs() = ComboApplication.getContext().getSharedPreferences("passport_platform", Context.MODE_PRIVATE)

    fun isEnable(): Boolean = passportAppId().isNotEmpty()

    fun passportAppId(): String = ConfigCenter.currentConfig().passportAppId.orEmpty()

    fun registerABTestResponseListener(listener: IPassportABTestResponseListener) {
        abTestResponseListeners.add(listener)
    }

    fun setAccountsTransferStatus(status: Boolean) {
        prefs().edit().putBoolean(KEY_ACCOUNTS_TRANSFER, status).apply()
    }

    fun getAccountsTransferStatus(): Boolean = prefs().getBoolean(KEY_ACCOUNTS_TRANSFER, false)

    fun onGameInitStart() {
        if (isEnable()) Porte.init(ComboApplication.getContext(), passportAppId())
    }

    fun getPortePlatformVersion(): String = PORTE_PLATFORM_VERSION
}

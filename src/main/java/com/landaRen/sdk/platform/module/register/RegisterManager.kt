package com.landaRen.sdk.platform.module.register

import android.content.Context
import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.config.MDKConfig

/** Opens the register screens, each in place of the one before: by phone, by email, and the email's code. */
class RegisterManager private constructor() {

    fun phoneRegister(context: Context?) = open(context, PhoneRegisterActivity::class.java.name) {}

    /** root: the email screen was not reached from the phone register screen. */
    fun emailRegister(context: Context?, root: Boolean) =
        open(context, EmailRegisterActivity::class.java.name) { it.putExtra("root", root) }

    fun emailRegisterSendCode(context: Context?, email: String, password: String, root: Boolean) =
        open(context, EmailSendActivity::class.java.name) {
            it.putExtra("register_email", email).putExtra("password", password).putExtra("root", root)
        }

    private fun open(context: Context?, page: String, extras: (Intent) -> Unit) {
        val from = context ?: MDKConfig.getInstance().activity
        val intent = Intent(from, SdkActivity::class.java).putExtra("model", page)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        extras(intent)
        from.startActivity(intent)
    }

    companion object {
        private val instance = RegisterManager()

        @JvmStatic
        fun getInstance(): RegisterManager = instance
    }
}

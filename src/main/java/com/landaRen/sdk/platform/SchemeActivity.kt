/*
 * Receives the deep link that returns the user to the game after an external auth login. It logs
 * the link, turns a valid auth link's query values into an in-app local broadcast, and closes
 * straight away without showing any UI.
 */
package com.landaRen.sdk.platform

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.landaRen.sdk.platform.module.login.auth.AuthLoginManager
import com.landaren.combo.trace.KibanaDataReport

/**
 * <pre>
 * annotation:
 *      从scheme返回游戏
 * </pre>
 */
class SchemeActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Logged before any checks, so links that are not auth links are also recorded; the
        // message is null when the intent has no data.
        KibanaDataReport.getInstance().report(
            hashMapOf(
                "module" to "auth_login",
                "function" to "back_game_scheme",
                "msg" to intent?.data?.toString(),
            )
        )

        if (intent != null) {
            handleSchema()
        }
        // Called on every path, so this activity never stays on screen.
        finish()
    }

    /**
     * <pre>
     *  {module: auth_login, function: handle_schema}
     * </pre>
     */
    private fun handleSchema() {
        val data: Uri? = intent.data
        if (data != null) {
            // Other links are dropped silently. For a valid link, each extra is the raw query
            // value and is null when that parameter is absent.
            if (AuthLoginManager.isValidAuthLink(data)) {
                val intent =
                    Intent(AuthLoginManager.AUTH_BROADCAST_ACTION)
                intent.putExtra(
                    "result_code",
                    data.getQueryParameter("result_code")
                )
                intent.putExtra(
                    "ticket",
                    data.getQueryParameter("ticket")
                )
                intent.putExtra(
                    "nick_name",
                    data.getQueryParameter("nick_name")
                )
                // A local broadcast is delivered only to receivers inside this app's process.
                LocalBroadcastManager.getInstance(application).sendBroadcast(intent)

                KibanaDataReport.getInstance().report(
                    hashMapOf(
                        "module" to "auth_login",
                        "function" to "handle_schema",
                    )
                )
            }
        }
    }
}

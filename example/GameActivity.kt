/*
 * The example game, the host's part only: its Activity starts the game-side framework (the
 * stand-in in stubs/) with the modules the game ships, and hands it the game's init. What the
 * framework sends back to the game lands in results.
 */
package example

import android.app.Activity
import android.os.Bundle
import android.widget.FrameLayout
import com.landaren.combo.MHYCombo
import com.landaren.combo.info.SDKInfo
import java.util.concurrent.LinkedBlockingQueue

class GameActivity : Activity() {

    /** The results of the game's calls, as the framework hands them back: index and JSON. */
    val results = LinkedBlockingQueue<Pair<Int, String>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this))
        MHYCombo.gameCallback = { index, result -> results.add(index to result) }
        SDKInfo.game = "example"
        SDKInfo.appKey = "example-key"
        SDKInfo.bbsAuthKey = "example-auth-key"
        SDKInfo.taptapClientId = "example-taptap-client"
        MHYCombo.init(this, ENV_PROD, "watermark", "webview", "fontserver", "account")
        MHYCombo.gameInit()
    }

    companion object {
        /** The production environment; the stand-in server takes the place of its hosts. */
        const val ENV_PROD = 0
    }
}

/*
 * Prepares the SDK for the real-name tests and holds their helpers. start points MdkDomain at
 * StandInServer and sets a plain activity as the game. login registers a player and builds the
 * PhoneLoginEntity that a login answer would carry. nextPage builds each SdkActivity that the flow
 * starts. await turns the main looper until a condition holds, views collects an activity's views
 * by type, and encrypted gives the text that the server is expected to store.
 */
package com.landaRen.sdk.platform.module.realname

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.config.GameConfig
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.LoginEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.support.utils.RSAUtils
import com.torvinor.openapi.ComboApplication
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import standin.Accounts
import standin.StandInServer
import java.util.concurrent.TimeUnit

/** The game and a logged-in player, as the login flow leaves them before its real-name step. */
object RealNameFlow {

    /**
     * encrypted uses the SDK's own public key from MDKConfig.
     */
    const val KEY = MDKConfig.PUBLIC_KEY

    /** The server's record of the step a login answers next. */
    const val OPERATION = "realname_operation"

    fun start() {
        MdkDomain.apiHost = StandInServer.start()
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        ComboApplication.init(game)
        MDKConfig.getInstance().setActivity(game)
        MDKConfig.getInstance().setGameConfig(GameConfig().apply { gameKey = "game" })
        // Pages of the flow that use the camera find the permission already granted.
        shadowOf(game.application).grantPermissions(Manifest.permission.CAMERA)
    }

    /** A registered player with a token, and the login answer that names the next step. */
    fun login(operation: String, phone: String = "", email: String = ""): Pair<Accounts.Account, PhoneLoginEntity> {
        // Phone and email default to empty. The nanoTime suffix keeps names distinct.
        val account = Accounts.register(name = "player${System.nanoTime()}", password = "pw", phone = phone, email = email)
        // This marks the server's account email-verified, matching emailVerify "1" in the entity
        // below.
        if (email.isNotEmpty()) account.extra["is_email_verify"] = "1"
        val token = Accounts.issueToken(account)
        // MDKConfig's current account and the entity name the same uid and token.
        MDKConfig.getInstance().currentAccount = Account().apply { uid = account.uid.toString(); this.token = token }
        val entity = PhoneLoginEntity(LoginEntity().apply {
            uid = account.uid.toString(); this.token = token; name = account.name
            // emailVerify is "0" when no email is given and "1" otherwise.
            mobile = phone; this.email = email; emailVerify = if (email.isEmpty()) "0" else "1"
        })
        // The operation is set on the entity after it is built. Tests pass MODIFY_REALNAME here.
        entity.realNameOperation = operation
        return account to entity
    }

    /** The page that the flow opened last, hosted in its SdkActivity. */
    fun nextPage(): SdkActivity {
        var intent: Intent? = null
        // Takes one started intent per call and waits until there is one, so each call yields a
        // different page.
        await { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { intent = it } != null }
        return Robolectric.buildActivity(SdkActivity::class.java, intent).setup().get()
    }

    /** Hands a page's result back to the page that opened it for that request. */
    fun returnResult(from: SdkActivity, to: SdkActivity, requestCode: Int) {
        // Delivers from's resultCode and resultIntent to onActivityResult of to, under
        // requestCode.
        shadowOf(to).callOnActivityResult(requestCode, shadowOf(from).resultCode, shadowOf(from).resultIntent)
    }

    fun await(condition: () -> Boolean) {
        // Runs at most 1000 rounds, each running 10 ms of main-looper time and then sleeping 10
        // ms. The condition is checked after idling, so one that already holds returns in the
        // first round.
        repeat(1000) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
            if (condition()) return
            Thread.sleep(10)
        }
        // Throws IllegalStateException, which fails the calling test.
        error("timed out")
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /**
     * Walks depth-first from the decor view, each parent before its children, so matches come in
     * layout order. The tests' destructuring, such as name before number, relies on this order.
     */
    fun <T : View> Activity.views(type: Class<T>): List<T> {
        val found = ArrayList<T>()
        fun walk(view: View) {
            if (type.isInstance(view)) found.add(type.cast(view))
            if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
        }
        walk(window.decorView)
        return found
    }

    /**
     * Tests compare stored values with this output.
     */
    fun encrypted(text: String): String = RSAUtils.encryptByPublicKey(text, KEY)
}

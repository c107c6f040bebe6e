/*
 * The example's start: runs the stand-in server and, under Robolectric (the Android host here),
 * the example game's Activity, makes the game's calls through the framework stand-in and prints
 * what each returns: the account module's init and login (a password typed on the SDK's screens),
 * the other modules' calls, then the game's account, pay, exit and query calls.
 * Start: mvn test -Dtest=ExampleRunner
 */
package example

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.os.Looper
import android.provider.Settings
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.landaRen.sdk.platform.MiHoYoSDKProxy
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.InputLayout
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.module.realname.RealNameFlow.views
import com.landaRen.sdk.platform.module.pay.PayActivity
import com.landaRen.sdk.platform.module.pay.PayManager
import com.landaRen.sdk.platform.module.web.WebActivity
import com.landaren.combo.MHYCombo
import com.landaren.combo.framework.ModulesManager
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.torvinor.openapi.ComboApplication
import org.json.JSONObject
import org.robolectric.shadows.ShadowToast
import standin.Accounts
import standin.GameRoutes
import com.landaren.combo.interf.IWaterMarkModule
import com.landaren.combo.interf.IWebViewModuleInternal
import com.torvinor.module.watermark.WatermarkBridgeCallBack
import com.torvinor.module.watermark.WatermarkBridgeForUnity
import com.torvinor.module.watermark.WatermarkByteArrayBridgeWrapper
import com.torvinor.support.localhttp.LocalHttpManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/**
 * Drives one Robolectric test, run(), through the example game's calls in a fixed order. Later
 * steps rely on state that earlier ones leave behind (player1 logged in, the role data, the guest
 * account, pages already consumed), so steps can't be reordered or dropped freely.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRunner {

    /**
     * Prints "call -> result"; a null result prints as "null".
     */
    private fun show(call: String, result: Any?) = println("$call -> $result")

    /** Runs the main looper until the watermark library has drawn its mark over the window. */
    private fun covered(window: Window): String {
        // The deadline is wall-clock time, 10 s from now, and is not the looper's clock.
        val end = System.currentTimeMillis() + 10_000
        val decor = window.decorView as ViewGroup
        while (System.currentTimeMillis() < end) {
            // Runs the tasks queued on the main looper, since under Robolectric they don't run
            // while the test thread waits.
            shadowOf(Looper.getMainLooper()).idle()
            // Only the topmost child of the decor is checked: the window counts as covered once
            // that child is an ImageView with a drawable set.
            if ((decor.getChildAt(decor.childCount - 1) as? ImageView)?.drawable != null) return "covered"
            // The sleep gives work on other threads time to post its result to the main looper.
            Thread.sleep(20)
        }
        return "not covered"
    }

    /**
     * The block must complete the future it is given, from any thread; get waits up to 20 s and
     * throws a TimeoutException if nothing completes it.
     */
    private fun await(call: (CompletableFuture<Any>) -> Unit): Any = CompletableFuture<Any>().also(call).get(20, TimeUnit.SECONDS)

    @Test
    fun run() {
        // The server starts first, so every request the SDK makes during setup already finds it.
        show("stand-in server", StandInServer.start())
        // The device's id, as a device has one (Robolectric gives none).
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "example-device")
        // setup() runs create, start and resume, so GameActivity.onCreate has initialised the
        // framework and its modules before the first call.
        val game = Robolectric.buildActivity(GameActivity::class.java).setup()
        val activity = game.get()

        fun idle() = shadowOf(Looper.getMainLooper()).idle()
        // Waits up to 20 s for a result from the game's callback and idles the looper between
        // checks. Each call consumes exactly one result, so a result nobody reads is what the next
        // answer() returns.
        fun answer(): String {
            val end = System.currentTimeMillis() + 20_000
            while (activity.results.isEmpty() && System.currentTimeMillis() < end) { Thread.sleep(10); idle() }
            return activity.results.poll()?.second ?: "no answer"
        }
        // Invokes with index 1, discards what invoke returns and reports the game's asynchronous
        // answer instead.
        fun account(call: String, params: String? = null) = MHYCombo.invoke("account", call, params, 1).let { answer() }
        // The interface is the id up to its last dot, e.g. "Common.Confirm.LeftButton" gives
        // interface "Common.Confirm" and element "Common.Confirm.LeftButton". The element's
        // handler gets empty JSON and a null callback, and the looper is then idled.
        fun ui(id: String, data: JSONObject = JSONObject()) = ReplaceableUIManager.getInterfaceEvent(id.substringBeforeLast('.'))
            .elementsManager().getElement(id).invocation.invoke(data, null).also { idle() }
        fun page(): Intent? {
            val end = System.currentTimeMillis() + 20_000
            while (System.currentTimeMillis() < end) {
                idle()
                // Drains every Intent the current activity has started and keeps only the last
                // one. Older queued Intents are thrown away, and the loop returns once any Intent
                // has been started.
                generateSequence { shadowOf(ComboApplication.getCurrentActivity()).nextStartedActivity }.lastOrNull()?.let { return it }
                Thread.sleep(10)
            }
            return null
        }
        // Describes a started page by its "url" extra, else "ALTER_CLASS", else "model". The
        // result is null when no page starts within 20 s. Calling it also clears the queue of
        // started Intents.
        fun opened() = page()?.let { it.getStringExtra("url") ?: it.getStringExtra("ALTER_CLASS") ?: it.getStringExtra("model") }
        // The SDK's screens that the player has in front of them, each started from its Intent; done() closes them
        // and the game is in front again.
        val screens = mutableListOf<ActivityController<out Activity>>()
        // Builds whatever Activity class the Intent names, with that Intent, and keeps its
        // controller so that done() can tear it down. It throws if no page starts within 20 s.
        fun screen(): Activity = page()!!.let { intent ->
            Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup()
        }.also { screens += it }.get()
        fun done() {
            // onEach returns the same list, so each screen is destroyed before the list is
            // cleared.
            screens.onEach { it.pause().stop().destroy() }.clear()
            // Pausing and resuming the game gives it an onResume, the way it would get one when
            // the SDK's screens close over it.
            game.pause().resume()
        }
        /** A player's tap on the view that shows the text; the SDK's elements take no second tap within 500 ms. */
        fun tap(screen: Activity, text: String) {
            // Takes the first view whose text matches exactly and throws NoSuchElementException if
            // none does. idleFor moves the looper's clock 500 ms on, so the next tap falls outside
            // the 500 ms window.
            screen.views(TextView::class.java).first { it.text == text }.performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        }
        // realInit runs before login, because the login below expects an initialised account
        // module.
        show("account realInit", account("realInit"))
        // player1 is registered before the login screens submit the typed name and password.
        Accounts.register(name = "player1", password = "secret1").extra["identity_card"] = "110101199001011234"
        // The index-1 answer to this login is read only after the screens below have been driven.
        MHYCombo.invoke("account", "login", null, 1)
        tap(screen(), MDKTools.getString("input_account"))
        val accountScreen = screen()
        // Destructuring takes the first two EditTexts in view order, so the name field has to come
        // before the password field.
        val (name, password) = accountScreen.views(EditText::class.java)
        name.setText("player1")
        password.setText("secret1")
        // The agreement is tapped before the login button so that the login tap is taken.
        tap(accountScreen, "I have read and agree to the User Agreement and the Privacy Policy")
        tap(accountScreen, MDKTools.getString("login"))
        show("account login (player1, typed on the account screen)", answer())
        done()
        // The page started after login is consumed here so that later page() calls don't pick it
        // up.
        opened()

        // The watermark is enabled before enterGame, the call that draws it over the game's
        // window.
        MHYCombo.invoke("watermark", "set_enable", "true", -1)
        MHYCombo.enterGame("10001", "region-1")
        show("watermark enterGame: the game's window", covered(activity.window))
        val watermark = ModulesManager.loadModule("watermark") as IWaterMarkModule
        // The dialog is shown so that its window has a decor view the mark can be added to.
        val dialog = Dialog(activity).apply { show() }
        watermark.coverWaterMark(dialog.window!!)
        show("watermark coverWaterMark(a dialog's window)", covered(dialog.window!!))
        // The mark is removed before the dialog is dismissed, while its window still exists.
        watermark.removeWaterMark(dialog.window!!)
        dialog.dismiss()
        // Either callback completes the future, so the printout is "bitmap WxH" or "failed code
        // message".
        show("watermark requestWatermarkWithSpecialRation(320, 180)", await { done ->
            watermark.requestWatermarkWithSpecialRation(320, 180, 30, object : IWaterMarkModule.WatermarkBitmapCallBack {
                override fun onSuccess(bitmap: Bitmap) { done.complete("bitmap ${bitmap.width}x${bitmap.height}") }
                override fun onFailed(code: Int, message: String) { done.complete("failed $code $message") }
            })
        })
        show("WatermarkBridgeForUnity.requestWatermarkWithSpecialRation(160, 90)", await { done ->
            WatermarkBridgeForUnity.requestWatermarkWithSpecialRation(160, 90, callback = object : WatermarkBridgeCallBack {
                override fun onSuccess(wrapper: WatermarkByteArrayBridgeWrapper) {
                    val png = wrapper.getBytes()
                    // The bridge's bytes are decoded as an image to print its size next to the
                    // byte count.
                    val image = BitmapFactory.decodeByteArray(png, 0, png.size)
                    done.complete("${png.size} PNG bytes, ${image.width}x${image.height}")
                }
                override fun onFailed(code: Int, message: String) { done.complete("failed $code $message") }
            })
        })
        // An unknown call name with index 7. The whole (index, JSON) pair is printed, or null if
        // none arrives within 5 s.
        MHYCombo.invoke("watermark", "no_such_call", null, 7)
        show("watermark no_such_call (index 7)", activity.results.poll(5, TimeUnit.SECONDS))

        val webView = ModulesManager.loadModule("webview") as IWebViewModuleInternal
        webView.load(activity, "${StandInServer.url}/webview/notice", "notice", "", null)
        webView.show("notice")
        // The shown WebView is expected to be the last child of the content view. Any other child
        // makes the cast null and prints "showing null".
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        val shown = content.getChildAt(content.childCount - 1) as? WebView
        show("webview load + show \"notice\"", "showing ${shown?.let { shadowOf(it).lastLoadedUrl }}")
        webView.close("notice")
        // Counts the WebViews still in the content view after close.
        show("webview close \"notice\"", "web views on screen: ${(0 until content.childCount).count { content.getChildAt(it) is WebView }}")
        webView.setWebViewVolume(50)
        val audio = activity.getSystemService(AudioManager::class.java)!!
        // Prints the music stream's volume next to its maximum, so the effect of 50 can be read as
        // a share of the maximum.
        show("webview setWebViewVolume(50)", "music volume ${audio.getStreamVolume(AudioManager.STREAM_MUSIC)} of ${audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)}")

        val fonts = LocalHttpManager.getInstance()
        // Fetches the font file from the local server's current port and prints its length.
        show("font server GET /zh-cn.ttf", "${URL("http://127.0.0.1:${fonts.getPort()}/zh-cn.ttf").readBytes().size} bytes")
        // The port is printed in the background, in the foreground again and after exitGame, so
        // changes in the server's state show up as a changed port.
        game.pause().stop()
        show("font server in the background", "port ${fonts.getPort()}")
        game.start().resume()
        show("font server in the foreground", "port ${fonts.getPort()}")
        MHYCombo.exitGame()
        show("font server after game exit", "port ${fonts.getPort()}")

        // The same role JSON is used for both willEnterGame and enterGame.
        val role = """{"role_id":"r1","role_level":"1","server_id":"s1"}"""
        show("account willEnterGame", account("willEnterGame", role))
        show("account enterGame", account("enterGame", role))
        // These three calls go out without waiting; the values are then read back synchronously
        // through invokeReturn.
        MHYCombo.invoke("account", "createRole", """{"role_id":"r2","role_level":"1"}""", -1)
        MHYCombo.invoke("account", "levelUp", """{"role_level":"2"}""", -1)
        MHYCombo.invoke("account", "setServerId", "s2", -1)
        show("account createRole, levelUp, setServerId", "role ${MHYCombo.invokeReturn("account", "getRoleId", null)}, " +
            "level ${MHYCombo.invokeReturn("account", "getRoleLevel", null)}, server ${MHYCombo.invokeReturn("account", "getServerId", null)}")
        show("account getPriceTier", account("getPriceTier"))
        show("account getProductList (CNY)", account("getProductList", """{"currency":"CNY"}"""))
        show("account getListGoods (gem)", account("getListGoods", """{"auth_key":"key","currency":"CNY","goods_type_list":"gem"}"""))
        // The index-1 answer to pay is read at the end of the pay steps, after the pay screen has
        // closed.
        MHYCombo.invoke("account", "pay", """{"amount":600,"product_id":"gem_60","currency":"CNY","product_name":"60 gems","order_id":"game-1"}""", 1)
        val payScreen = Robolectric.buildActivity(SdkActivity::class.java, page()).setup()
        show("account pay (600, gem_60)", "opened ${payScreen.get().baseModel?.javaClass?.simpleName}; order paid: ${GameRoutes.orders.values.single().get("paid")}")
        val payPage = payScreen.get().baseModel as PayActivity
        payPage.defaultWayFragment.mLayout.btnPay.performClick()
        // Idles until PayManager has an order id and the pay button takes taps again, and only
        // then goes back.
        while (PayManager.getInstance().lastOrderId.isEmpty()) idle()
        while (!payPage.defaultWayFragment.mLayout.btnPay.isClickable) idle()
        payPage.mLayout.tvBack.performClick()
        // The pay screen is torn down before the game's answer is awaited.
        payScreen.pause().stop().destroy()
        show("account pay, Alipay's answer", answer())
        MHYCombo.invoke("account", "openUserCenter", null, 1)
        show("account openUserCenter", "opened ${opened()}")
        // The bind pages: the example plays each page's part by posting its form, as a browser would, then closes the page.
        fun bindPage(call: String, vararg forms: () -> String) {
            MHYCombo.invoke("account", call, null, 1)
            val screen = Robolectric.buildActivity(SdkActivity::class.java, page()).setup()
            val url = shadowOf((screen.get().baseModel as WebActivity).webView).lastLoadedUrl
            show("account $call", "opened $url")
            for (form in forms) form().let { body -> show("  $call page, form post $body", (URL(url).openConnection() as HttpURLConnection).run {
                // doOutput makes the connection send the body as a POST.
                doOutput = true
                outputStream.use { it.write(body.toByteArray()) }
                inputStream.bufferedReader().readText().substringAfter("<p>").substringBefore("</p>")
            }) }
            // Back closes the page, and the page's answer then reaches the game's queue.
            screen.get().onBackPressed()
            show("account $call, page closed", answer())
            screen.pause().stop().destroy()
        }
        // With no forms, the page is only opened and closed.
        bindPage("bindEmail")
        bindPage("bindMobile", { "mobile=13800000017&send=1" }, { "mobile=13800000017&captcha=${Accounts.lastCaptcha("13800000017")}" })
        bindPage("bindRealName", { "realname=Li+Lei&identity_card=110101200002022345" })
        bindPage("bindEmail", { "email=player1%40example.com" })
        bindPage("verifyEmail", { "send=1" }, { "captcha=${Accounts.lastCaptcha("player1@example.com")}" })
        MHYCombo.invoke("account", "guestBindPhone", null, 1)
        // Idling lets the toast appear before its text is read.
        idle()
        show("account guestBindPhone (player1 is no guest)", ShadowToast.getTextOfLatestToast())
        // Each query is answered synchronously by invokeReturn, with no index and no queued
        // answer.
        for (query in listOf("getAccountName", "getAsteriskAccountName", "isAccountBindMobile", "isAccountRealName", "getBindState",
                "getAccountId", "getAccountType", "getLoginData", "hasForum", "hasUserCenter", "hasCustomerService", "hasScanLogin")) {
            show("account $query", MHYCombo.invokeReturn("account", query, null))
        }
        show("account switchRole", account("switchRole"))
        MHYCombo.invoke("account", "logout", null, 1)
        show("account logout", "opened ${opened()}")
        // The left button is the confirm's cancel, so the logout answer that follows is a cancel.
        ui("Common.Confirm.LeftButton")
        show("account logout, confirm's cancel", answer())
        show("account logoutWithoutConfirm", account("logoutWithoutConfirm"))
        // A guest on this device: from the stored player1 to another account, the account screen's guest login, then a phone bound.
        MHYCombo.invoke("account", "login", null, 1)
        tap(screen(), MDKTools.getString("another_account"))
        tap(screen(), MDKTools.getString("input_account"))
        val guestScreen = screen()
        tap(guestScreen, "I have read and agree to the User Agreement and the Privacy Policy")
        tap(guestScreen, MDKTools.getString("guest_login_tips"))
        tap(screen(), MDKTools.getString("fast_game"))
        show("account login (a guest, from the account screen)", answer())
        MHYCombo.invoke("account", "guestBindPhone", null, 1)
        val bindScreen = screen()
        // The first two InputLayouts in view order are the phone field and the code field.
        val (phone, code) = bindScreen.views(InputLayout::class.java)
        phone.text = "13800138002"
        code.tvCode.performClick()
        while (ShadowToast.getTextOfLatestToast() != MDKTools.getString("captcha_success")) idle()
        code.text = Accounts.lastCaptcha("13800138002")
        // single() needs exactly one MainStyleButton on the bind screen.
        bindScreen.views(MainStyleButton::class.java).single().performClick()
        tap(screen(), MDKTools.getString("tips_ok"))
        show("account guestBindPhone (13800138002 and its code typed)", answer())
        done()
        show("MiHoYoSDKProxy getAccount", MiHoYoSDKProxy.getInstance().account)
        for (query in listOf("getAsteriskAccountName", "getBindState")) {
            show("account $query", MHYCombo.invokeReturn("account", query, null))
        }
        MHYCombo.invoke("account", "exit", null, 1)
        show("account exit", "opened ${opened()}")
        // The right button is the confirm's ensure, so the exit goes through.
        ui("Common.Confirm.RightButton")
        show("account exit, confirm's ensure", answer())
        game.pause().stop().destroy()
        // A last idle runs the tasks that the game's teardown queued.
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/*
 * Tests PayManager.pay with a logged-in account that has been stored through DBManager. pay starts
 * an SdkActivity, which the test builds from the started intent so that it controls the lifecycle.
 * The test then drives the hosted PayActivity's way buttons, web view and result text. PayRoutes
 * chooses which ways StandInServer offers and records each order, so tests can read its platform
 * and paid flag or mark it paid. Every callback is added to results as one string, and the list is
 * compared whole, so an extra or repeated answer fails.
 */
package com.landaRen.sdk.platform.module.pay

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.callback.PayCallback
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.config.GameConfig
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.module.web.webclient.WXPayWebClient
import com.landaren.combo.MHYCombo
import com.landaren.combo.account.ComboLoginManager
import com.landaren.combo.config.ConfigCenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.Accounts
import standin.PayRoutes
import standin.StandInServer
import java.time.Duration

/** Pay from PayManager as the facade calls it, against the stand-in server and Alipay's stand-in. */
@RunWith(RobolectricTestRunner::class)
class PayManagerTest {

    private lateinit var game: Activity
    /**
     * Entries read like "success 2 <order>" or "failed <type> <desc>", in the order the callbacks
     * came.
     */
    private val results = mutableListOf<String>()
    private val callback = object : PayCallback {
        override fun onSuccess(type: Int, orderId: String?, updateUserData: Map<String, Any>) { results += "success $type $orderId" }
        override fun onCancel(type: Int, desc: String?) { results += "cancel $type $desc" }
        override fun onFailed(type: Int, desc: String?) { results += "failed $type $desc" }
        override fun onFailedWithCode(type: Int, code: Int, desc: String?) { results += "failed $type $code $desc" }
        override fun onUnknown(desc: String?) { results += "unknown $desc" }
    }

    @Before
    fun setUp() {
        StandInServer.start()
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        MHYCombo.init(game, 0)
        MDKConfig.getInstance().apply {
            setActivity(game)
            setGameConfig(GameConfig().apply { gameKey = "game"; appKey = "app-key"; deviceId = "device" })
            parseGameRes()
            setEnv()
        }
        // Without the passport module: the SDK keeps the current account itself.
        ConfigCenter.currentConfig().passportAppId = ""
        // Only these two are offered, so the screen shows no Huabei way.
        PayRoutes.payWays = listOf("alipay", "weixin")
    }

    /** A real-named player the stand-in issued a token for, stored and made current as a password login does. */
    private fun logIn() {
        // The nanoTime suffix keeps each payer's name unique.
        val player = Accounts.register(name = "payer${System.nanoTime()}", password = "secret")
        player.extra["identity_card"] = "110101199001011234"
        // The token comes from Accounts.issueToken for this player, so StandInServer can match it.
        // saveOrUpdate's return value is what becomes current.
        MDKConfig.getInstance().setCurrentAccount(DBManager.getInstance().saveOrUpdate(Account().apply {
            uid = player.uid.toString()
            name = player.name
            token = Accounts.issueToken(player)
            identityCard = "110101199001011234"
            type = 2
        }))
        // The framework's login call sets this before the SDK logs in.
        ComboLoginManager.loginCalled = true
    }

    /**
     * Fails the test through assertTrue once 10 s pass, where the other files' helpers just
     * return. Each round runs 100 ms of main-looper time, so posted and delayed work runs.
     */
    private fun until(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check()) {
            assertTrue(System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    /**
     * Every test places the same order, amount 600 for item "p60", answered through the callback
     * above.
     */
    private fun pay() = PayManager.getInstance().pay(600, "60 crystals", "p60", "crystals", "g1", "", "", "", "", "", callback)

    /**
     * Logs in first: with no current account, pay fails at once and starts nothing, as the last
     * test shows.
     */
    private fun openPayScreen(): ActivityController<SdkActivity> {
        logIn()
        pay()
        var started: Intent? = null
        until { shadowOf(game).nextStartedActivity?.also { started = it } != null }
        return Robolectric.buildActivity(SdkActivity::class.java, started).setup()
    }

    /**
     * This cast throws if the screen hosts some page other than PayActivity.
     */
    private fun page(screen: ActivityController<SdkActivity>) = screen.get().baseModel as PayActivity

    /** Chooses WeChat and pays: the order's page loads in the presenter's web view. */
    private fun payByWeChat(screen: ActivityController<SdkActivity>): PayActivity {
        val ways = page(screen).defaultWayFragment.mLayout
        (ways.ivWechat!!.parent as View).performClick()
        ways.btnPay.performClick()
        // The presenter's web view stays null until the order's page is being loaded, so the test
        // waits for it.
        until { page(screen).mPresenter.webview != null }
        return page(screen)
    }

    @Test
    fun thePayScreenShowsTheWaysTheServerOffers() {
        val ways = page(openPayScreen()).defaultWayFragment.mLayout
        assertNotNull(ways.ivAlipay)
        assertNotNull(ways.ivWechat)
        // Huabei was not in payWays, so its icon is absent.
        assertNull(ways.ivHuaBei)
    }

    @Test
    fun alipayAnswersUnpaidAndTheCallbackSaysSo() {
        val screen = openPayScreen()
        // Pays without picking a way, and the order's payPlat below is "alipay".
        page(screen).defaultWayFragment.mLayout.btnPay.performClick()
        // lastOrderId stays empty until an order has been created.
        until { PayManager.getInstance().lastOrderId.isNotEmpty() }
        val order = PayRoutes.order(PayManager.getInstance().lastOrderId)!!
        assertEquals("alipay", order.payPlat)
        assertFalse(order.paid)
        // The pay button becomes clickable again once Alipay's answer has been handled; the result
        // text is read after that.
        until { page(screen).defaultWayFragment.mLayout.btnPay.isClickable }
        assertEquals("Payment failed", page(screen).mLayout.tvResult.text.toString())
        page(screen).mLayout.tvBack.performClick()
        screen.pause().stop().destroy()
        // The single answer is a failure with type 1; results is checked only after the back tap
        // and the screen's destroy.
        assertEquals(listOf("failed 1 支付取消"), results)
    }

    @Test
    fun theWeChatWayOpensItsPageThroughWXPayWebClient() {
        val screen = openPayScreen()
        val page = payByWeChat(screen)
        val web = shadowOf(page.mPresenter.webview)
        // The order's page URL is StandInServer.url + "/pay/weixin/" + the order id.
        assertEquals("${StandInServer.url}/pay/weixin/${PayManager.getInstance().lastOrderId}", web.lastLoadedUrl)
        val client = web.webViewClient as WXPayWebClient

        assertTrue(client.shouldOverrideUrlLoading(page.mPresenter.webview!!, "weixin://wap/pay?order_no=1"))
        assertEquals("weixin://wap/pay?order_no=1", shadowOf(screen.get()).nextStartedActivity.dataString)
        assertTrue(page.needCheckOrder)
    }

    @Test
    fun afterTheOrderIsMarkedPaidTheCheckReportsSuccess() {
        val screen = openPayScreen()
        val page = payByWeChat(screen)
        val orderNo = PayManager.getInstance().lastOrderId
        // This has the same effect as in the test above: the screen now expects to check the order
        // when it returns.
        shadowOf(page.mPresenter.webview).webViewClient.shouldOverrideUrlLoading(page.mPresenter.webview!!, "weixin://wap/pay")
        PayRoutes.markPaid(orderNo)
        // The order is already paid on the server when pause and resume act out the player's
        // return from WeChat.
        screen.pause().resume()
        // isWeChatCallback turns true once the check has answered.
        until { page.isWeChatCallback }
        screen.pause().stop().destroy()
        // The WeChat success carries type 2 and the order number.
        assertEquals(listOf("success 2 $orderNo"), results)
    }

    @Test
    fun payEndsWithTheCodesAnswerWithNoWayOfferedOrNobodyLoggedIn() {
        // With no way offered, pay fails with type 0 and starts no screen.
        PayRoutes.payWays = emptyList()
        logIn()
        pay()
        until { results.isNotEmpty() }
        assertEquals(listOf("failed 0 获取支付方式失败"), results)
        assertNull(shadowOf(game).nextStartedActivity)

        results.clear()
        MDKConfig.getInstance().clearCurrentAccount()
        // With no current account, the answer comes synchronously, so results is read with no
        // wait.
        pay()
        assertEquals(listOf("failed 0 请先登录"), results)
    }
}

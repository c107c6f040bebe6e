/*
 * Drives ComboLoginManager, PriceTierManager, GoodsPlatform and InvokeInterceptor against the
 * local server that StandInServer.start() brings up before each test, and checks the JSON, order
 * ids and error codes they return. Each asynchronous call goes through await, which hands in an
 * Answer and then drains the Robolectric main looper until the Answer holds a result or ten
 * seconds pass. The account module installed in ComboLoginManager is shared state: setUp installs
 * a logged-out LoggedIn, and login replaces it with one carrying a freshly registered account, so
 * a test must call login before any step that needs an account.
 */
package com.landaren.combo.account

import android.os.Looper
import com.landaren.combo.account.goods.GoodsPlatform
import com.landaren.combo.account.price.PriceTierManager
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.interf.IAccountModule
import com.torvinor.module.platform.data.SDKData
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.Accounts
import standin.GameRoutes
import standin.StandInServer

/**
 * Robolectric supplies android.os.Looper and a main looper on the JVM; the account module is reset
 * in setUp, while loginCalled is only assigned inside the test that reads it.
 */
@RunWith(RobolectricTestRunner::class)
class ComboLoginManagerTest {

    /** The channel as the framework server sees it: a logged-in account's open id and combo token. */
    private class LoggedIn(private val data: IAccountModule.LoginData?) : ICNChannelModule, IAccountModule {
        /**
         * Returning null is the logged-out case, which createOrderIdFailsWithoutLoginOrAmount
         * expects to end in -101.
         */
        override fun getLoginData() = data
        /**
         * The remaining members give empty answers: no anti-addiction callback, a zero interval
         * and no extra order parameters.
         */
        override fun checkAntiAddiction(callback: ICNChannelModule.IAntiAddictionCallback) {}
        override fun antiAddictionIntervalTime() = 0L
        override fun extensionCreateOrderParams(): Map<String, Any>? = null
    }

    /** The server's answer: data on success, the code on failure. */
    private class Answer : ComboLoginManager.IDataCallback, ComboLoginManager.ICreateOrderIdCallback {
        /**
         * Null until a callback fires; await polls this field, so a callback must store something
         * non-null to end the wait.
         */
        var result: Any? = null
        /**
         * Parses the body so tests can read its fields; a body that is not JSON throws here,
         * inside the callback.
         */
        override fun onSuccess(data: String) { result = JSONObject(data) }
        /**
         * Only the order id is kept and the sign is dropped, so tests can check the id but not the
         * sign.
         */
        override fun onSuccess(orderId: String, sign: String) { result = orderId }
        /**
         * Failure codes are stored as Int, so a test tells success from failure by the result's
         * type, as order(600) giving -101 shows.
         */
        override fun onFailed(code: Int, message: String) { result = code }
    }

    private fun await(call: (Answer) -> Unit): Any? {
        val answer = Answer()
        call(answer)
        // Ten-second budget; if nothing arrives, null is returned and the caller's cast or
        // assertion fails.
        val end = System.currentTimeMillis() + 10_000
        // Work queued on the main looper only runs when Robolectric idles it, so each pass sleeps
        // to let background work finish and then drains the queue.
        while (answer.result == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return answer.result
    }

    private fun login() {
        // nanoTime in the name keeps each registration unique on the shared server.
        val account = Accounts.register(name = "player${System.nanoTime()}")
        // The uid goes in as a string and the issued token alongside it, forming the LoginData the
        // manager reads.
        ComboLoginManager.setAccountModuleImpl(LoggedIn(IAccountModule.LoginData(account.uid.toString(), Accounts.issueToken(account))))
    }

    private fun order(amount: Int) = await {
        // Product, currency, tier and the optional empty or null arguments are fixed; only the
        // amount varies, so tests can isolate the amount and login checks.
        ComboLoginManager.createOrderId(amount, "gem_60", "CNY", "60 gems", "gems", "game-1", "", "Tier_1", "", null, "", "", it)
    }

    @Before
    fun setUp() {
        StandInServer.start()
        // A logged-out channel before every test, since the manager keeps whatever module the
        // previous test installed.
        ComboLoginManager.setAccountModuleImpl(LoggedIn(null))
    }

    @Test
    fun createOrderIdMakesAnUnpaidOrderForTheLoggedInAccount() {
        login()
        val orderId = order(600) as String
        // GameRoutes.orders is the server's own record keyed by order id, so this checks that the
        // order really exists and starts unpaid.
        assertEquals(false, GameRoutes.orders.getValue(orderId).get("paid").asBoolean)
    }

    @Test
    fun createOrderIdFailsWithoutLoginOrAmount() {
        // Before login, a valid amount still fails with -101.
        assertEquals(-101, order(600))
        login()
        // After login, an amount of 0 gets -1, so the amount is checked separately from the login.
        assertEquals(-1, order(0))
    }

    @Test
    fun productListAndPriceTiersComeInTheCurrencyAsked() {
        val products = await { ComboLoginManager.fetchProductList("USD", null, it) } as JSONObject
        val list = products.getJSONArray("products")
        // Three products priced in USD, in the server's order 499, 99, 499.
        assertEquals(listOf(499, 99, 499), (0 until list.length()).map { list.getJSONObject(it).getInt("price") })
        // A null currency fails with -1 instead of falling back to a default.
        assertEquals(-1, await { ComboLoginManager.fetchProductList(null, null, it) })
        val tiers = await { ComboLoginManager.fetchPriceTier(null, it) } as JSONObject
        // fetchPriceTier takes no currency; its first tier is Tier_1, the same tier order()
        // passes.
        assertEquals("Tier_1", tiers.getJSONArray("tiers").getJSONObject(0).getString("price_tier"))
        val v2 = await { PriceTierManager.fetchProductList("CNY", null, it) } as JSONObject
        // PriceTierManager's own fetchProductList returns the same three products in CNY.
        assertEquals(3, v2.getJSONArray("products").length())
    }

    @Test
    fun goodsAreFilteredAndNeedTheAuthKey() {
        // With ids gem_60 and pass_month and the gem filter, a single item comes back.
        val goods = await { GoodsPlatform.fetchGoods("key", "1", "CNY", "gem_60,pass_month", "gem", it) } as JSONObject
        val list = goods.getJSONArray("goods")
        assertEquals(1, list.length())
        assertEquals("gem_60", list.getJSONObject(0).getString("product_id"))
        // An empty auth key fails with -1, even with no id list or filter.
        assertEquals(-1, await { GoodsPlatform.fetchGoods("", "1", "CNY", null, null, it) })
    }

    @Test
    fun resolveUserDataKeepsWhatTheGameLeavesOut() {
        ComboLoginManager.resolveUserData("""{"role_id":"r1","role_level":"3","server_id":"s1"}""")
        // The second call carries only role_level, so role_id r1 and server_id s1 from the first
        // call must survive in SDKData's shared gameData.
        ComboLoginManager.resolveUserData("""{"role_level":"4"}""")
        val gameData = SDKData.instance.gameData
        assertEquals(listOf("r1", "4", "s1"), listOf(gameData.roleId, gameData.roleLevel, gameData.serverId))
    }

    @Test
    fun interceptorAnswersAccountCallsBeforeLogin() {
        val codes = mutableListOf<Int>()
        val callback = object : IInvokeCallback {
            override fun callback(code: Int, message: String) { codes += code }
        }
        val interceptor = InvokeInterceptor(RuntimeEnvironment.getApplication())
        // loginCalled is the flag the interceptor reads, so the test sets it directly.
        ComboLoginManager.loginCalled = false
        // Before login, pay is intercepted and answered through the callback.
        assertTrue(interceptor.intercept("account", "pay", null, callback))
        // login itself always passes through, otherwise a game could never log in.
        assertFalse(interceptor.intercept("account", "login", null, callback))
        ComboLoginManager.loginCalled = true
        // Once loginCalled is true, pay is no longer intercepted.
        assertFalse(interceptor.intercept("account", "pay", null, callback))
        // Exactly one CODE_NOT_LOGIN, so the interceptor calls back only for the call it
        // intercepted.
        assertEquals(listOf(InvokeInterceptor.CODE_NOT_LOGIN), codes)
    }
}

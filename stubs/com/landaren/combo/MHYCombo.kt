/*
 * Stand-in for the game-side framework's entry: the game starts it with its Activity and the
 * modules it ships, hands it its steps (init, enter, exit), which reach every module, and calls a
 * module's dispatcher by name; results come back through gameCallback.
 */
package com.landaren.combo

import android.app.Activity
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.framework.AccountDispatcher
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.ModulesManager
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IGameLifecycle
import com.torvinor.framework.base.SDKConfig
import com.torvinor.openapi.ComboApplication

object MHYCombo {

    /** The game's receiver of asynchronous results: the call's index and a JSON {"ret","msg","data"}. */
    @Volatile
    var gameCallback: ((Int, String) -> Unit)? = null

    private val modules = LinkedHashSet<String>()

    /** Starts the framework on the game's Activity in the given environment and loads the named modules. */
    fun init(activity: Activity, env: Int, vararg moduleNames: String) {
        ComboApplication.init(activity)
        SDKConfig.instance.activity = activity
        ConfigCenter.currentConfig().env = env
        moduleNames.forEach { name ->
            val module = ModulesManager.loadModule(name)
            modules += name
            (module as? IGameLifecycle)?.apply {
                setEnvironment(env)
                init(activity.application)
            }
        }
    }

    fun gameInit() = each { onGameInitStart(); onGameInitSuccess() }

    fun enterGame(userId: String, region: String) = each { onGameEnter(userId, region) }

    fun exitGame() = each { onGameExit() }

    private fun each(step: IGameLifecycle.() -> Unit) {
        modules.forEach { (ModulesManager.loadModule(it) as? IGameLifecycle)?.step() }
    }

    /** A module's dispatcher, the object named Dispatcher inside the module's class; the account module's is the framework's own. */
    private fun dispatcher(module: String): IComboDispatcher = if (module == "account") AccountDispatcher else
        Class.forName(ModulesManager.loadModule(module).javaClass.name + "\$Dispatcher").getField("INSTANCE").get(null) as IComboDispatcher

    fun invoke(module: String, functionName: String, params: String?, index: Int) =
        dispatcher(module).invoke(functionName, params, index)

    fun invokeReturn(module: String, functionName: String, params: String?): String =
        dispatcher(module).invokeReturn(functionName, params)

    /** The account module, or null when the game does not ship it. */
    fun accountModule(): IAccountModule? =
        runCatching { ModulesManager.loadModule("account") as IAccountModule }.getOrNull()
}

/*
 * Stand-in for the game-side framework's config: the environment the game runs in, the passport
 * app the game signs in with, and the product config.
 */
package com.landaren.combo.config

object ConfigCenter {

    class CurrentConfig {
        var env: Int = 0
        var passportAppId: String? = null
    }

    private val current = CurrentConfig()
    private val prod = ComboProdConfig()

    fun currentConfig(): CurrentConfig = current

    fun prodConfig(): ComboProdConfig = prod

    /** The product config's entry under the key, as the block reads it. */
    fun <T> getConfig(key: String, block: (Any?) -> T?): T? = block(prod.config[key])
}

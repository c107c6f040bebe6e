/* Stand-in for the game-side framework's config: the environment the game runs in and the product config. */
package com.landaren.combo.config

object ConfigCenter {

    class CurrentConfig {
        var env: Int = 0
    }

    private val current = CurrentConfig()
    private val prod = ComboProdConfig()

    fun currentConfig(): CurrentConfig = current

    fun prodConfig(): ComboProdConfig = prod

    /** The product config's entry under the key, as the block reads it. */
    fun <T> getConfig(key: String, block: (Any?) -> T?): T? = block(prod.config[key])
}

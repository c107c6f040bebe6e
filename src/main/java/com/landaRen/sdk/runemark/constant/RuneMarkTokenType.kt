package com.landaren.sdk.runemark.constant

/**
 * The kind of token in tokenInfo; typeValue goes to the server as x-rpc-unify_token_type.
 */
enum class RuneMarkTokenType(val typeValue: Int) {
    GAME_TOKEN(1),
}

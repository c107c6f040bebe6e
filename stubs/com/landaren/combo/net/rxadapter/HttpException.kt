/*
 * Stand-in for the game-side framework's network adapter: HttpException, an answer with an HTTP
 * error status.
 */
package com.landaren.combo.net.rxadapter

class HttpException(val code: Int, message: String?) : RuntimeException("HTTP $code ${message.orEmpty()}")

/*
 * Stand-in for Alibaba's real-person SDK (com.alibaba.security.realidentity): the listener that a
 * face scan answers when it ends.
 */
package com.alibaba.security.realidentity

interface RPEventListener {
    fun onFinish(result: RPResult, code: String, msg: String)
}

/*
 * Stand-in for Alibaba's real-person SDK (com.alibaba.security.realidentity): how a face scan
 * ended, passed or not.
 */
package com.alibaba.security.realidentity

enum class RPResult {
    AUDIT_PASS,
    AUDIT_NOT
}

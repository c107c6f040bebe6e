/*
 * Stand-in for the passport sign-in SDK's user info: what a login hands back; an Account is one.
 */
package com.landaren.platform.account.sdk.bean

open class PorteUserInfo

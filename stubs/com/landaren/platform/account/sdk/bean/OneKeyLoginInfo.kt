/*
 * Stand-in for the passport sign-in SDK's one-key login info: the device's phone number as the
 * carrier gives it.
 */
package com.landaren.platform.account.sdk.bean

class OneKeyLoginInfo(val number: String?)

/*
 * Stand-in for the passport sign-in SDK's one-key login info: the device's phone number as the
 * carrier gives it, the carrier (CMCC, CTCC, CUCC) and the carrier's agreement.
 */
package com.landaren.platform.account.sdk.bean

class OneKeyLoginInfo(val number: String?, val telecom: String?, val protocolName: String?, val protocolUrl: String?)

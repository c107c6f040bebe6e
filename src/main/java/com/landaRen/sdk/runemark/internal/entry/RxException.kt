/*
 * Carries an integer error code and message as a throwable value.
 */
package com.landaren.sdk.runemark.internal.entry

data class RxException(val code: Int, val rxMessage: String) : Throwable()

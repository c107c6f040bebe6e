/*
 * Carries a non-successful HTTP response through the retry chain as an error.
 */
package com.landaren.sdk.runemark.internal.network

import okhttp3.Response

class ServerException(var response: Response) : Throwable()

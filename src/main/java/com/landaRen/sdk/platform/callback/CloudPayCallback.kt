package com.landaRen.sdk.platform.callback

/** The result of a cloud game's payment, delivered as a PayCallback. */
interface CloudPayCallback : PayCallback

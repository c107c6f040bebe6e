package com.landaRen.sdk.platform.callback

/** The result of a payment; type is the pay way (1 Alipay, 2 WeChat, 3 Huabei, 0 before one). */
interface PayCallback {
    fun onSuccess(type: Int, orderId: String?, updateUserData: Map<String, Any>)

    fun onCancel(type: Int, desc: String?)

    fun onFailed(type: Int, desc: String?)

    fun onFailedWithCode(type: Int, code: Int, desc: String?)

    fun onUnknown(desc: String?)
}

/*
 * Module-side callbacks sit between the channel, the framework server or PayManager on one side
 * and the game's IInvokeCallback on the other. Some of them wrap another module callback instead:
 * they first update the module's shared state (SDKData, ComboLoginManager) and then pass the same
 * result on. A chain therefore runs from the channel through a wrapper to the adapter that answers
 * the game. The confirm actions close "Common.Confirm" first, then either start the channel's
 * logout or exit, or answer with channelImpl.CODE_CANCEL.
 */
package com.landaren.combo.account

import android.os.SystemClock
import com.landaRen.sdk.platform.callback.PayCallback
import com.landaRen.sdk.platform.module.pay.PayManager
import com.landaren.combo.account.goods.h5log.GoodsPlatH5Report
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.torvinor.module.platform.CommonUIManager
import com.torvinor.module.platform.data.SDKData
import org.json.JSONObject

// The module's callbacks: each turns the channel's result into the game's (code, message) answer,
// 0 and the data on success.

class RealInitCallback(private val callback: IInvokeCallback) : IAccountModule.IAccountModuleInitCallback {
    /**
     * Success carries the fixed text "init success" rather than any data.
     */
    override fun onSuccess() = callback.callbackSuccess("init success")
    override fun onFailed(code: Int, msg: String) = callback.callback(code, msg)
}

/** The module's own side of the channel's init: the user centre is on once init is done. */
class RealInitModuleCallback(private val callback: IAccountModule.IAccountModuleInitCallback) :
    IAccountModule.IAccountModuleInitCallback {
    override fun onSuccess() {
        // The flag is set before success is passed on, so it already holds when the game hears of
        // it. A failed init leaves it unchanged.
        SDKData.instance.initData.enableUserCenter = true
        callback.onSuccess()
    }

    override fun onFailed(code: Int, msg: String) = callback.onFailed(code, msg)
}

class LoginCallback(private val callback: IInvokeCallback) : IAccountModule.ILoginCallback {
    override fun onSuccess(loginData: String) = callback.callbackSuccess(loginData)
    override fun onFailed(code: Int, msg: String) = callback.callback(code, msg)
    /**
     * A cancelled login reaches the game as a failure with channelImpl.CODE_CANCEL and "login
     * cancel".
     */
    override fun onCancel() = callback.callback(channelImpl.CODE_CANCEL, "login cancel")
}

class LogoutCallback(private val callback: IInvokeCallback) : IAccountModule.ILogoutCallback {
    override fun onSuccess() = callback.callbackSuccess("logout success")
    override fun onFailed(code: Int, msg: String) = callback.callback(code, msg)
}

class LogoutWithoutConfirmCallback(private val callback: IInvokeCallback) : IAccountModule.ILogoutCallback {
    /**
     * Answers exactly as LogoutCallback does; the separate type is the only difference.
     */
    override fun onSuccess() = callback.callbackSuccess("logout success")
    override fun onFailed(code: Int, msg: String) = callback.callback(code, msg)
}

class LogoutWrapperCallback(private val callback: IAccountModule.ILogoutCallback) : IAccountModule.ILogoutCallback {
    override fun onSuccess() {
        // If a ComboLogoutCallback is set, loginCalled is cleared and the anti-addiction and
        // fatigue timers stop, all before the game hears of the logout. Without one, the state is
        // left as it was. A failed logout never touches this state.
        ComboLoginManager.comboLogoutCallback?.onSuccess()
        callback.onSuccess()
    }

    override fun onFailed(code: Int, msg: String) = callback.onFailed(code, msg)
}

/** The logout confirm: the right button logs out through the channel, the left one cancels. */
class LogoutAction(
    private val callback: IAccountModule.ILogoutCallback?,
    private val wrapperCallback: IAccountModule.ILogoutCallback?
) : CommonUIManager.IConfirmAction {
    /**
     * The left button does the same as back: close the confirm and answer with cancel.
     */
    override fun onLeftButtonClick(jsonObject: JSONObject?, normalCallback: INormalCallback?) = onBackPressed()

    override fun onRightButtonClick(jsonObject: JSONObject?, normalCallback: INormalCallback?) {
        // The confirm is closed before the channel's logout starts. The channel answers on
        // wrapperCallback, so the state reset in LogoutWrapperCallback runs when a wrapper is
        // passed.
        ReplaceableUIManager.closeUserInterface("Common.Confirm")
        channelImpl.logout(wrapperCallback)
    }

    override fun onBackPressed() {
        ReplaceableUIManager.closeUserInterface("Common.Confirm")
        // With a null callback, the cancel reaches nobody.
        callback?.onFailed(channelImpl.CODE_CANCEL, "logout cancel")
    }
}

class SwitchRoleCallback(private val callback: IInvokeCallback) : IAccountModule.ISwitchRoleCallback {
    override fun onSuccess() = callback.callbackSuccess("switch role success")
    override fun onFailed(code: Int, msg: String) = callback.callback(code, msg)
}

/** A switched role leaves the game's role data behind. */
class SwitchRoleWrapperCallback(private val callback: IAccountModule.ISwitchRoleCallback) : IAccountModule.ISwitchRoleCallback {
    override fun onSuccess() {
        // Only the role id and role level are cleared; serverId keeps its value for the next role.
        SDKData.instance.gameData.roleId = ""
        SDKData.instance.gameData.roleLevel = ""
        callback.onSuccess()
    }

    override fun onFailed(code: Int, msg: String) = callback.onFailed(code, msg)
}

class GuestBindCallback(private val callback: IInvokeCallback) : IAccountModule.IGuestBindCallback {
    override fun onSuccess(data: String) = callback.callbackSuccess(data)
    override fun onFailed(code: Int, msg: String) = callback.callback(code, msg)
}

/** The order exists: the SDK's pay screen opens for it, and its result goes to the game. */
class CreateOrderIdCallback(
    private val gameProductId: String?,
    private val productName: String?,
    private val productDesc: String?,
    private val expend: String?,
    private val currency: String?,
    private val goodsPlat: String?,
    private val bizMeta: String?,
    private val amount: Int?,
    private val callback: IInvokeCallback
) : ComboLoginManager.ICreateOrderIdCallback {
    /**
     * orderId and sign are the framework server's answer. A null amount is paid as 0.
     */
    override fun onSuccess(orderId: String, sign: String) {
        // PayManager by its own parameter names: the facade's pay hands its arguments on in its own order.
        PayManager.getInstance().pay(amount ?: 0, productName, gameProductId, productDesc, orderId, null, null, expend,
            goodsPlat, bizMeta, object : PayCallback {
                override fun onSuccess(type: Int, orderId: String?, updateUserData: Map<String, Any>) =
                    callback.callbackSuccess(JSONObject().put("order_id", orderId).put("pay_type", type).toString())

                // A null description becomes an empty message.
                override fun onCancel(type: Int, desc: String?) = callback.callback(channelImpl.CODE_CANCEL, desc.orEmpty())

                override fun onFailed(type: Int, desc: String?) = callback.callback(channelImpl.CODE_FAILED, desc.orEmpty())

                // Keeps the pay flow's own code, unlike onFailed, which maps every failure to
                // CODE_FAILED.
                override fun onFailedWithCode(type: Int, code: Int, desc: String?) = callback.callback(code, desc.orEmpty())

                // An unknown pay result is reported to the game as a failure.
                override fun onUnknown(desc: String?) = callback.callback(channelImpl.CODE_FAILED, desc.orEmpty())
            })
    }

    /**
     * When order creation fails, the pay screen never opens and the server's code goes to the game
     * as it is.
     */
    override fun onFailed(code: Int, message: String) = callback.callback(code, message)
}

/** The exit confirm: the right button exits through the channel, the left one cancels. */
class ExitAction(private val callback: IInvokeCallback) : CommonUIManager.IConfirmAction {
    override fun onLeftButtonClick(jsonObject: JSONObject?, normalCallback: INormalCallback?) = onBackPressed()

    override fun onRightButtonClick(jsonObject: JSONObject?, normalCallback: INormalCallback?) {
        ReplaceableUIManager.closeUserInterface("Common.Confirm")
        // ExitCallback carries the channel's exit or cancel back to the game.
        channelImpl.exitGame(ExitCallback(callback))
    }

    override fun onBackPressed() {
        ReplaceableUIManager.closeUserInterface("Common.Confirm")
        callback.callback(channelImpl.CODE_CANCEL, "exit cancel")
    }
}

class ExitCallback(private val callback: IInvokeCallback) : IAccountModule.IExitCallback {
    override fun onExit() = callback.callbackSuccess("exit")
    override fun onCancel() = callback.callback(channelImpl.CODE_CANCEL, "exit cancel")
}

/**
 * Open base class: the subclasses below answer in exactly the same way and differ only in type.
 */
open class DataInvokeCallback(private val callback: IInvokeCallback) : ComboLoginManager.IDataCallback {
    override fun onSuccess(data: String) = callback.callbackSuccess(data)
    override fun onFailed(code: Int, message: String) = callback.callback(code, message)
}

class FetchPriceTierCallback(callback: IInvokeCallback) : DataInvokeCallback(callback)

class FetchProductListCallback(callback: IInvokeCallback) : DataInvokeCallback(callback)

class FetchProductListV2Callback(callback: IInvokeCallback) : DataInvokeCallback(callback)

/** The goods list, with the time it took from the game's call reported. */
class GoodsCallback(callback: IInvokeCallback, private val startTime: Long) : DataInvokeCallback(callback) {
    /**
     * The report goes out before the game is answered.
     */
    override fun onSuccess(data: String) {
        report("success")
        super.onSuccess(data)
    }

    override fun onFailed(code: Int, message: String) {
        // For example, code 404 with message "not found" is reported as "failed 404 not found".
        report("failed $code $message")
        super.onFailed(code, message)
    }

    private fun report(msg: String) = GoodsPlatH5Report.payModuleKibanaReport(
        "pay_get_goods", mapOf("msg" to msg, "cost" to "${SystemClock.elapsedRealtime() - startTime}")
    )
}

class UserCenterCallback(private val callback: IInvokeCallback) : IAccountModule.IUserCenterCallback {
    override fun onSuccess(msg: String) = callback.callbackSuccess(msg)
    override fun onFailed(code: Int, msg: String) = callback.callback(code, msg)
}

/**
 * Open base class for the bind and verify callbacks below, which answer with the channel's data or
 * code unchanged.
 */
open class ResultInvokeCallback(private val callback: IInvokeCallback) : IAccountModule.IResultCallback {
    override fun onSuccess(data: String) = callback.callbackSuccess(data)
    override fun onFailed(code: Int, msg: String) = callback.callback(code, msg)
}

class BindMobileCallback(callback: IInvokeCallback) : ResultInvokeCallback(callback)

class BindEmailCallback(callback: IInvokeCallback) : ResultInvokeCallback(callback)

class BindRealNameCallback(callback: IInvokeCallback) : ResultInvokeCallback(callback)

class VerifyEmailCallback(callback: IInvokeCallback) : ResultInvokeCallback(callback)

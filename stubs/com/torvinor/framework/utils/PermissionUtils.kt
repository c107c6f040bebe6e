/*
 * Stand-in for the game-side framework's runtime permission requests: asks Android for the
 * permission unless it is granted already, and tells the callback once the answer comes back
 * through the Activity's results; a refusal shows the tip.
 */
package com.torvinor.framework.utils

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import com.landaren.combo.support.ToastUtils

object PermissionUtils {

    interface RequestPermissionResultCallback {
        fun onSuccess()
        fun onFailure()
    }

    class TipsUIParam(val tips: String)

    class GotoSettingUIParam(val title: String, val content: String, val cancel: String, val gotoSetting: String)

    class RequestPermissionParam(
        val requestCode: Int,
        val permission: String,
        val callback: RequestPermissionResultCallback,
        val tipsUIParam: TipsUIParam?,
        val gotoSettingUIParam: GotoSettingUIParam?,
    )

    private val pending = HashMap<Int, RequestPermissionParam>()

    fun requestPermission(activity: Activity, param: RequestPermissionParam) {
        if (activity.checkSelfPermission(param.permission) == PackageManager.PERMISSION_GRANTED) {
            param.callback.onSuccess()
            return
        }
        pending[param.requestCode] = param
        activity.requestPermissions(arrayOf(param.permission), param.requestCode)
    }

    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val param = pending.remove(requestCode) ?: return
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            param.callback.onSuccess()
        } else {
            ToastUtils.show(param.gotoSettingUIParam?.content ?: param.tipsUIParam?.tips)
            param.callback.onFailure()
        }
    }

    /** A result for a request still waiting (the player came back from elsewhere): checks the permission again. */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        val param = pending.remove(requestCode) ?: return
        if (activity.checkSelfPermission(param.permission) == PackageManager.PERMISSION_GRANTED) param.callback.onSuccess()
        else param.callback.onFailure()
    }
}

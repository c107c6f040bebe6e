/*
 * Starts the real-person flows. open launches the SdkActivity host with a class name and the login
 * entity. passportRealPeron hands the check to the passport platform module and reacts to its
 * callback. On success or skip it closes the current SDK activity, reports the login result for
 * the current account and runs passedAction. On failure it shows a toast, marks the account as
 * logged out and runs failedAction 100 ms later on the main thread.
 */
package com.landaRen.sdk.platform.module.shiren

import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.MDKInternal
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.sdk.platform.module.passport.PassportBridge
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.platform.account.sdk.login.realperson.IPorteRealPersonCallback
import com.landaren.platform.account.sdk.login.realperson.RealPersonType
import kotlin.jvm.JvmStatic

object RealPersonManager {

    /**
     * These two opt values are what RealPeopleService.requestRealPerson compares against to choose
     * between the verify and bind endpoints.
     */
    val BIND_REALPEOPLE_OPT: String = "BindRealperson"
    val VERIFY_REALPEOPLE_OPT: String = "VerifyRealperson"

    /**
     * 打开认证界面
     *
     * @param entity 登录信息
     * @param previousViewID 上一个view id
     */
    @JvmStatic
    fun open(entity: PhoneLoginEntity, previousViewID: String? = null) {
        val context = MDKConfig.getInstance().activity
        val intent = Intent(context, SdkActivity::class.java)
        // The "model" extra carries a fully qualified class name, the same pattern
        // WaitResultActivity.navigate uses for itself.
        intent.putExtra("model", "com.landaRen.sdk.platform.module.shiren.FaceVerifyActivity")
        intent.putExtra("entity", entity)
        // A null previousViewID is sent as an empty string, so the extra is always present.
        intent.putExtra("previous_view_id", previousViewID ?: "")
        // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing SdkActivity instance in
        // the task instead of stacking a new one on top.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        MDKConfig.getInstance().activity.startActivity(intent)
    }

    @JvmStatic
    fun passportRealPeron(passedAction : () -> Unit, failedAction: (() -> Unit)?){
        // If no passport platform module exists, the method returns without calling either action.
        val passportPlatformModule = MDKInternal.passportPlatform() ?: return
        passportPlatformModule.realPerson(ComboApplication.getCurrentActivity(),RealPersonType.GAME_MINOR,object : IPorteRealPersonCallback {
            override fun onSuccess(actionType: String?, actionTicket: String?) {
                ComboApplication.finishCurrentSDKActivity()
                // The account is read again after the flow ends. A missing account or field
                // reaches loginResult as an empty string.
                val currentAccount = MDKInternal.passportPlatform()?.currentAccount
                LoginManager.getInstance().loginResult(currentAccount?.aid?:"",currentAccount?.tokenStr?:"",false)
                passedAction()
            }

            // A skip is handled exactly like a success, so passedAction runs in both cases.
            override fun onSkip() {
                ComboApplication.finishCurrentSDKActivity()
                val currentAccount = MDKInternal.passportPlatform()?.currentAccount
                LoginManager.getInstance().loginResult(currentAccount?.aid?:"",currentAccount?.tokenStr?:"",false)
                passedAction()
            }

            override fun onFailed(code: Int, msg: String) {
                ReplaceableUIManager.showToast(PassportBridge.toastMessage(code, msg));
                MDKAccountManager.setLoginStatus(false)
                // failedAction runs 100 ms later on the main looper. When failedAction is null,
                // only the toast and the logout remain.
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed(object: Runnable{
                    override fun run() {
                        failedAction?.invoke()
                    }
                },100)
            }

        })
    }

}

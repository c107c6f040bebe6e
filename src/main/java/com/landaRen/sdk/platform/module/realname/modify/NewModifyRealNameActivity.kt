/*
 * Shows the phone real-name modification layout inside the host SdkActivity and handles its back
 * action. Backing out opens a two-button dialog. On choice 2 it reports a failed real-name result,
 * then either reopens the login interface when backModel is empty or lets SdkActivity handle a
 * code back press.
 */
package com.landaRen.sdk.platform.module.realname.modify

import android.content.Intent
import android.text.TextUtils
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.TwoBottomBtnDialog
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.login.view.BaseInterfaceActivity
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.support.utils.StringUtils

/**
 * 手机修改实名视图
 */
class NewModifyRealNameActivity(
    sdkActivity: SdkActivity,
    intent: Intent
): BaseInterfaceActivity("Login.ModifyRealName", sdkActivity, intent) {

    /**
     * Must stay above init, because Kotlin runs property initializers and init blocks in source
     * order and the init block uses this layout.
     */
    private val modifyRealNameLayout: ModifyRealNameLayout = ModifyRealNameLayout(sdkActivity)
    init {
        sdkActivity.setContentView(modifyRealNameLayout)
        modifyRealNameLayout.setActionListener(object : ModifyRealNameLayout.ActionListener {
            override fun onBack() {
                // Uses the same texts as ModifyRealNameManager.showConfirm, so both back paths ask
                // the same question.
                TwoBottomBtnDialog(
                    this@NewModifyRealNameActivity.sdkActivity,
                    object : TwoBottomBtnDialog.OnClick {
                        override fun onClick(type: Int) {
                            // Only type 2 leaves the flow; any other value does nothing here and
                            // the user stays on the form.
                            if (type == 2) {
                                // 走原有流程
                                RealNameManager.getInstance().callback(false)
                                if(TextUtils.isEmpty(backModel)){
                                    LoginManager.getInstance().reShowLoginUI("Login.ModifyRealName")
                                }else{
                                    this@NewModifyRealNameActivity.sdkActivity.onCodeBackPressed(true)
                                }
                            }
                        }
                    }, StringUtils.safeFormat(
                        MDKTools.getString("realname_close_notice"),
                        MDKTools.getString("login")
                    ),
                    MDKTools.getString("ensure_back"),
                    MDKTools.getString("realname_continue")
                ).show()
            }

            override fun onClose() {
            }

            override fun onVerify(
                name: String,
                number: String
            ) {
            }
        })
    }
}

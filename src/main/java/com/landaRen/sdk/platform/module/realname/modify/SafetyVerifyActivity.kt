package com.landaRen.sdk.platform.module.realname.modify

import android.app.Activity
import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.module.BaseActivity

/**
 * The phone or email check before a real name is modified (SafetyVerifyLayout). It answers request
 * 666 with RESULT_OK, RESULT_CANCELED, or 101 with "verify_other_msg".
 */
class SafetyVerifyActivity(sdkActivity: SdkActivity, intent: Intent) : BaseActivity(sdkActivity, intent) {

    init {
        sdkActivity.setContentView(SafetyVerifyLayout(sdkActivity, intent.extras?.getSerializable("entity") as VerifyConfig))
    }

    companion object {
        const val REQUEST_CODE = 666

        fun navigate(context: Activity, config: VerifyConfig) {
            val intent = Intent(context, SdkActivity::class.java)
            intent.putExtra("model", "com.landaRen.sdk.platform.module.realname.modify.SafetyVerifyActivity")
            intent.putExtra("entity", config)
            context.startActivityForResult(intent, REQUEST_CODE)
        }
    }
}

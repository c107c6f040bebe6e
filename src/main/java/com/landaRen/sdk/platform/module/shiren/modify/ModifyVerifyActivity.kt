/*
 * Shows a ModifyVerifyLayout inside SdkActivity. navigate puts this class name under "model" and a
 * VerifyConfig under "entity", then starts SdkActivity for a result with REQUEST_CODE, and init
 * reads the config back.
 */
package com.landaRen.sdk.platform.module.shiren.modify

import android.app.Activity
import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.BaseActivity
import java.io.Serializable

class ModifyVerifyActivity(sdkActivity: SdkActivity, intent: Intent) : BaseActivity(sdkActivity, intent) {
    init {
		// The cast throws when the extra is missing, so open this screen through navigate.
		val config = intent.extras?.getSerializable("entity") as VerifyConfig
		sdkActivity.setContentView(ModifyVerifyLayout(sdkActivity, config))
    }

	// 返回结果验证了其他账号
	companion object {

		const val RESULT_VERIFY_OTHER_INVALID = 101

		fun navigate(context: Activity, config: VerifyConfig) {
			val intent = Intent(context, SdkActivity::class.java)
			intent.putExtra("model", "com.landaRen.sdk.platform.module.shiren.modify.ModifyVerifyActivity")
			intent.putExtra("entity", config)
			context.startActivityForResult(intent, REQUEST_CODE)
		}

		const val REQUEST_CODE = 679
	}


	/**
	 * Serializable so it fits in an Intent extra.
	 */
	data class VerifyConfig (
			val mobile: String,
			val email: String,
			var ticket: String,
			val entity: PhoneLoginEntity
	) : Serializable
}

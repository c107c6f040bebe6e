/*
 * Shows the account reactivation screen inside the host SdkActivity and decides what to hand back
 * when leaving it. The constructor builds the layout and installs it as the activity's content,
 * and getBackData chooses the return intent.
 */
package com.landaRen.sdk.platform.module.login.reactive

import android.content.Intent
import android.text.TextUtils
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.module.login.view.BaseInterfaceActivity

class NewReactivateActivity : BaseInterfaceActivity {

	constructor(activity: SdkActivity, intent: Intent) : super(
		"Login.Reactivation",
		activity,
		intent
	) {
		mLayout = ReactivateAccountLayout(activity)
		activity.setContentView(mLayout)
	}

	lateinit var mLayout: ReactivateAccountLayout

	override fun getBackData(): Intent {
		//从账号登录或手机登录页面跳过来时，回填登录账号
		if ((TextUtils.equals(
				this.backModel,
				"com.landaRen.sdk.platform.module.login.NewAccountLoginActivity"
			)
					|| TextUtils.equals(
				this.backModel,
				"com.landaRen.sdk.platform.module.login.NewPhoneLoginActivity"
			))
		) {
			// When the previous page was account or phone login, a fresh intent replaces
			// backIntent, and the agreement check flag is cleared.
			val intent = Intent()
			intent.putExtra("check_agreement_status", false)

			val loggingAccount = MDKConfig.getInstance().loggingAccount
			// The account is prefilled only for types 1 and 2, and only when it has a non-empty
			// account name.
			if (loggingAccount != null && !TextUtils.isEmpty(loggingAccount.loginAccount) && (loggingAccount.type == 2 || loggingAccount.type == 1)) {
				intent.putExtra("username", loggingAccount.loginAccount)
			}
			return intent
		}
		return this.backIntent
	}
}

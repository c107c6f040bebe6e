/*
 * Shows a bind-success notice inside the hosting SdkActivity. It passes the guest id, aid and
 * token from the launching intent to BindManager's callback when the user dismisses the notice.
 * The OK button and the close control both finish the activity and call the callback, but in
 * opposite order.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.view.View
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaRen.sdk.platform.module.other.view.GuestBindTipsLayout
import com.landaRen.support.utils.StringUtils

class BindSuccessTipsActivity(
    sdkActivity: SdkActivity,
    intent: Intent
) : BaseActivity(sdkActivity) {
    val mLayout: GuestBindTipsLayout = GuestBindTipsLayout(sdkActivity)
    var guestId = ""
    var aid = ""
    var token = ""

    init {
        guestId = intent.getStringExtra("guest_id") ?: ""
        aid = intent.getStringExtra("aid") ?: ""
        token = intent.getStringExtra("token") ?: ""
        sdkActivity.setContentView(mLayout)
        // The phone extra fills the format slot in the success tip and is passed on even when the
        // intent lacks it.
        val tips = StringUtils.safeFormat(MDKTools.getString("tips_bind_success"), intent.getStringExtra("phone"))
        mLayout.setTipsText(tips)
        mLayout.setButtonText(MDKTools.getString("tips_ok"))
        mLayout.setClickListener(View.OnClickListener {
            mSdkActivity.finish()
            BindManager.instance.callback(guestId, aid, token)
        })
        mLayout.setCloseListener(View.OnClickListener {
            BindManager.instance.callback(guestId, aid, token)
            mSdkActivity.finish()
        })
    }

    /**
     * Always reports back presses as intercepted, leaving the two listeners as the dismissal paths
     * shown here.
     */
    override fun interceptBackPressed(): Boolean {
        return true
    }
}

/*
 * Shows a notice screen while a saved session is verified automatically. The constructor records
 * the trace, shows the layout, copies the token, uid and username from the launching intent into
 * fields, and hands them straight to the presenter to start verification. Back presses are
 * reported as intercepted, and finishing replaces the exit animation with a fade-out.
 */
package com.landaRen.sdk.platform.module.login;

import android.content.Intent;

import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity;
import com.landaRen.sdk.platform.module.login.view.AutoLoginNoticeNewLayout;
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

@Deprecated
public class AutoLoginNoticeActivity extends BaseMvpActivity<AutoLoginNoticePresenter> {
    // Hotfix hook: when set, redirected methods are dispatched through it
    public static RuntimeDirector m__m;
    public AutoLoginNoticeNewLayout mLayout;
    /**
     * Intent extras are copied as-is, so any of these may be null when the launcher omits them.
     */
    public String token;
    public String uid;
    public String username;

    public AutoLoginNoticeActivity(SdkActivity activity, Intent intent) {
        super(activity);

        MDKInternalTracker.traceLogin(3, 1);

        mLayout = new AutoLoginNoticeNewLayout(activity);

        activity.setContentView(mLayout);

        token = intent.getStringExtra("token");
        uid = intent.getStringExtra("uid");
        username = intent.getStringExtra("username");

        // Verification starts inside the constructor, right after the fields are filled, so it
        // begins as soon as the screen is built.
        mPresenter.startVerify(uid, token, username);
    }

    @Override
    public AutoLoginNoticePresenter getPresenter() {
        RuntimeDirector m__m = AutoLoginNoticeActivity.m__m;
        if (m__m != null && m__m.isRedirect(1)) {
            return (AutoLoginNoticePresenter) m__m.invocationDispatch(1, this, ArrayHelper.EMPTY);
        }
        return new AutoLoginNoticePresenter(this);
    }

    @Override
    public boolean interceptBackPressed() {
        RuntimeDirector m__m = AutoLoginNoticeActivity.m__m;
        if (m__m != null && m__m.isRedirect(2)) {
            return (Boolean) m__m.invocationDispatch(2, this, ArrayHelper.EMPTY);
        }
        return true;
    }

    @Override
    public void finish() {
        RuntimeDirector m__m = AutoLoginNoticeActivity.m__m;
        if (m__m != null && m__m.isRedirect(3)) {
            m__m.invocationDispatch(3, this, ArrayHelper.EMPTY);
            return;
        }
        // The transition override comes after super.finish, with no enter animation and the
        // platform fade_out as the exit.
        super.finish();
        getSdkActivity().overridePendingTransition(0, android.R.anim.fade_out);
    }

    public void setAccount(String account) {
        RuntimeDirector m__m = AutoLoginNoticeActivity.m__m;
        if (m__m != null && m__m.isRedirect(0)) {
            m__m.invocationDispatch(0, this, account);
        }
    }
}
